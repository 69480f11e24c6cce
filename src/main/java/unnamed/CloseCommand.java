package unnamed;

/** Something a close button ends ({@link CloseAction}): the item sub-window's tool bar closes its view's window. */
interface CloseCommand {

    /**
     * Closes the window of the view the command belongs to.
     */
    void close();
}
