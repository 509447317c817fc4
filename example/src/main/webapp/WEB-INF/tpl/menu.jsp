<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="tpl" uri="urn:welvinex:awf" %>
<ul><li id="item"><tpl:insert attribute="item"/></li><li><a href="${pageContext.request.contextPath}/logout">Log out</a></li></ul>
