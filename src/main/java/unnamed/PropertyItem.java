package unnamed;

/** An element that edits one property of a context. */
public interface PropertyItem extends Item6 {

    /** @return the edited property */
    PropertyKey getKey();

    /** @return the context that holds the property */
    EvalContext getStore();
}
