package unnamed;

import annotations.NotNull;

/**
 * Knoten mit Metadaten.
 */
public class MetaDataNode extends Record3 {

	/**
	 * Erzeugt einen neuen <tt>MetaDataNode</tt> ohne HexID.
	 */
	public MetaDataNode() {
		super();
	}

	@Override
	public MetaDataNode copy() {
		return new MetaDataNode(this);
	}

	/**
	 * Erzeugt einen neuen <tt>MetaDataNode</tt> mit einem IDRange.
	 *
	 * @param hexID Der IDRange, welcher als ID für den Knoten verwendet werden soll.
	 */
	public MetaDataNode(LongRange hexID) {
		super(hexID);
	}

	/**
	 * Erzeugt einen neuen <tt>MetaDataNode</tt> mit einer anderen Instanz als
	 * Klon.
	 *
	 * @param other Der zu übertragende {@code MetaDataNode}.
	 */
	public MetaDataNode(@NotNull MetaDataNode other) {
		super(other);
	}

	@Override
	@NotNull
	public NodeType2 getType() {
		return NodeType2.META_DATA;
	}
}
