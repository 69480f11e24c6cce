package unnamed;

/**
 * How a project descriptor lets the program be launched from it; stored in the descriptor as a number.
 */
public enum LaunchOption {
    /**
     * These numbers are what descriptors store; they must stay the same for descriptors already
     * written.
     */
    NORMALLAUNCH(0),
    LAUNCHFILE(1),
    SECUREDLAUNCHFILE(2);

    private final int value;

    LaunchOption(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
