<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html><head><title>Logged out</title></head>
<body><h1 id="loggedOut">You are logged out.</h1><p><a href="${pageContext.request.contextPath}/home.html">Log in again</a></p></body></html>
