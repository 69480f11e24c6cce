package unnamed;

/** How a tool input was given. */
public enum InputType {
    MOUSE_CLICK,
    MOUSE_DRAG,
    /**
     * A drag is a value of its own, not a kind of click.
     */
    KEYBOARD
}
