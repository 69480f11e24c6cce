/*
 * A Property that keeps a WindowActivationListener as its owner and prints only its bare
 * identifier.
 */
package unnamed;

class ComponentProperty extends Property {

    final WindowActivationListener owner;

    ComponentProperty(final WindowActivationListener owner,
                      final String id) {
        super(id);
        this.owner = owner;
    }

    @Override
    public String toString() {
        return getIdentifier();
    }


}
