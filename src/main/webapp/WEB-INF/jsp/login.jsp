<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="is" uri="/WEB-INF/import-station.tld" %>
<jsp:include page="/header"/>
<h2><is:message key="login.title"/></h2>
<c:if test="${not empty error}"><p id="error"><c:out value="${error}"/></p></c:if>
<form method="post" action="/login">
	<input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}">
	<p><label><is:message key="login.user"/> <input type="text" name="username" required autofocus></label></p>
	<p><label><is:message key="login.password"/> <input type="password" name="password" required></label></p>
	<button type="submit"><is:message key="login.submit"/></button>
</form>
<jsp:include page="/footer"/>
