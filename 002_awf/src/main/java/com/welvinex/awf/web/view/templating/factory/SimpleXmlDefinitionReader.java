package com.welvinex.awf.web.view.templating.factory;

import com.welvinex.awf.web.view.templating.Attribute;
import com.welvinex.awf.web.view.templating.AttributeContainer;
import com.welvinex.awf.web.view.templating.AttributeImpl;
import com.welvinex.awf.web.view.templating.BasicDefinition;
import com.welvinex.awf.web.view.templating.ConditionalRule;
import com.welvinex.awf.web.view.templating.Definition;
import com.welvinex.awf.web.view.templating.SetParameter;
import com.welvinex.awf.web.view.templating.dto.AttributeDto;
import com.welvinex.awf.web.view.templating.dto.DefinitionDto;
import com.welvinex.awf.web.view.templating.dto.DefinitionsDto;
import com.welvinex.awf.web.view.templating.dto.SetParameterDto;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Unmarshaller;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.util.ClassUtils;

/**
 * Reads template {@link Definition}s from simple form of XML.
 * 
 */
public class SimpleXmlDefinitionReader implements DefinitionReader {

	/**
	 * Logger.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Public ID of templating DTD.
	 */
	public static final String DTD_PUBLIC_ID = "-//GuideVision//DTD Templating//EN";

	/**
	 * {@link ConditionalRule} class names by the rule names attributes use.
	 */
	private Map<String, String> ruleMap = new HashMap<String, String>();

	public void setRuleMap(Map<String, String> ruleMap) {
		this.ruleMap = ruleMap;
	}

	@Override
	public List<Definition> readDefinitions(DefinitionsResource resource) {
		logger.info("Parsing XML template definitions from '{}'.", resource.getPath());

		try {
			XMLInputFactory xif = XMLInputFactory.newFactory();
			// Set before the stream reader is created, so DTD declarations in the document are not
			// processed.
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			DefinitionsDto definitionsDto = null;

			// The stream is closed as soon as unmarshalling ends. The conversion below works only
			// on objects already in memory.
			try (InputStream is = resource.getInputStream()) {
				XMLStreamReader xsr = xif.createXMLStreamReader(new StreamSource(is));

				JAXBContext jc = JAXBContext.newInstance(DefinitionsDto.class);

				Unmarshaller unmarshaller = jc.createUnmarshaller();
				definitionsDto = (DefinitionsDto) unmarshaller.unmarshal(xsr);
			}

			// A failure here, including a DefinitionFactoryException from the conversion, is
			// caught below and wrapped again with the resource path.
			return definitionsDto.getDefinitions().stream()
					.map(this::transformDefinitionDtoToBasicDefinition).collect(Collectors.toList());
		}
		catch (Exception e) {
			// Logged here as well as thrown, so callers that also log will report the error twice.
			logger.error("Error parsing XML definition file '" + resource.getPath() + "'.", e);
			throw new DefinitionFactoryException("Error parsing resource '" + resource.getPath() + "'.", e);
		}
	}

	/**
	 * Transforms DefinitionDto instance loaded from XML to BasicDefinition instance.
	 */
	private Definition transformDefinitionDtoToBasicDefinition(DefinitionDto dto) {
		// convert Dto model to Definition model
		BasicDefinition definition = new BasicDefinition(dto.getName(), dto.getPath(), dto.getParent());
		definition.setController(dto.getController());

		List<Attribute> attributes;
		List<AttributeContainer> containers = new ArrayList<AttributeContainer>();

		// transform attributes if there are any
		if (dto.getAttributes() == null) {
			// A definition without attributes gets an empty list, never null.
			attributes = new ArrayList<Attribute>(0);
		}
		else {
			attributes = new ArrayList<Attribute>(dto.getAttributes().size());

			for (AttributeDto attributeDto : dto.getAttributes()) {
				String attributeName = attributeDto.getName();
				String attributeValue;
				int attributeType;

				// attribute value can be specified directly, referenced or value can denote path (direct, ref, path)
				// to load value from if requested
				String direct = attributeDto.getValue();
				String reference = attributeDto.getRef();
				String path = attributeDto.getPath();

				// Precedence is path, then ref, then value. This order decides the type only until
				// the exclusivity check below rejects any mix.
				if (path != null) {
					attributeValue = path;
					// file type
					attributeType = AttributeImpl.PATH;
				}
				else if (reference != null) {
					attributeValue = reference;
					// reference type
					attributeType = AttributeImpl.REFERENCE;
				}
				else if (direct != null) {
					attributeValue = direct;
					// direct type
					attributeType = AttributeImpl.DIRECT;
				}
				else {
					// An attribute with none of path, ref or value is an error.
					throw new DefinitionFactoryException("Attribute declaration '" + attributeName
							+ "' has to have one of (path,ref,value) attributes.");
				}

				// Runs after a value has been picked, so path plus value still fails here even
				// though path was chosen first. An empty string counts as set.
				if ((path != null && reference != null) || (path != null && direct != null) || (reference != null && direct != null)) {
					throw new DefinitionFactoryException("Only one of (path,ref,value) attributes can be set in attribute declaration '"
							+ attributeName + "'.");
				}

				// Attributes keep the order in which they appear in the XML; one with a rule is
				// put only when the rule holds, after the others.
				Attribute attribute = new AttributeImpl(attributeName, attributeValue, attributeType);
				if (attributeDto.getRule() == null) {
					attributes.add(attribute);
				}
				else {
					containers.add(createConditionalAttribute(attributeDto, attribute));
				}
			}
		}

		if (dto.getSetParameters() != null) {
			for (SetParameterDto setParameterDto : dto.getSetParameters()) {
				SetParameter setParameter = new SetParameter();
				setParameter.setName(setParameterDto.getName());
				setParameter.setValue(setParameterDto.getValue());
				if (setParameterDto.getScope() != null) {
					setParameter.setScope(setParameterDto.getScope());
				}
				if (setParameterDto.getOverwrite() != null) {
					setParameter.setOverwrite(setParameterDto.getOverwrite());
				}
				containers.add(setParameter);
			}
		}

		definition.setAttributes(attributes);
		definition.setAttributeContainers(containers);

		return definition;
	}

	/**
	 * Makes the attribute's rule from the rule map, inits it with the
	 * attribute's other XML attributes, and returns a container that yields
	 * the attribute only when the rule holds.
	 */
	private AttributeContainer createConditionalAttribute(AttributeDto dto, Attribute attribute) {
		String className = ruleMap.get(dto.getRule());
		if (className == null) {
			throw new DefinitionFactoryException("Unknown rule '" + dto.getRule() + "' in attribute declaration '"
					+ attribute.getName() + "'.");
		}
		ConditionalRule rule = BeanUtils.instantiateClass(ClassUtils.resolveClassName(className, null),
				ConditionalRule.class);
		Map<String, String> parameters = new HashMap<String, String>();
		dto.getParameters().forEach((name, value) -> parameters.put(name.getLocalPart(), value));
		rule.init(parameters);
		return processingCtx -> rule.evaluate(processingCtx) ? Map.of(attribute.getName(), attribute) : Map.of();
	}
}
