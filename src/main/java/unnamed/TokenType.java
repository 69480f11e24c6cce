package unnamed;

/** The kind of a token read by a parser; a status that has not been set yet is UNDEFINED. */
public enum TokenType {
	UNDEFINED("undefined"), IDENTIFIER("identifier"), NUMBER("number"), STRING("string"), OPERATOR("operator"),
	SEPARATOR("separator"), END("end");

	/**
	 * getName gives the lowercase text; Enum's name() still gives the constant.
	 */
	private final String name;

	TokenType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
