<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="tpl" uri="urn:welvinex:awf" %>
<!DOCTYPE html>
<html><head><title><tpl:insert attribute="title"/></title></head>
<body>
<h1 id="title"><tpl:insert attribute="title"/></h1>
<div id="menu"><tpl:insert attribute="menu"/></div>
<div id="body"><tpl:insert attribute="body" greeting="hello"/></div>
</body></html>
