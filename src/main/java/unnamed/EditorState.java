package unnamed;

/**
 * Branch state shared by the generated code of the table editors (the editors ask it before some
 * bounds checks). No branch is forced while it is unset.
 */
final class EditorState {
    /**
     * Null until set. All three getters return this same array, not a copy, so a change made
     * through one is seen through the others.
     */
    private static int[] state;

    private EditorState() {
    }

    /** @return the shared branch state, null while unset */
    static int[] getSelection() {
        return state;
    }

    /** @see #getSelection() */
    static int[] snapshot() {
        return state;
    }

    /** @see #getSelection() */
    static int[] getFlags() {
        return state;
    }
}
