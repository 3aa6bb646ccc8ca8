/*
 * Builds an Agent from descriptor XML with the JDK DOM parser. getAgent parses the document, then
 * walks the root's direct child elements for the product name, the conditions and the sections
 * with their properties, filling the package-private fields of the metadata objects. A missing id,
 * property or name does not stop the walk: each such problem is added to a list, and the whole
 * list is thrown as one DeploymentDescriptorException at the end. A document that does not parse
 * ends the call at once with a single error. ParseKinConfigFile also calls parse on its own to
 * read the root's version attribute.
 */
package com.ibm.tivoli.monitoring.deployment.config.metadata;

import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an agent descriptor.
 */
public class AgentFactory {

    /**
     * Reads the descriptor; every problem found is listed in the exception.
     */
    public static Agent getAgent(Reader reader) throws DeploymentDescriptorException {
        RAS.entry(RASLevel.DEBUG_MID, reader);
        List<String> errors = new ArrayList<String>();
        Element root;
        try {
            root = parse(reader);
        } catch (SAXParseException e) {
            errors.add("Line " + e.getLineNumber() + ": " + e.getMessage());
            throw new DeploymentDescriptorException(errors);
        } catch (Exception e) {
            errors.add(e.toString());
            throw new DeploymentDescriptorException(errors);
        }

        Agent agent = new Agent();
        agent.m_productCode = attribute(root, "productCode");
        agent.m_classPath = attribute(root, "classPath");
        // Without a productName element the name falls back to the product code, with null message
        // key and class.
        agent.m_productName = text(children(root, "productName"), agent.m_productCode);

        List<Condition> conditions = new ArrayList<Condition>();
        for (Element element : children(root, "condition")) {
            Condition condition = new Condition();
            condition.m_id = attribute(element, "id");
            condition.m_property = attribute(element, "property");
            condition.m_value = attribute(element, "value");
            condition.m_depends = attribute(element, "depends");
            // A condition lacking an id or property is still added, so the conditions after it are
            // checked as well. The error list alone decides the outcome.
            if (condition.m_id == null || condition.m_property == null) {
                errors.add("A condition needs an id and a property");
            }
            conditions.add(condition);
        }
        agent.m_conditions = conditions.toArray(new Condition[0]);

        List<Section> sections = new ArrayList<Section>();
        for (Element element : children(root, "section")) {
            Section section = new Section();
            section.m_name = attribute(element, "name");
            if (section.m_name == null) {
                errors.add("A section needs a name");
            }
            section.m_keyProperty = attribute(element, "keyProperty");
            section.m_defaultInstance = "true".equals(attribute(element, "defaultInstance"));
            // platforms stays null when the attribute is absent, which Agent.getSections reads as
            // every platform.
            section.m_platforms = platforms(attribute(element, "platforms"));
            section.m_condition = attribute(element, "condition");
            section.m_label = text(children(element, "label"), section.m_name);
            List<Property> properties = new ArrayList<Property>();
            for (Element propElement : children(element, "property")) {
                Property property = new Property();
                property.m_name = attribute(propElement, "name");
                if (property.m_name == null) {
                    errors.add("A property of section " + section.m_name + " needs a name");
                }
                String type = attribute(propElement, "type");
                // Any type other than numeric or password, including a missing type, becomes
                // TYPE_STRING.
                property.m_type = "numeric".equals(type) ? Property.TYPE_NUMERIC
                        : "password".equals(type) ? Property.TYPE_PASSWORD : Property.TYPE_STRING;
                property.m_required = "true".equals(attribute(propElement, "required"));
                property.m_defaultValue = attribute(propElement, "default");
                property.m_condition = attribute(propElement, "condition");
                String propPlatforms = attribute(propElement, "platforms");
                // A property without its own platforms attribute shares its section's array, so
                // getSupportedPlatforms reports the section's list.
                property.m_platforms = propPlatforms == null ? section.m_platforms : platforms(propPlatforms);
                property.m_label = text(children(propElement, "label"), property.m_name);
                properties.add(property);
            }
            section.m_properties = properties.toArray(new Property[0]);
            sections.add(section);
        }
        agent.m_sections = sections.toArray(new Section[0]);

        // All problems found during the walk are thrown together, one per line of the message. An
        // Agent is returned only when the list is empty.
        if (!errors.isEmpty()) {
            DeploymentDescriptorException e = new DeploymentDescriptorException(errors);
            RAS.exception(e);
            throw e;
        }
        RAS.exit(RASLevel.DEBUG_MID, agent);
        return agent;
    }

    /** Parses the XML and returns its root element; a document that is not well formed throws. */
    static Element parse(Reader reader) throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // DefaultHandler ignores warnings and recoverable errors and rethrows fatal ones, so only
        // a document that is not well formed stops parsing.
        builder.setErrorHandler(new DefaultHandler());
        return builder.parse(new InputSource(reader)).getDocumentElement();
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<Element>();
        // Only direct children are taken, in document order, so a matching element nested deeper
        // is not seen.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && node.getNodeName().equals(tag)) {
                list.add((Element) node);
            }
        }
        return list;
    }

    private static String attribute(Element element, String name) {
        // getAttribute returns an empty string for a missing attribute, so hasAttribute is needed
        // to tell absent (null) from present but empty.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /** The text of the first of the elements, or the fallback when there is none. */
    private static NLSText text(List<Element> elements, String fallback) {
        if (elements.isEmpty()) {
            return new NLSText(null, null, fallback);
        }
        // Only the first element counts. Its text is trimmed, and msgKey and msgClass stay null
        // when not given.
        Element element = elements.get(0);
        return new NLSText(attribute(element, "msgKey"), attribute(element, "msgClass"),
                element.getTextContent().trim());
    }

    private static String[] platforms(String list) {
        // For example " Windows , Unix " becomes [windows, unix], while null stays null to mean no
        // restriction.
        return list == null ? null : list.trim().toLowerCase().split("\\s*,\\s*");
    }
}
