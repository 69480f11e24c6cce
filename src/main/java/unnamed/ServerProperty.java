/*
 * A Property owned by a RecordTableModel that prints only its identifier, not the full field
 * listing.
 */
package unnamed;

class ServerProperty extends Property {

    final RecordTableModel owner;

    ServerProperty(final RecordTableModel owner,
                   final String id) {
        super(id);
        this.owner = owner;
    }

    @Override
    public String toString() {
        return getIdentifier();
    }

}
