package unnamed;

import javax.swing.JOptionPane;

/**
 * Severity of a message shown to the user or published to an error handler, with the option pane type it shows as.
 */
public enum LogLevel {
    /**
     * Each level maps to the JOptionPane message type that chooses the dialog icon; PLAIN_MESSAGE
     * shows none.
     */
    DEFAULT(JOptionPane.PLAIN_MESSAGE),
    INFO(JOptionPane.INFORMATION_MESSAGE),
    QUESTION(JOptionPane.QUESTION_MESSAGE),
    WARNING(JOptionPane.WARNING_MESSAGE),
    ERROR(JOptionPane.ERROR_MESSAGE);

    private final int messageType;

    LogLevel(int messageType) {
        this.messageType = messageType;
    }

    /** The {@link JOptionPane} message type of this level. */
    public int getMessageType() {
        return messageType;
    }
}
