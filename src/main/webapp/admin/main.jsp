<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Profile Browser IDE - Administration</title></head>
<body>
<h2>Administration</h2>
<ul>
  <li><a href="accountAdmin.htm">Accounts</a>: get, update, reset the password of or delete an account</li>
  <li><a href="../">Back to the IDE</a></li>
</ul>
</body>
</html>
