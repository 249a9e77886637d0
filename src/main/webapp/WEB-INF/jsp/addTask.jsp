<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="is" uri="/WEB-INF/import-station.tld" %>
<jsp:include page="/header"/>
<jsp:include page="/menu"/>
<h2><is:message key="addTask.title"/></h2>
<form method="post" action="/parameters">
	<input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}">
	<p><label><is:message key="task.name"/> <input type="text" name="name" required></label></p>
	<p><label><is:message key="task.processor"/>
		<select name="processor" id="processor" required onchange="loadForm('')">
			<option value=""><is:message key="task.chooseProcessor"/></option>
			<c:forEach items="${processors}" var="p">
				<option value="${p.name}"><c:out value="${p.name}"/>: <c:out value="${p.description}"/></option>
			</c:forEach>
		</select></label></p>
	<p><label><input type="checkbox" name="taskTypeScheduled"> <is:message key="task.taskTypeScheduled"/></label></p>
	<p><label><is:message key="task.scheduledExpression"/> <input type="text" name="scheduledExpression"></label></p>
	<div id="processorForm"></div>
	<button type="submit"><is:message key="action.save"/></button>
</form>
<jsp:include page="/footer"/>
