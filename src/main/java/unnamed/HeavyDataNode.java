package unnamed;

import annotations.NotNull;

/**
 * Spezialisierung von {@link Record3 Record} für Knoten mit schweren Daten.
 */
public class HeavyDataNode extends Record3 {

	/**
	 * Erzeugt einen neuen <tt>HeavyDataNode</tt> ohne zugewiesene HexID. Das
	 * Caching wird deaktiviert!
	 */
	public HeavyDataNode() {
		setCachedFlag(false);
	}

	@Override
	public HeavyDataNode copy() {
		return new HeavyDataNode(this);
	}

	/**
	 * Erzeugt einen neuen <tt>HeavyDataNode</tt> mit einem {@link LongRange} als
	 * HexID.
	 *
	 * @param hexID Der IDRange, welcher als ID für den Knoten verwendet werden soll.
	 */
	public HeavyDataNode(LongRange hexID) {
		super(hexID);
	}

	/**
	 * Erzeugt einen neuen <tt>HeavyDataNode</tt> mit einer anderen Instanz als
	 * Klon.
	 *
	 * @param other Der zu übertragende Knoten.
	 */
	public HeavyDataNode(HeavyDataNode other) {
		super(other);
	}

	@NotNull
	@Override
	public NodeType2 getType() {
		return NodeType2.ALLNODE_HEAVY_DATA;
	}
}
