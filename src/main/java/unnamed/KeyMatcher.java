package unnamed;

import java.awt.event.KeyEvent;

/**
 * Represents an input condition that determines whether a {@link KeyEvent} should be acted upon.
 *
 * <p>
 * Implementations of {@code KeyMatcher} determine whether a given key event matches a specific set
 * of criteria.
 * </p>
 */
public interface KeyMatcher {

    /**
     * Determines whether the given {@link KeyEvent} satisfies the condition defined by this matcher.
     *
     * @param e the key event to evaluate
     * @return {@code true} if the event matches; {@code false} otherwise
     */
    boolean matches(KeyEvent e);

    /**
     * Indicates whether this matcher is active. Defaults to {@code true}.
     *
     * @return {@code true} if this matcher is currently active
     */
    default boolean isActive2() {
        return true;
    }

    /**
     * Checks if the given {@link Candidate2} event aligns with this matcher.
     * Defaults to {@code false}.
     *
     * @param event the key event candidate
     * @return {@code true} if the event should be matched
     */
    default boolean matchesEvent(Candidate2 event) {
        return false;
    }

    /** @return whether the matcher takes keys whatever window has the focus (a window's own matcher does not) */
    default boolean isGlobal() {
        return true;
    }

    /**
     * Creates a matcher that always returns the given constant value.
     *
     * @param value fixed result of {@link #matches(KeyEvent)}
     * @return a simple constant matcher
     */
    static KeyMatcher ofConstant(boolean value) {
        return new FixedKeyMatcher(value);
    }
}
