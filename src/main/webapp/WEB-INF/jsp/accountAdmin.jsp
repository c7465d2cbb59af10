<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<spring:htmlEscape defaultHtmlEscape="true"/>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Profile Browser IDE - Accounts</title></head>
<body>
<h2>Accounts</h2>
<spring:bind path="accountAdmin"><p class="error">${status.errorMessage}</p></spring:bind>
<form method="post" action="accountAdmin.htm">
<table>
  <spring:bind path="accountAdmin.employee_id">
  <tr><td>Employee id:</td><td><input type="text" name="employee_id" value="${status.value}"></td><td class="error">${status.errorMessage}</td></tr>
  </spring:bind>
  <spring:bind path="accountAdmin.firstName">
  <tr><td>First name:</td><td><input type="text" name="firstName" value="${status.value}"></td><td class="error">${status.errorMessage}</td></tr>
  </spring:bind>
  <spring:bind path="accountAdmin.lastName">
  <tr><td>Last name:</td><td><input type="text" name="lastName" value="${status.value}"></td><td class="error">${status.errorMessage}</td></tr>
  </spring:bind>
  <spring:bind path="accountAdmin.email">
  <tr><td>E-mail:</td><td><input type="text" name="email" value="${status.value}"></td><td class="error">${status.errorMessage}</td></tr>
  </spring:bind>
  <spring:bind path="accountAdmin.phone">
  <tr><td>Phone:</td><td><input type="text" name="phone" value="${status.value}"></td><td></td></tr>
  </spring:bind>
  <spring:bind path="accountAdmin.enabled">
  <tr><td>Active:</td><td><input type="checkbox" name="enabled" value="1" ${status.value == 1 ? 'checked' : ''}></td><td></td></tr>
  </spring:bind>
  <spring:bind path="accountAdmin.role">
  <tr><td>Role:</td><td><select name="role">
    <option value="ROLE_USER" ${status.value == 'ROLE_USER' ? 'selected' : ''}>ROLE_USER</option>
    <option value="ROLE_ADMIN" ${status.value == 'ROLE_ADMIN' ? 'selected' : ''}>ROLE_ADMIN</option>
  </select></td><td></td></tr>
  </spring:bind>
  <spring:bind path="accountAdmin.access_right">
  <tr><td>Access right:</td><td><select name="access_right">
    <option value="R" ${status.value == 'R' ? 'selected' : ''}>R (read only)</option>
    <option value="W" ${status.value == 'W' ? 'selected' : ''}>W (read and write)</option>
  </select></td><td></td></tr>
  </spring:bind>
</table>
<button type="submit" name="actionType" value="getAccount">Get account</button>
<button type="submit" name="actionType" value="updateAccount">Update account</button>
<button type="submit" name="actionType" value="resetPassword">Reset password</button>
<button type="submit" name="actionType" value="deleteAccount" onclick="return confirm('Delete this account?');">Delete account</button>
</form>
<p><a href="main.jsp">Administration</a></p>
</body>
</html>
