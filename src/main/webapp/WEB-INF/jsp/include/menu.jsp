<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="is" uri="/WEB-INF/import-station.tld" %>
<nav>
	<a href="/"><is:message key="menu.home"/></a> |
	<a href="/addTask"><is:message key="menu.addTask"/></a> |
	<is:message key="menu.user"/>: <span id="user"><c:out value="${user}"/></span>
	(<is:message key="menu.roles"/>: <span id="roles"><c:forEach items="${roles}" var="role" varStatus="s"><c:out value="${role}"/><c:if test="${!s.last}">, </c:if></c:forEach></span>) |
	<label><is:message key="menu.language"/>
		<select onchange="fetch('/setLanguage?lang=' + this.value).then(function () { location.reload(); })">
			<c:forEach items="en-GB,es-ES" var="lang">
				<option value="${lang}" ${lang == sessionScope.lang ? 'selected' : ''}>${lang}</option>
			</c:forEach>
		</select>
	</label>
</nav>
<hr>
