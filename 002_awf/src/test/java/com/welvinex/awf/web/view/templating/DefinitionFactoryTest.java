/*
 * Exercises the templating definition factory and its XML reader: rejected attribute declarations,
 * parent inheritance and reloading. A helper builds each factory by setting resources, reader and
 * cache before calling init with a servlet context. A second helper writes a definitions file into
 * a temporary directory with a back-dated modification time, so a later rewrite is seen as newer.
 * Read errors are expected as a DefinitionFactoryException whose message names the resource and
 * whose cause carries the detail.
 */
package com.welvinex.awf.web.view.templating;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvinex.awf.web.view.templating.factory.DefaultDefinitionFactory;
import com.welvinex.awf.web.view.templating.factory.DefinitionFactoryException;
import com.welvinex.awf.web.view.templating.factory.DefinitionsResource;
import com.welvinex.awf.web.view.templating.factory.SimpleXmlDefinitionReader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.mock.web.MockServletContext;

class DefinitionFactoryTest {

	@TempDir
	Path dir;

	/**
	 * Sets resources, reader and cache first and calls init last, returning a factory ready for
	 * getDefinition.
	 */
	private DefaultDefinitionFactory factory(MockServletContext servletContext, String resource, boolean cache) {
		DefaultDefinitionFactory factory = new DefaultDefinitionFactory();
		factory.setResources(new String[] { resource });
		factory.setDefinitionReader(new SimpleXmlDefinitionReader());
		factory.setCache(cache);
		factory.init(servletContext);
		return factory;
	}

	/**
	 * Each call overwrites defs.xml and stamps it age minutes in the past, with the temporary
	 * directory as the context root so /defs.xml resolves to it. Ages 2 and then 1 give timestamps
	 * a minute apart even when both writes fall within the same second.
	 */
	private MockServletContext write(String definitions, int age) throws Exception {
		Path xml = dir.resolve("defs.xml");
		Files.writeString(xml, "<definitions>" + definitions + "</definitions>");
		Files.setLastModifiedTime(xml, FileTime.fromMillis(System.currentTimeMillis() - age * 60000L));
		return new MockServletContext("file:" + dir);
	}

	/**
	 * Reads the XML from memory under the name t.xml and returns the message of the exception's
	 * cause; String.valueOf turns a null message into "null".
	 */
	private String readError(String definition) {
		DefinitionsResource resource = new DefinitionsResource("t.xml", new ByteArrayResource(definition.getBytes()));
		DefinitionFactoryException e = assertThrows(DefinitionFactoryException.class,
				() -> new SimpleXmlDefinitionReader().readDefinitions(resource));
		assertTrue(e.getMessage().contains("'t.xml'"), e.getMessage());
		return String.valueOf(e.getCause().getMessage());
	}

	@Test
	void readerRejectsAttributesWithoutOrWithSeveralValuesAndBadXml() {
		String definition = "<definitions><definition name='a'><attribute name='x' %s/></definition></definitions>";
		assertTrue(readError(definition.formatted("")).startsWith("Attribute declaration 'x' has to have one of"));
		assertTrue(readError(definition.formatted("path='/p' value='v'")).startsWith("Only one of"));
		// An empty value still counts as given, so ref together with value='' is rejected just
		// like two non-empty values.
		assertTrue(readError(definition.formatted("ref='r' value=''")).startsWith("Only one of"));
		// Unclosed XML must fail the same way; its cause message is not checked.
		readError("<definitions><definition>");
	}

	@Test
	void mergesParentsWithChildsOwnPathAndAttributesWinning() throws Exception {
		// Resolves /WEB-INF/templating.xml under the base path templating, with caching on.
		DefaultDefinitionFactory factory = factory(new MockServletContext("templating"), "/WEB-INF/templating.xml", true);

		Definition home = factory.getDefinition("home", null);
		Definition print = factory.getDefinition("print", null);
		assertEquals("/WEB-INF/jsp/layout.jsp", home.getPath());
		assertEquals("/WEB-INF/jsp/print.jsp", print.getPath());
		// home and print share one controller while their paths differ.
		assertEquals(home.getController(), print.getController());
		assertTrue(home.getController().endsWith("$HomeController"));
		List<String> values = new ArrayList<String>();
		for (Attribute attribute : print.getAttributes()) {
			values.add(attribute.getName() + "=" + attribute.getDirectValue());
		}
		// Attributes come in this order, with print's title set to Print; menu and body have no
		// direct value, so null is reported for them.
		assertEquals(List.of("title=Print", "menu=null", "body=null"), values);

		// A parent name that no definition has makes init fail, so the error shows when the
		// factory is built, not on lookup.
		MockServletContext orphan = write("<definition name='a' parent='none'/>", 0);
		assertThrows(DefinitionFactoryException.class, () -> factory(orphan, "/defs.xml", true));
	}

	@Test
	void reloadsChangedResourceOnlyWhenCachingIsOff() throws Exception {
		// Back-dated two minutes so the rewrite below, back-dated one minute, is strictly newer.
		MockServletContext servletContext = write("<definition name='a' path='/a.jsp'/>", 2);
		DefaultDefinitionFactory cached = factory(servletContext, "/defs.xml", true);
		DefaultDefinitionFactory uncached = factory(servletContext, "/defs.xml", false);
		List<DefinitionFactory> reloaded = new ArrayList<DefinitionFactory>();
		// Records each factory that reports a reload; nothing should arrive until the file
		// changes.
		uncached.addReloadListener(reloaded::add);
		ProcessingContext ctx = new ProcessingContext(null, null, servletContext);
		assertEquals("/a.jsp", uncached.getDefinition("a", ctx).getPath());
		assertEquals(List.of(), reloaded);

		// The cached factory keeps serving the first load, while the uncached one reads the new
		// path and notifies its listener exactly once.
		write("<definition name='a' path='/b.jsp'/>", 1);
		assertEquals("/a.jsp", cached.getDefinition("a", ctx).getPath());
		assertEquals("/b.jsp", uncached.getDefinition("a", ctx).getPath());
		assertEquals(List.of(uncached), reloaded);
	}
}
