<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="awf" uri="urn:welvinex:awf" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<p id="param">Page parameter: <c:out value="${param.greeting}"/></p>
<p id="user">User: <c:out value="${user.username}"/></p>
<p id="roles">Roles: <c:forEach var="role" items="${roles}"><c:out value="${role}"/> </c:forEach></p>
<p id="admin">Admin: ${awf:contains(roles, 'admin')}</p>
<p id="escaped"><awf:xssEscaper><b>${user.username}</b></awf:xssEscaper></p>
<p><a id="sameUrl" href="<awf:sameUrl><awf:param name="tab" value="second"/></awf:sameUrl>">this page, second tab</a></p>
