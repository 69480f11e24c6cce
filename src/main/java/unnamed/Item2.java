package unnamed;

import java.util.Objects;

/**
 * An item that can be chosen from lists (a label, a calibration, a format filter): named, with a comment and a value,
 * kept under a root node, owned by a frame, with editable properties.
 */
public interface Item2 extends EvalContext {

	String getName();

	void setName(String name);

	String getComment();

	void setComment(String comment);

	Object getValue();

	void setValue(Object value);

	/** The root node the item is kept under. */
	Node4 getParent();

	void setParent(Node4 parent);

	/** The frame (project, campaign) the item belongs to, or null. */
	Options2 getOwner();

	void setOwner(Options2 owner);

	/** The container of the item: its owner. */
	default Options2 getContainer() {
		return getOwner();
	}

	PropertyBag getProperties();

	/** How the property may be changed to the value. */
	EditMode checkAccess(PropertyKey key, Object value);

	/** Sets a property; with dryRun only tells whether it could be set. */
	boolean setAttribute(PropertyKey key, Object value, boolean dryRun);

	Object getAttribute(PropertyKey key);

	/** Turns the item on or off, telling its listeners when notify is set. */
	void setEnabled(boolean enabled, boolean notify);

	/** Whether the other item is this one: same name, root node and owner. */
	default boolean matches(Item2 other) {
		// Root node and owner must be the same objects, not merely equal ones. Names compare by
		// equals, so two null names match. Comment and value play no part.
		return other != null && Objects.equals(getName(), other.getName()) && getParent() == other.getParent()
				&& getOwner() == other.getOwner();
	}

	/** Takes the name, comment, value, root node and owner of the other item. */
	default void copyFrom(Item2 source) {
		// Fields are set in the order name, comment, value, root node, owner. A null source throws
		// on the first call.
		setName(source.getName());
		setComment(source.getComment());
		setValue(source.getValue());
		setParent(source.getParent());
		setOwner(source.getOwner());
	}

	/** The item as CS-XML text: an item element with its name, root node and comment. */
	static String toCsXml(Item2 item) {
		// Only the name, root node and comment are written; the value and owner are left out.
		StringBuilder xml = new StringBuilder("<item");
		xml.append(" name=\"").append(escape(item.getName())).append('"');
		// The node attribute appears only when a root node is set.
		if (item.getParent() != null) xml.append(" node=\"").append(item.getParent().name()).append('"');
		String comment = item.getComment();
		// A null or empty comment gives a self-closed element such as <item name="a"/>.
		if (comment == null || comment.isEmpty()) return xml.append("/>").toString();
		return xml.append('>').append(escape(comment)).append("</item>").toString();
	}

	private static String escape(String text) {
		// Null text becomes an empty attribute. The & goes first so the entities added by the
		// later replacements are not escaped twice.
		if (text == null) return "";
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
