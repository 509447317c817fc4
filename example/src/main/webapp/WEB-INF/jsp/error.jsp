<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<!DOCTYPE html>
<html><head><title>Error</title></head>
<body>
<h1>Something went wrong</h1>
<pre><c:out value="${exceptionStack}"/></pre>
</body></html>
