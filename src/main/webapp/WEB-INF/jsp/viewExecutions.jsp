<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="is" uri="/WEB-INF/import-station.tld" %>
<jsp:include page="/header"/>
<jsp:include page="/menu"/>
<h2><is:message key="executions.title"/>: <c:out value="${task.name}"/></h2>
<table border="1">
	<tr>
		<th><is:message key="execution.id"/></th>
		<th><is:message key="execution.state"/></th>
		<th><is:message key="execution.startDate"/></th>
		<th><is:message key="execution.endDate"/></th>
		<th><is:message key="task.actions"/></th>
	</tr>
	<c:forEach items="${executions}" var="execution">
		<tr id="execution-${execution.id}">
			<td>${execution.id}</td>
			<td>${execution.state}</td>
			<td><fmt:formatDate value="${execution.startDate}" pattern="dd-MM-yyyy - HH:mm:ss"/></td>
			<td><fmt:formatDate value="${execution.endDate}" pattern="dd-MM-yyyy - HH:mm:ss"/></td>
			<td>
				<a href="/viewExecutionEvents?id=${execution.id}"><is:message key="action.events"/></a>
				<c:if test="${execution.state == 'ERROR_NOT_REVISED'}">
					<button onclick="act(['/markAsRevised?id=${execution.id}'])"><is:message key="action.markAsRevised"/></button>
				</c:if>
			</td>
		</tr>
	</c:forEach>
</table>
<jsp:include page="/footer"/>
