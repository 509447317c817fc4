<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="awf" uri="urn:welvinex:awf" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<p id="user">User: <c:out value="${user.username}"/></p>
<awf:insert attribute="adminLine"/>
<p id="motto">Motto: <c:out value="${motto}"/></p>
<p id="roles">Roles: <c:forEach var="role" items="${roles}"><c:out value="${role}"/> </c:forEach></p>
<awf:page>
<awf:tabset id="tabs">
  <awf:tab id="first" href="/home.html" title="First">
    <p id="param">Page parameter: <c:out value="${param.greeting}"/></p>
    <p id="admin">Admin role: ${awf:contains(roles, 'admin')}</p>
  </awf:tab>
  <awf:tab id="second" href="/tools.html" title="Second">
    <p id="escaped"><awf:xssEscaper><b>${user.username}</b></awf:xssEscaper></p>
    <p><a id="sameUrl" href="<awf:sameUrl><awf:param name="sort" value="name"/></awf:sameUrl>">this page, sorted</a></p>
  </awf:tab>
</awf:tabset>
</awf:page>
