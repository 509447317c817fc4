<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="tpl" uri="urn:welvinex:awf" %>
<ul>
  <li id="item"><tpl:insert attribute="item"/></li>
  <li><a href="${pageContext.request.contextPath}/app/person">Form</a></li>
  <li><form method="post" action="${pageContext.request.contextPath}/logout"><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/><button id="logout" type="submit">Log out</button></form></li>
</ul>
