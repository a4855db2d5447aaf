<%@ page contentType="text/vnd.wap.wml; charset=UTF-8" pageEncoding="UTF-8" session="false" %><?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE wml PUBLIC "-//WAPFORUM//DTD WML 1.1//EN" "http://www.wapforum.org/DTD/wml_1.1.xml">
<wml>
<card id="result" title="Result (WML)">
<%@ include file="/WEB-INF/jspf/show.jspf" %>
</card>
</wml>
