<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<html lang="zh-CN">
<head><title>错误</title></head>
<body>
<h1>错误</h1>
<%@ include file="/WEB-INF/jspf/show.jspf" %>
</body>
</html>
