<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="awf" uri="urn:welvinex:awf" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<!DOCTYPE html>
<html><head><title>Person</title></head>
<body>
<h1>Person</h1>
<c:if test="${saved}"><p id="saved">Saved (action <c:out value="${param.action}"/>): <c:out value="${person.name}"/>, <c:out value="${person.email}"/>, <c:out value="${person.country}"/>, ${person.birthDate}, ${fn:length(person.photo)} bytes</p></c:if>
<p id="rules">Client-side rules of the name: <awf:checkForm bind="person.name"/></p>
<awf:form id="personForm" commandName="person">
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <p><awf:input path="name"/></p>
  <p><awf:input path="email"/></p>
  <p><awf:input path="birthDate" placeholder="yyyy-MM-dd"/></p>
  <p><awf:select path="country" items="${countries}" itemValue="country" itemLabel="displayCountry"/></p>
  <p><awf:file path="photo"/></p>
  <p><awf:submit id="save" key="person.save" action="save"/></p>
</awf:form>
</body></html>
