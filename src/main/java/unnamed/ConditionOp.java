package unnamed;

/** The comparison of a rule condition ("name = value", "name != value"), known by the symbol a rule writes. */
public enum ConditionOp {
	/**
	 * UNDEFINED has an empty symbol, and fromSymbol never matches it.
	 */
	UNDEFINED(""),
	EQUAL("="),
	NOT_EQUAL("!=");

	private final String symbol;

	ConditionOp(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}

	/** The comparison written with the given symbol, or UNDEFINED. */
	public static ConditionOp fromSymbol(String symbol) {
		for (ConditionOp op : values()) {
			// The symbol is trimmed, so " != " matches NOT_EQUAL; null matches nothing.
			if (op != UNDEFINED && op.symbol.equals(symbol == null ? null : symbol.trim())) {
				return op;
			}
		}
		return UNDEFINED;
	}
}
