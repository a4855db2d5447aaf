<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<html lang="en-US">
<head><title>Result (PDA)</title></head>
<body>
<h1>Result (PDA)</h1>
<%@ include file="/WEB-INF/jspf/show.jspf" %>
</body>
</html>
