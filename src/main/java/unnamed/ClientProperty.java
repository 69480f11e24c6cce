/*
 * A Property that keeps a RecordTableModel as its owner and prints only its identifier.
 */
package unnamed;

class ClientProperty extends Property {
    final RecordTableModel owner;

    ClientProperty(final RecordTableModel owner,
                   final String id) {
        super(id);
        this.owner = owner;
    }

    @Override
    public String toString() {
        return getIdentifier();
    }
}
