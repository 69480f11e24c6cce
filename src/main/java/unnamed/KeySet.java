package unnamed;

import app.keys.KeyPart;
import app.keys.Modifiers;

import annotations.Nullable;

import java.awt.event.KeyEvent;
import java.util.BitSet;

/**
 * Manages a set of keyboard keys that can be held down simultaneously.
 * 
 * <p>This class provides methods for checking the state of individual keys,
 * groups of keys, or combinations of keys. It implements {@link KeyMatcher}
 * to track key events.</p>
 * 
 * <h2>Key Features</h2>
 * <ul>
 * <li>Flexible key state queries (single, any, all)</li>
 * <li>Event-based state tracking</li>
 * <li>Matching of combined modifier keys</li>
 * </ul>
 */
public class KeySet implements KeyMatcher {
    
    private static final String namePrefix;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 93;
                    break;
                case 1:
                    mask = 33;
                    break;
                case 2:
                    mask = 100;
                    break;
                case 3:
                    mask = 7;
                    break;
                case 4:
                    mask = 49;
                    break;
                case 5:
                    mask = 123;
                    break;
                default:
                    mask = 55;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (54 ^ mask));
            index++;
        }
        namePrefix = new String(chars).intern();
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Constants and fields
    ///////////////////////////////////////////////////////////////////////////
    
    /** The initial number of key codes to support */
    private final static int MAX_KEY_CODE = 403;
    
    /** Bit representation of currently pressed keys */
    private final BitSet keys = new BitSet(MAX_KEY_CODE);
    
    ///////////////////////////////////////////////////////////////////////////
    // Key state queries
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Checks if a specific key is currently pressed.
     * 
     * @param key The key code to check (from {@link KeyEvent} constants)
     * @return true if the key is pressed, false otherwise
     */
    public boolean isKeyDown(int key) {
        return keys.get(key);
    }
    
    /**
     * Checks if any of the specified keys are currently pressed.
     * If no keys are specified, returns true if any key is pressed.
     * 
     * @param oneOf Array of key codes to check (may contain nulls)
     * @return true if any of the specified keys are pressed, or any key if none specified
     */
    public boolean anyKeyDown(@Nullable Integer... oneOf) {
        if (oneOf == null) {
            return false;
        }
        if (oneOf.length == 0) {
            return keys.cardinality() > 0;
        }
        for (Integer i : oneOf) {
            if (i != null && isKeyDown(i)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Checks if all of the specified keys are currently pressed.
     * If no keys are specified, returns true.
     * 
     * @param allOf Array of key codes to check (may contain nulls)
     * @return true if all of the specified keys are pressed, false if any are not or the array is null
     */
    public boolean allKeysDown(@Nullable Integer... allOf) {
        if (allOf == null)
            return false;
        for (Integer i : allOf) {
            if (i == null || !isKeyDown(i))
                return false;
        }
        return true;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // State management
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Clears all key states.
     */
    public final void clearKeys() {
        copyFrom(null);
    }
    
    /**
     * Copies key states from another KeySet.
     * 
     * @param other The KeySet to copy from, or null to clear all keys
     */
    public final void copyFrom(KeySet other) {
        keys.clear();
        if (other != null) {
            keys.or(other.keys);
        }
    }
    
    /**
     * Creates an empty KeySet.
     */
    public KeySet() {}
    
    /**
     * Creates a KeySet as a copy of another.
     * 
     * @param other The KeySet to copy from
     */
    public KeySet(KeySet other) {
        this();
        copyFrom(other);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // KeyMatcher implementation
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Updates the key state based on the given {@code KeyEvent}.
     *
     * <p>
     * If the event type is {@link KeyEvent#KEY_PRESSED}, the key is marked as pressed.<br>
     * If the event type is {@link KeyEvent#KEY_RELEASED}, the key is marked as released.<br>
     * All other event types are ignored.
     * </p>
     *
     * @param e the key event to apply
     * @return always {@code false}
     */
    @Override
    public boolean matches(KeyEvent e) {
        int key = e.getKeyCode();
        switch (e.getID()) {
            case KeyEvent.KEY_PRESSED:
                setKey(key, true);
                return false;
            case KeyEvent.KEY_RELEASED:
                setKey(key, false);
                return false;
            default:
                return false;
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Object overrides
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Returns a string representation of this KeySet.
     * 
     * @return A string showing which keys are pressed
     */
    @Override
    public String toString() {
        return namePrefix + keys;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Private helper methods
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Sets the state of a key.
     * Thread-safe operation.
     * 
     * @param key The key code to set
     * @param isDown true to press the key, false to release it
     * @return true if the state changed, false if already in the requested state
     */
    synchronized boolean setKey(int key, boolean isDown) {
        if (isKeyDown(key) == isDown) {
            // No state change needed
            return false;
        }
        keys.set(key, isDown);
        return true;
    }
    
    /**
     * We have a set of keys pressed here, so if the keyPart requires modifiers, see if we match.
     */
    protected boolean matchesKeyPart(KeyPart part) {
        if (part instanceof Modifiers combo && matchesCombo(combo)) {
            return matchesCombo(combo);
        }
        return false;
    }
    
    /**
     * Check if this key set matches a combination of modifier keys.
     * 
     * @param combo The modifier combination to check
     * @return true if this key set matches the combination of modifiers
     */
    private boolean matchesCombo(Modifiers combo) {
        return combo.isCtrl() == isKeyDown(KeyEvent.VK_CONTROL) &&
                combo.isAlt() == isKeyDown(KeyEvent.VK_ALT) &&
                combo.isShift() == isKeyDown(KeyEvent.VK_SHIFT) &&
                combo.isAltGraph() == isKeyDown(KeyEvent.VK_ALT_GRAPH) &&
                combo.isMeta() == isKeyDown(KeyEvent.VK_META);
    }

}
