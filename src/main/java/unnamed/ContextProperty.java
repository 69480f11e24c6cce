/*
 * A Property bound to a HistoryPanel2 owner, whose toString gives only the identifier instead of
 * Property's full listing.
 */
package unnamed;

class ContextProperty extends Property {
    final HistoryPanel2 owner;

    ContextProperty(final HistoryPanel2 owner,
                    final String id) {
        super(id);
        this.owner = owner;
    }

    @Override
    public String toString() {
        return getIdentifier();
    }
}
