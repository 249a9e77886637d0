<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="is" uri="/WEB-INF/import-station.tld" %>
<hr>
<footer><is:message key="footer"/></footer>
</body>
</html>
