package unnamed;

/** The formats an item can be read or written as, offered as properties of the item. */
public enum DocumentFormat implements PropertyKey {
	/** The item as CS-XML text. */
	CS_XML(PropertyType.STRING);

	/**
	 * The type of this format's property value; CS_XML holds a string.
	 */
	private final PropertyType type;

	DocumentFormat(PropertyType type) {
		this.type = type;
	}

	@Override
	public PropertyType getType() {
		return type;
	}
}
