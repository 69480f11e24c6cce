package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reading and writing of DOM elements: child texts, attributes and numbers stored in them.
 */
public final class XmlUtils {

    private XmlUtils() {
    }

    /** Parses an XML file; null when it can't be read or parsed (the error is logged). */
    public static Document readDocument(File file) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Any document with a DOCTYPE declaration fails to parse, so this returns null for it.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(file);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // Only the exception's message is logged, not its stack trace.
            Log.logger.error("can't read " + file + ": " + e.getMessage());
            return null;
        }
    }

    /** The value of an attribute, or null when the element doesn't have it. */
    public static String attribute(Element element, String name) {
        // hasAttribute is needed because DOM getAttribute returns "" for a missing attribute. This
        // keeps a missing attribute (null) apart from an empty one ("").
        return element != null && element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /** A number attribute; the default when it is missing or not a number. */
    public static double getDoubleAttribute(Element element, String name, double defaultValue) {
        return NumberParser.parse(attribute(element, name), defaultValue).doubleValue();
    }

    /** The first child element (direct child) with the tag, or null. */
    public static Element findFirstElement(Node parent, String tagName) {
        if (parent == null) {
            return null;
        }
        // Looks only at direct children; deeper elements are never found here.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            // The tag name must match exactly, prefix included.
            if (n instanceof Element e && tagName.equals(e.getTagName())) {
                return e;
            }
        }
        return null;
    }

    /** The text of the first child element with the tag, or null when there is none. */
    public static String getChildText(Element parent, String tagName) {
        Element child = findFirstElement(parent, tagName);
        // getTextContent joins the text of all descendants, not only the child's own text.
        return child == null ? null : child.getTextContent();
    }

    /** The integer in the child element with the tag; 0 when it is missing or not an integer. */
    public static int getIntChild(Element parent, String tagName) {
        return NumberParser.parseInt(getChildText(parent, tagName), 0).intValue();
    }

    /** The number in the child element with the tag; the default when it is missing or not a number. */
    public static double getDoubleChildOr(Element parent, String tagName, double defaultValue) {
        return NumberParser.parse(getChildText(parent, tagName), defaultValue).doubleValue();
    }

    /** The element below root (root included) whose id attribute is the given one, or null. */
    public static Element findChildByAttribute(Element root, String id) {
        if (root == null || id == null) {
            return null;
        }
        // The root is tested first, then children depth-first in document order. With duplicate
        // ids, the first one wins.
        if (id.equals(attribute(root, "id"))) {
            return root;
        }
        // Recursion goes as deep as the element nesting.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e) {
                Element found = findChildByAttribute(e, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The elements of a node list. */
    public static List<Element> asList(NodeList nodes) {
        List<Element> list = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            // Text, comment and other non-element nodes are skipped.
            if (nodes.item(i) instanceof Element e) {
                list.add(e);
            }
        }
        return list;
    }

    /** Adds a child element with the tag and text to the parent and returns it. */
    public static Element appendTextElement(Element parent, String tagName, String text) {
        // The child is created in the parent's own document, so the parent must belong to one.
        Element child = parent.getOwnerDocument().createElement(tagName);
        // Replaces any content the new element had with this text.
        child.setTextContent(text);
        parent.appendChild(child);
        return child;
    }
}
