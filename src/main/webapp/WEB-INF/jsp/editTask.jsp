<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="is" uri="/WEB-INF/import-station.tld" %>
<jsp:include page="/header"/>
<jsp:include page="/menu"/>
<h2><is:message key="editTask.title"/></h2>
<form method="post" action="/editParameters">
	<input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}">
	<input type="hidden" name="id" value="${id}">
	<p><label><is:message key="task.name"/> <input type="text" name="name" value="${fn:escapeXml(name)}" required></label></p>
	<p><label><is:message key="task.processor"/>
		<select name="processor" id="processor" required onchange="loadForm('-edit')">
			<c:forEach items="${processors}" var="p">
				<option value="${p.name}" ${p.name == processor ? 'selected' : ''}><c:out value="${p.name}"/>: <c:out value="${p.description}"/></option>
			</c:forEach>
		</select></label></p>
	<p><label><input type="checkbox" name="taskTypeScheduled" ${taskTypeScheduled}> <is:message key="task.taskTypeScheduled"/></label></p>
	<p><label><is:message key="task.scheduledExpression"/> <input type="text" name="scheduledExpression" value="${fn:escapeXml(scheduledExpression)}"></label></p>
	<div id="processorForm"></div>
	<button type="submit"><is:message key="action.save"/></button>
</form>
<%-- The stored values, the plug-in's fields among them, by name --%>
<div id="stored" hidden>
	<c:forEach items="${requestScope}" var="attribute">
		<c:if test="${!fn:contains(attribute.key, '.') && !fn:startsWith(attribute.key, '_')}"><input type="hidden" data-name="${fn:escapeXml(attribute.key)}" value="${fn:escapeXml(attribute.value)}"></c:if>
	</c:forEach>
</div>
<script>loadForm('-edit');</script>
<jsp:include page="/footer"/>
