<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="is" uri="/WEB-INF/import-station.tld" %>
<jsp:include page="/header"/>
<jsp:include page="/menu"/>
<h2><is:message key="index.title"/></h2>
<p><a href="/addTask"><is:message key="menu.addTask"/></a></p>
<table border="1">
	<tr>
		<th><is:message key="task.name"/></th>
		<th><is:message key="task.processor"/></th>
		<th><is:message key="task.taskTypeScheduled"/></th>
		<th><is:message key="task.running"/></th>
		<th><is:message key="task.scheduled"/></th>
		<th><is:message key="task.errors"/></th>
		<th><is:message key="task.actions"/></th>
		<th><is:message key="report.title"/></th>
	</tr>
	<c:forEach items="${register}" var="entry">
		<c:set var="task" value="${entry.value}"/>
		<tr id="task-${task.id}">
			<td><c:out value="${task.name}"/></td>
			<td><c:out value="${task.processor}"/></td>
			<td><c:if test="${task.taskTypeScheduled}"><is:message key="yes"/> (<c:out value="${task.scheduledExpression}"/>)</c:if>
				<c:if test="${!task.taskTypeScheduled}"><is:message key="no"/></c:if></td>
			<td><is:message key="${task.running ? 'yes' : 'no'}"/></td>
			<td><is:message key="${task.scheduled ? 'yes' : 'no'}"/></td>
			<td><c:if test="${errors.contains(task.id)}"><strong class="errors"><is:message key="task.errors"/></strong></c:if></td>
			<td>
				<a href="/editTask?id=${task.id}"><is:message key="action.edit"/></a>
				<button onclick="act(['/runTask?id=${task.id}'])"><is:message key="action.run"/></button>
				<c:set var="onSchedule" value="${task.taskTypeScheduled && task.scheduled}"/>
				<c:if test="${onSchedule}">
					<button onclick="act(['/stopTask?id=${task.id}'])"><is:message key="action.stop"/></button>
				</c:if>
				<%-- A task on its schedule is stopped before it is deleted --%>
				<button onclick="act([<c:if test="${onSchedule}">'/stopTask?id=${task.id}', </c:if>'/deleteTask?id=${task.id}'], 'confirm.delete')"><is:message key="action.delete"/></button>
				<a href="/viewExecutions?id=${task.id}"><is:message key="action.executions"/></a>
				<button onclick="act(['/markAllAsRevised?id=${task.id}'])"><is:message key="action.markAllAsRevised"/></button>
				<button onclick="act(['/deleteAllEvents?id=${task.id}'], 'confirm.deleteAllEvents')"><is:message key="action.deleteAllEvents"/></button>
			</td>
			<td>
				<form method="get" action="/generateReport">
					<input type="hidden" name="id" value="${task.id}">
					<label><is:message key="report.startDate"/> <input type="text" name="startDate" required
						pattern="\d{2}-\d{2}-\d{4} - \d{2}:\d{2}:\d{2}" placeholder="dd-MM-yyyy - HH:mm:ss"></label>
					<label><is:message key="report.endDate"/> <input type="text" name="endDate" required
						pattern="\d{2}-\d{2}-\d{4} - \d{2}:\d{2}:\d{2}" placeholder="dd-MM-yyyy - HH:mm:ss"></label>
					<button type="submit"><is:message key="action.report"/></button>
				</form>
			</td>
		</tr>
	</c:forEach>
</table>
<jsp:include page="/footer"/>
