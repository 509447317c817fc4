<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html><head><title>Example</title></head>
<body>
<h1>Example</h1>
<p id="greeting">${greeting.text}</p>
<ul>
  <li><a href="${pageContext.request.contextPath}/app/person">the form</a></li>
  <li><a href="${pageContext.request.contextPath}/home.html">the templated page (login)</a></li>
  <li><a href="${pageContext.request.contextPath}/app/fail">a page that throws (exception resolver)</a></li>
  <li><a href="${pageContext.request.contextPath}/broken.jsp">a JSP that throws (error page)</a></li>
</ul>
</body></html>
