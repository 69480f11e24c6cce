package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The layout of the point records of one scan of an E57 file: the names of the fields of its prototype (the
 * structure each record of the scan's compressed vector follows), in the order the records hold them.
 */
public class Header {

	/** The element of the scan in the file's XML section. */
	final Element node;
	/** The names of the record's fields, in order. */
	final List<String> names;
	/** The same names, as the scan description ({@link XmlShape}) reads them. */
	final List<String> b;
	/** The name the records of this layout are printed under: the scan's name, else its element's name. */
	final String prefix;

	public Header(ArchiveReader reader, Element node) {
		this.node = node;
		List<String> fields = new ArrayList<>();
		// The first prototype element anywhere under the scan. Without one the layout has no
		// fields and count() is 0.
		Node prototype = node.getElementsByTagName("prototype").item(0);
		if (prototype != null) {
			// Only element children count: text and comment nodes between fields are skipped, and
			// the file's order is kept.
			for (Node child = prototype.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof Element) {
					fields.add(child.getNodeName());
				}
			}
		}
		// Read-only, so the field order cannot change after construction; b is this very list.
		this.names = Collections.unmodifiableList(fields);
		this.b = this.names;
		Node name = node.getElementsByTagName("name").item(0);
		// The first name element under the scan in document order, trimmed.
		this.prefix = name != null ? name.getTextContent().trim() : node.getNodeName();
	}

	/** The number of fields of a record. */
	public int count() {
		return names.size();
	}
}
