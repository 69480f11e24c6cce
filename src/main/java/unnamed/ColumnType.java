package unnamed;

/** The SQL type a value of a query's where clause is bound as. */
public enum ColumnType {
	/**
	 * The only type a where-clause value can be declared with.
	 */
	INT
}
