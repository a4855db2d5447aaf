<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<html lang="en-US">
<head><title>Please log in</title></head>
<body>
<h1>Please log in</h1>
<%@ include file="/WEB-INF/jspf/show.jspf" %>
<form action="/login.go" method="post">Login <input name="login"> Position <input name="actviePositionId"> <input type="submit" value="Log in"></form>
<form action="/waslogin.go" method="post">User <input name="_userid"> Password <input name="_password" type="password"> <input type="submit" value="Log in"></form>
</body>
</html>
