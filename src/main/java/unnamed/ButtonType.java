package unnamed;

import javax.swing.WindowConstants;

/** The button row a {@link ButtonDialog} shows, and what closing its window does. */
public enum ButtonType {
    /**
     * YES_NO, OK and NONE offer no cancel, so closing the window does nothing by itself; the
     * dialog must end through a button or code.
     */
    YES_NO(WindowConstants.DO_NOTHING_ON_CLOSE),
    YES_NO_CANCEL(WindowConstants.DISPOSE_ON_CLOSE),
    OK(WindowConstants.DO_NOTHING_ON_CLOSE),
    OK_CLOSE(WindowConstants.DISPOSE_ON_CLOSE),
    VALIDATE_CANCEL(WindowConstants.DISPOSE_ON_CLOSE),
    NONE_CLOSE(WindowConstants.DISPOSE_ON_CLOSE),
    NONE(WindowConstants.DO_NOTHING_ON_CLOSE);

    private final int closeOperation;

    ButtonType(int closeOperation) {
        this.closeOperation = closeOperation;
    }

    /** @return the window's default close operation ({@link WindowConstants}) */
    public int getCloseOperation() {
        return closeOperation;
    }
}
