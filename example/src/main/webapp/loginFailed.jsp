<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html><head><title>Login failed</title></head>
<body><h1 id="loginFailed">Login failed.</h1><p><a href="${pageContext.request.contextPath}/home.html">Try again</a></p></body></html>
