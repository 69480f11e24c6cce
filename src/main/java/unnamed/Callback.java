package unnamed;

import java.awt.LayoutManager;

/**
 * Layout description of an editor or a group of editors: makes the layout manager of its panel.
 * {@link LayoutConfig} is the MiG layout form.
 */
public abstract class Callback {
    /** Shared branch state of the generated code; no branch is forced while it is unset. */
    private static int[] state;

    /** Label shown with the laid-out group. */
    protected String label;
    /** Whether the layout constraints get their suffix. */
    protected boolean suffixEnabled;

    /** @return the layout manager for a panel laid out by this description */
    public abstract LayoutManager createLayout();

    /** @return whether every part of the description is set */
    public abstract boolean isValid();

    /** @return the parts of the description, joined */
    protected abstract String joinParts();

    public String getLabel() {
        return label;
    }

    public Callback setLabel(String label) {
        this.label = label;
        return this;
    }

    /**
     * Setters return this so they can be chained.
     */
    public Callback setSuffixEnabled(boolean enabled) {
        this.suffixEnabled = enabled;
        return this;
    }

    /** @return the branch state shared by the generated code (null while unset) */
    public static int[] flags() {
        return state;
    }

    /** @see #flags() */
    public static int[] getFlags() {
        return state;
    }

    /** @see #flags() */
    public static int[] getState() {
        return state;
    }
}
