<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<html lang="zh-CN">
<head><title>请登录</title></head>
<body>
<h1>请登录</h1>
<%@ include file="/WEB-INF/jspf/show.jspf" %>
<form action="/login.go" method="post">登录名 <input name="login"> 职位 <input name="actviePositionId"> <input type="submit" value="登录"></form>
<form action="/waslogin.go" method="post">用户 <input name="_userid"> 密码 <input name="_password" type="password"> <input type="submit" value="登录"></form>
</body>
</html>
