package unnamed;

/** How {@link TextNormalizer} treats a name. */
public enum NormalizeOption {
	/** Only case and blanks are normalised. */
	NONE,
	/** Also drops a first character that is not a letter or digit (a bullet, quote or byte-order mark). */
	REMOVE_BAD_FIRST_CHAR
}
