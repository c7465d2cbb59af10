<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<spring:htmlEscape defaultHtmlEscape="true"/>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Profile Browser IDE - Account updated</title></head>
<body>
<h2>Account updated</h2>
<p>The account <b><spring:bind path="accountAdmin.employee_id">${status.value}</spring:bind></b> was updated.</p>
<p><a href="accountAdmin.htm">Accounts</a> | <a href="main.jsp">Administration</a></p>
</body>
</html>
