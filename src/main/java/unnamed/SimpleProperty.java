/*
 * A Property with no owner that prints only its identifier.
 */
package unnamed;

class SimpleProperty extends Property {
    SimpleProperty(String id) {
        super(id);
    }

    @Override
    public String toString() {
        return getIdentifier();
    }
}
