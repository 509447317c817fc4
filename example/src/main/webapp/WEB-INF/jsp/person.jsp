<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="awf" uri="urn:welvinex:awf" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<!DOCTYPE html>
<html><head><title>Person</title></head>
<body>
<h1>Person</h1>
<c:if test="${saved}"><p id="saved">Saved (action <c:out value="${param.action}"/>): <c:out value="${person.name}"/>, <c:out value="${person.email}"/>, <c:out value="${person.country}"/>, ${person.birthDate}, ${fn:length(person.photo)} bytes</p></c:if>
<form:form modelAttribute="person" enctype="multipart/form-data">
  <p><input name="name" value="<c:out value="${person.name}"/>" class="<awf:checkForm bind="person.name"/>"/> <form:errors path="name"/></p>
  <p><input name="email" value="<c:out value="${person.email}"/>" class="<awf:checkForm bind="person.email"/>"/> <form:errors path="email"/></p>
  <p><input name="birthDate"/> <form:errors path="birthDate"/></p>
  <p><select name="country"><option value="">-</option><option value="at">Austria</option></select> <form:errors path="country"/></p>
  <p><input type="file" name="photo"/> <form:errors path="photo"/></p>
  <p><input type="submit" name="btn.submit.action=save" value="Save"/></p>
</form:form>
</body></html>
