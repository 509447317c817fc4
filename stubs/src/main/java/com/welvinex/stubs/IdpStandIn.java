/*
 * Runs a local HTTP server that plays the identity-provider side of SAML sign-in in two browser
 * steps. /sso inflates and parses the redirect-binding request and renders a form that carries the
 * request ID, ACS URL, issuer and RelayState as hidden fields. /signin builds a signed Response
 * from those fields and returns a page that auto-posts it to the ACS URL. No state is kept between
 * the two steps, since everything travels through the browser. main initializes OpenSAML before
 * anything else because every builder used here comes from its registry.
 */
package com.welvinex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.Inflater;

import javax.xml.namespace.QName;

import net.shibboleth.utilities.java.support.xml.SerializeSupport;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.opensaml.core.config.InitializationService;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.core.xml.util.XMLObjectSupport;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.AttributeValue;
import org.opensaml.saml.saml2.core.Audience;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.AuthnContext;
import org.opensaml.saml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml.saml2.core.AuthnRequest;
import org.opensaml.saml.saml2.core.AuthnStatement;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.saml.saml2.core.Status;
import org.opensaml.saml.saml2.core.StatusCode;
import org.opensaml.saml.saml2.core.Subject;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.saml.saml2.core.SubjectConfirmationData;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.signature.Signature;
import org.opensaml.xmlsec.signature.support.SignatureConstants;
import org.opensaml.xmlsec.signature.support.Signer;

/**
 * Stand-in for the SAML 2.0 identity provider (the sign-in service) that the SAML provider's host
 * application signs its users in with. Not the real service: it checks no password. On
 * 127.0.0.1 and the port of the system property idp.port (8090 by default) it serves
 * <ul>
 * <li>/metadata: its metadata, with the signing certificate it made at start;</li>
 * <li>/sso: takes a redirect-binding AuthnRequest and shows a page to enter a user name and groups;</li>
 * <li>/signin: posts a signed Response (NameID, the groups attribute, InResponseTo the request) to
 * the request's assertion consumer service URL.</li>
 * </ul>
 */
public class IdpStandIn {

    private final String entityId;
    private final String metadata;
    private final BasicX509Credential credential;

    public IdpStandIn(String baseUrl, KeyPair keys) throws Exception {
        this.entityId = baseUrl + "/metadata";
        Instant now = Instant.now();
        X500Name name = new X500Name("CN=idp-stand-in");
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.valueOf(now.toEpochMilli()), Date.from(now), Date.from(now.plusSeconds(365L * 24 * 3600)),
                name, keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        this.credential = new BasicX509Credential(certificate, keys.getPrivate());
        this.metadata = "<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\" entityID=\"" + entityId + "\">"
                + "<md:IDPSSODescriptor protocolSupportEnumeration=\"urn:oasis:names:tc:SAML:2.0:protocol\">"
                + "<md:KeyDescriptor use=\"signing\"><ds:KeyInfo xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\">"
                + "<ds:X509Data><ds:X509Certificate>" + Base64.getEncoder().encodeToString(certificate.getEncoded())
                + "</ds:X509Certificate></ds:X509Data></ds:KeyInfo></md:KeyDescriptor>"
                + "<md:SingleSignOnService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect\" Location=\""
                + baseUrl + "/sso\"/></md:IDPSSODescriptor></md:EntityDescriptor>";
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("idp.port", 8090);
        InitializationService.initialize();
        // The key pair, and with it the self-signed certificate, is new on each start, unlike a
        // lasting provider key, so a service provider must fetch /metadata again after every
        // restart.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        IdpStandIn idp = new IdpStandIn("http://127.0.0.1:" + port, generator.generateKeyPair());

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/metadata", exchange -> idp.answer(exchange, "application/samlmetadata+xml", idp.metadata));
        server.createContext("/sso", idp::signInPage);
        server.createContext("/signin", idp::signIn);
        server.start();
        System.out.println("IdP stand-in started; its metadata: " + idp.entityId);
    }

