package unnamed;

/** How a conditional block of a rules file joins the blocks before it: a new "if", an "else if", or an "else". */
public enum ConnectiveType {
    /**
     * The order of the constants fixes ordinal() and values().
     */
    IF,
    ELSE_IF,
    ELSE
}
