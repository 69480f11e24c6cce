/*
 * Keeps one shared frame and switches a key matcher on and off as that window's focus changes.
 * getFrame creates the single listener on first use, and createFrame builds the JFrame lazily,
 * with a title and icon taken from resourceNames, and shows it. Closing disposes the frame and
 * drops it, so the next getFrame builds a fresh one. The listener is registered for both window
 * and window-focus events. It adds focusHandler to the shared KeyDispatcher on open, activation
 * and focus gain, and removes it on deactivation, focus loss and close.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class MainFrameListener extends WindowAdapter {
    /**
     * Null until the first getFrame call, and null again after each close.
     */
    private JFrame frame = null;
    private static final String[] resourceNames;
    /**
     * A matcher that returns true for every event it is given.
     */
    private KeyMatcher focusHandler = e -> true;

    // Unpacks the string table; each chunk is preceded by its length.
    static {
        // Two slots: the first is passed to BundledMessage.lookupOrDefault for the title, and the
        // second is used as the icon's file name.
        String[] values = new String[2];
        int count = 0;
        String item = "";
        int itemLength = "".length();
        int runLength = '\u001b';
        int pos = -1;
        while (!item.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            String substring = item.substring(pos, pos + runLength);
            char[] letters = substring.toCharArray();
            // Unmasked with a constant and seven table values of its own, using the same
            // per-position scheme as GuardedFile.
            int j = 66;
            int i = 0;
            do {
                int tableVal;
                switch (i % 7) {
                    case 0:
                        tableVal = 6;
                        break;
                    case 1:
                        tableVal = 99;
                        break;
                    case 2:
                        tableVal = 106;
                        break;
                    case 3:
                        tableVal = 90;
                        break;
                    case 4:
                        tableVal = 81;
                        break;
                    case 5:
                        tableVal = 78;
                        break;
                    default:
                        tableVal = 122;
                        break;
                }
                int mask = j ^ tableVal;
                letters[i] ^= mask;
                i++;
            } while (i < letters.length);
            String finalString = new String(letters).intern();
            values[count++] = finalString;
            pos += runLength;
            if (pos < itemLength) {
                runLength = item.charAt(pos);
                continue;
            }
            break;
        }
        resourceNames = values;
    }

    private static MainFrameListener instance = null;

    /**
     * Each call shows the frame, building it first if none exists, and returns it. The first call
     * also creates the listener, so getInstance returns null before then.
     */
    public static JFrame getFrame() {
        if (instance == null)
            instance = new MainFrameListener();
        return instance.createFrame();
    }

    public static MainFrameListener getInstance() {
        return instance;
    }

    private JFrame createFrame() {
        if (frame == null) {
            frame = new JFrame(BundledMessage
                    .lookupOrDefault(resourceNames[0]));
            // Size, listeners and icon are set only when a frame is built; later calls only make
            // the existing frame visible again.
            frame.setSize(700, 800);
            frame.addWindowListener(this);
            frame.addWindowFocusListener(this);
            ImageIcon icon = new ImageIcon(resourceNames[1]);
            frame.setIconImage(icon.getImage());
        }
        frame.setVisible(true);
        return frame;
    }

    @Override
    public void windowGainedFocus(WindowEvent event) {
        KeyDispatcher keyDispatcher = AppContext3.getKeyDispatcher();
        keyDispatcher.addMatcher(focusHandler);
    }

    @Override
    public void windowOpened(WindowEvent e) {
        // Opening, activation and focus gain all add the same matcher, so it is registered
        // whichever of these events arrives first.
        KeyDispatcher keyDispatcher = AppContext3.getKeyDispatcher();
        keyDispatcher.addMatcher(focusHandler);
    }

    @Override
    public void windowActivated(WindowEvent event) {
        KeyDispatcher keyDispatcher = AppContext3.getKeyDispatcher();
        keyDispatcher.addMatcher(focusHandler);
    }

    @Override
    public void windowLostFocus(WindowEvent event) {
        KeyDispatcher keyDispatcher = AppContext3.getKeyDispatcher();
        keyDispatcher.removeMatcher(focusHandler);
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // The matcher is removed before disposal. frame is set to null so the next getFrame builds
        // a new window instead of reusing the disposed one.
        AppContext3.getKeyDispatcher().removeMatcher(focusHandler);
        frame.dispose();
        frame = null;
    }

    @Override
    public void windowDeactivated(WindowEvent event) {
        KeyDispatcher keyDispatcher = AppContext3.getKeyDispatcher();
        keyDispatcher.removeMatcher(focusHandler);
    }
}
