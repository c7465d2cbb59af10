<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Profile Browser IDE - Login</title>
</head>
<body>
<h2>Profile Browser IDE</h2>
<% if (request.getParameter("login_error") != null) { %>
<p id="loginError" style="color: #c00">Your login attempt was not successful, try again.</p>
<% } %>
<form action="j_acegi_security_check" method="post">
  <table>
    <tr><td>Employee id:</td><td><input type="text" name="j_username"></td></tr>
    <tr><td>Password:</td><td><input type="password" name="j_password"></td></tr>
    <tr><td></td><td><input type="submit" name="login" value="Login"></td></tr>
  </table>
</form>
</body>
</html>
