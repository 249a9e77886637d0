<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="is" uri="/WEB-INF/import-station.tld" %>
<jsp:include page="/header"/>
<jsp:include page="/menu"/>
<h2><is:message key="events.title"/> ${execution.id}</h2>
<p><is:message key="execution.state"/>: ${execution.state};
	<is:message key="execution.startDate"/>: <fmt:formatDate value="${execution.startDate}" pattern="dd-MM-yyyy - HH:mm:ss"/>;
	<is:message key="execution.endDate"/>: <fmt:formatDate value="${execution.endDate}" pattern="dd-MM-yyyy - HH:mm:ss"/></p>
<p><a href="/viewExecutions?id=${execution.taskId}"><is:message key="action.executions"/></a></p>
<table border="1">
	<tr>
		<th><is:message key="event.type"/></th>
		<th><is:message key="event.description"/></th>
	</tr>
	<c:forEach items="${events}" var="event">
		<tr>
			<td>${event.state}</td>
			<td><pre><c:out value="${event.description}"/></pre></td>
		</tr>
	</c:forEach>
</table>
<jsp:include page="/footer"/>
