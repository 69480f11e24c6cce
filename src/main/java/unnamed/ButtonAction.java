package unnamed;

/**
 * What a button of the licence dialog does, kept as its action command.
 */
public enum ButtonAction {
    NONE,
    ACTIVATE_LICENSE,
    DEACTIVATE_LICENSE;

    /** The action an action command names; NONE for any other command. */
    public static ButtonAction fromCommand(String command) {
        // The command must equal a constant's name exactly, case included. Null or any other text
        // gives NONE.
        for (ButtonAction action : values()) {
            if (action.name().equals(command)) {
                return action;
            }
        }
        return NONE;
    }
}