    /**
     * Reads the deflated, base64-encoded AuthnRequest of the query and shows the sign-in form.
     */
    private void signInPage(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
            Inflater inflater = new Inflater(true);
            inflater.setInput(Base64.getMimeDecoder().decode(query.get("SAMLRequest")));
            ByteArrayOutputStream xml = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (!inflater.finished() && !inflater.needsInput()) {
                xml.write(buffer, 0, inflater.inflate(buffer));
            }
            AuthnRequest request = (AuthnRequest) XMLObjectSupport.unmarshallFromInputStream(
                    XMLObjectProviderRegistrySupport.getParserPool(), new ByteArrayInputStream(xml.toByteArray()));

            answer(exchange, "text/html", "<html><body><h1>IdP stand-in: sign in</h1><form method=\"post\" action=\"/signin\">"
                    + hidden("requestId", request.getID()) + hidden("acs", request.getAssertionConsumerServiceURL())
                    + hidden("sp", request.getIssuer().getValue()) + hidden("RelayState", query.get("RelayState"))
                    + "<p>User name <input name=\"user\"></p><p>Groups (comma-separated) <input name=\"groups\"></p>"
                    + "<p><button type=\"submit\">Sign in</button></p></form></body></html>");
        } catch (Exception e) {
            answerError(exchange, e);
        }
    }

    /**
     * Posts the signed Response for the entered user to the service provider through the browser.
     */
    private void signIn(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = parameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The user name and groups are taken exactly as typed into the form; nothing is looked
            // up in an account store as a real identity provider would do.
            String response = response(form.get("requestId"), form.get("acs"), form.get("sp"), form.get("user"),
                    form.getOrDefault("groups", "").split("\\s*,\\s*"));
            System.out.println("Signed in " + form.get("user") + " for " + form.get("sp"));

            answer(exchange, "text/html", "<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\""
                    + escape(form.get("acs")) + "\">"
                    + hidden("SAMLResponse", Base64.getEncoder().encodeToString(response.getBytes(StandardCharsets.UTF_8)))
                    + (form.get("RelayState") != null ? hidden("RelayState", form.get("RelayState")) : "")
                    + "<noscript><button type=\"submit\">Continue</button></noscript></form></body></html>");
        } catch (Exception e) {
            answerError(exchange, e);
        }
    }

    /**
     * A Response with one assertion about the user, both signed with the stand-in's key.
     */
    private String response(String inResponseTo, String acs, String sp, String user, String[] groups) throws Exception {
        Instant now = Instant.now();
        Response response = build(Response.DEFAULT_ELEMENT_NAME);
        response.setID("_" + UUID.randomUUID());
        response.setIssueInstant(now);
        // The destination is whatever ACS URL the request named, with no check against endpoints
        // registered for the service provider, which real identity providers perform.
        response.setDestination(acs);
        response.setInResponseTo(inResponseTo);
        response.setIssuer(issuer());
        StatusCode statusCode = build(StatusCode.DEFAULT_ELEMENT_NAME);
        statusCode.setValue(StatusCode.SUCCESS);
        Status status = build(Status.DEFAULT_ELEMENT_NAME);
        status.setStatusCode(statusCode);
        response.setStatus(status);

        Assertion assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
        assertion.setID("_" + UUID.randomUUID());
        assertion.setIssueInstant(now);
        assertion.setIssuer(issuer());

        NameID nameId = build(NameID.DEFAULT_ELEMENT_NAME);
        nameId.setFormat(NameID.UNSPECIFIED);
        nameId.setValue(user);
        SubjectConfirmationData confirmationData = build(SubjectConfirmationData.DEFAULT_ELEMENT_NAME);
        confirmationData.setRecipient(acs);
        confirmationData.setInResponseTo(inResponseTo);
        confirmationData.setNotOnOrAfter(now.plusSeconds(300));
        SubjectConfirmation confirmation = build(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
        confirmation.setMethod(SubjectConfirmation.METHOD_BEARER);
        confirmation.setSubjectConfirmationData(confirmationData);
        Subject subject = build(Subject.DEFAULT_ELEMENT_NAME);
        subject.setNameID(nameId);
        subject.getSubjectConfirmations().add(confirmation);
        assertion.setSubject(subject);

        Audience audience = build(Audience.DEFAULT_ELEMENT_NAME);
        audience.setURI(sp);
        AudienceRestriction audienceRestriction = build(AudienceRestriction.DEFAULT_ELEMENT_NAME);
        audienceRestriction.getAudiences().add(audience);
        Conditions conditions = build(Conditions.DEFAULT_ELEMENT_NAME);
        conditions.setNotBefore(now.minusSeconds(60));
        conditions.setNotOnOrAfter(now.plusSeconds(300));
        conditions.getAudienceRestrictions().add(audienceRestriction);
        assertion.setConditions(conditions);

        AuthnContextClassRef classRef = build(AuthnContextClassRef.DEFAULT_ELEMENT_NAME);
        classRef.setURI(AuthnContext.PPT_AUTHN_CTX);
        AuthnContext authnContext = build(AuthnContext.DEFAULT_ELEMENT_NAME);
        authnContext.setAuthnContextClassRef(classRef);
        AuthnStatement authnStatement = build(AuthnStatement.DEFAULT_ELEMENT_NAME);
        authnStatement.setAuthnInstant(now);
        authnStatement.setSessionIndex("_" + UUID.randomUUID());
        authnStatement.setAuthnContext(authnContext);
        assertion.getAuthnStatements().add(authnStatement);

        Attribute groupsAttribute = build(Attribute.DEFAULT_ELEMENT_NAME);
        groupsAttribute.setName("groups");
        for (String group : groups) {
            if (!group.isEmpty()) {
                XSString value = (XSString) XMLObjectSupport.getBuilder(XSString.TYPE_NAME)
                        .buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
                value.setValue(group);
                groupsAttribute.getAttributeValues().add(value);
            }
        }
        AttributeStatement attributeStatement = build(AttributeStatement.DEFAULT_ELEMENT_NAME);
        attributeStatement.getAttributes().add(groupsAttribute);
        assertion.getAttributeStatements().add(attributeStatement);

        Signature assertionSignature = signature();
        assertion.setSignature(assertionSignature);
        response.getAssertions().add(assertion);
        Signature responseSignature = signature();
        response.setSignature(responseSignature);
        XMLObjectSupport.marshall(response);
        // The enclosed assertion is signed first, so the response signature covers its signature.
        Signer.signObject(assertionSignature);
        Signer.signObject(responseSignature);
        return SerializeSupport.nodeToString(response.getDOM());
    }

    private Signature signature() {
        Signature signature = build(Signature.DEFAULT_ELEMENT_NAME);
        signature.setSigningCredential(credential);
        signature.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
        signature.setCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
        return signature;
    }

    private Issuer issuer() {
        Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
        issuer.setValue(entityId);
        return issuer;
    }

    @SuppressWarnings("unchecked")
    private static <T extends XMLObject> T build(QName name) {
        return (T) XMLObjectSupport.buildXMLObject(name);
    }

    private static Map<String, String> parameters(String encoded) {
        Map<String, String> parameters = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                String[] nameValue = pair.split("=", 2);
                parameters.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return parameters;
    }

    private static String hidden(String name, String value) {
        return value == null ? "" : "<input type=\"hidden\" name=\"" + name + "\" value=\"" + escape(value) + "\">";
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void answer(HttpExchange exchange, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private void answerError(HttpExchange exchange, Exception e) throws IOException {
        e.printStackTrace();
        byte[] bytes = ("IdP stand-in cannot answer this request: " + e).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(400, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
