/*
 * Abstract base for a Swing dialog that shows a panel of editable properties above a row of
 * buttons picked by getButtonType. show builds the panel from getPropertyKeys, creates the JDialog
 * with a modality taken from isModal, registers Escape and calls refresh to fill the button row
 * before packing. Each property change goes through handleChange, which notifies the observers
 * registered for that key and schedules another refresh on the event thread. Buttons either
 * dismiss at once or close only when canDismiss holds, and otherwise shake the window. closeDialog
 * sets dialog to null, so refresh does nothing until show runs again.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import java.awt.event.ActionListener;

public abstract class ButtonDialog implements EvalContext {
    /**
     * Null before show and again after closeDialog; refresh and closeDialog check for this, but
     * shake and registerEscapeKey do not.
     */
    private JDialog dialog;
    /**
     * Created in show and removed and re-added by each refresh.
     */
    private JComponent content;
    private Box buttonBox;

    /**
     * Escape runs the same path as the dismiss buttons: onDismiss first, then closeDialog.
     */
    ActionListener escapeListener = e -> dismiss();
    /**
     * Keeps observers per PropertyKey; the three observer methods at the end delegate to it.
     */
    private final ObserverList observers = new ObserverList();

    private static final String[] STRINGS;

    // Decodes the layout constraints and message keys used by the dialog.
    static {
        // Each part is XORed character by character with key ^ mask, where mask cycles through
        // seven values by position j % 7, and is then interned.
        String[] decoded = new String[10];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int partLength = 5;
        int pos = -1;
        outer:
        while (true) {
            if (encoded.isEmpty()) { STRINGS = decoded; break; } // the table is empty: the strings stay unset
            int key = 118;
            String part = encoded.substring(++pos, pos + partLength);
            boolean secondSection = false;
            while (true) {
                char[] chars = part.toCharArray();
                int j = 0;
                do {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 50;
                            break;
                        case 1:
                            mask = 42;
                            break;
                        case 2:
                            mask = 88;
                            break;
                        case 3:
                            mask = 80;
                            break;
                        case 4:
                            mask = 50;
                            break;
                        case 5:
                            mask = 88;
                            break;
                        default:
                            mask = 43;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                    j++;
                } while (j < chars.length);
                decoded[count++] = new String(chars).intern();
                // After a part, the next character gives the next part length; when the first
                // section runs out, the loop restarts on a second section with key 35.
                if ((pos += partLength) < length) {
                    partLength = encoded.charAt(pos);
                    if (!secondSection) {
                        continue outer;
                    }
                } else if (secondSection) {
                    STRINGS = decoded;
                    break outer;
                } else {
                    encoded = "";
                    length = encoded.length();
                    partLength = 5;
                    pos = -1;
                }
                key = 35;
                part = encoded.substring(++pos, pos + partLength);
                secondSection = true;
            }
        }
    }

    /**
     * @return {@code false}, wenn der Dialog nicht modal dargestellt werden soll
     */
    public boolean isModal() {
        // Subclasses override this to return false for a modeless dialog; getModalityType maps the
        // result.
        return true;
    }

    /**
     * Show the dialog.
     */
    public void show(final Window parent) {
            Item6[] items = createItems();
            content = NodeEditorUtils.createPanel(items);
            buttonBox = Box.createHorizontalBox();

            dialog = new JDialog(parent, getTitle(), getModalityType());
            dialog.setLayout(new BorderLayout());
            dialog.setLocationRelativeTo(parent);
            // The close action of the window's title bar comes from the button type, not from the
            // buttons.
            dialog.setDefaultCloseOperation(getButtonType().getCloseOperation());
            dialog.add(content, STRINGS[6]);
            dialog.add(buttonBox, STRINGS[0]);
            dialog.setMinimumSize(getMinimumSize());

            registerEscapeKey();
            // refresh runs before pack so the rebuilt buttons count toward the packed size.
            refresh();
            dialog.pack();
            // For a modal dialog this call blocks until the dialog is hidden, so show returns only
            // after it closes.
            dialog.setVisible(true);

    }

    public void registerEscapeKey() {
        // WHEN_IN_FOCUSED_WINDOW lets Escape work whichever child component has focus.
        dialog.getRootPane().registerKeyboardAction(escapeListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    protected Dimension getMinimumSize() {
        // The width is held at 500 pixels or more, while a height of 1 leaves the height free.
        return new Dimension(500, 1);
    }

    protected void rebuildButtons() {
        // Clearing first keeps repeated refreshes from stacking duplicate buttons.
        buttonBox.removeAll();

        switch (getButtonType()) {
            case YES_NO:
            case YES_NO_CANCEL:
                // Back and skip buttons use the escape action and close unconditionally; help,
                // cancel and close use the shake action, which checks canDismiss.
                buttonBox.add(createBackButton());
                buttonBox.add(createHelpButton());
                break;
            case OK:
            case OK_CLOSE:
                buttonBox.add(createCancelButton());
                break;
            case VALIDATE_CANCEL:
                buttonBox.add(createSkipButton());
                buttonBox.add(createCloseButton());
            case NONE_CLOSE:
            case NONE:
            default:
        }
    }

    protected JButton createCloseButton() {
        // isActionEnabled is read each time the buttons are rebuilt, so a refresh after a change
        // updates the enabled state.
        return createButton(STRINGS[1], createShakeAction(), null, isActionEnabled());
    }

    protected JButton createCancelButton() {
        return createButton(STRINGS[5], createShakeAction(), null, isActionEnabled());
    }

    protected JButton createHelpButton() {
        return createButton(STRINGS[3], createShakeAction(), null, isActionEnabled());
    }

    /**
     * @return {@code true} if the buttons that close the dialog after validation are enabled.
     */
    protected abstract boolean isActionEnabled();

    protected JButton createSkipButton() {
        return createButton(STRINGS[2], createEscapeAction(), null);
    }

    protected JButton createBackButton() {
        return createButton(STRINGS[7], createEscapeAction(), null);
    }

    protected JButton createButton(String nameKey, Action action, String toolTipKey) {
        return createButton(nameKey, action, toolTipKey, true);
    }

    protected JButton createButton(String nameKey, Action action, String toolTipKey, boolean enabled) {
        // Only the label key gets the STRINGS[4] prefix; the tooltip key is looked up as given.
        JButton button = ButtonFactory.create(createLabel(nameKey), toMessageOrNull(toolTipKey), action);
        button.setEnabled(enabled);
        return button;
    }

    protected Message2 createLabel(String key) {
        return new Message2(STRINGS[4] + key);
    }

    protected Message2 toMessageOrNull(String key) {
        // A null or unknown key gives no tooltip instead of a missing-message text.
        return key != null && Message2.hasKey(key) ? new Message2(key) : null;
    }

    @Override
    public boolean handleChange(PropertyKey changedParameter, Object newValue,
                                boolean streaming) {
        // Observers are notified and a refresh is queued even when the default handler reports no
        // change.
        boolean changed = EvalContext.super.handleChange(changedParameter, newValue, streaming);

                notifyObservers(changedParameter, newValue);
                // invokeLater defers the rebuild until the current event has been handled on the
                // event thread.
                SwingUtilities.invokeLater(this::refresh);

        return changed;
    }

    protected void refresh() {
        if (dialog != null) {
            // Removing and re-adding both components makes the layout take up the new button box
            // before revalidate.
            dialog.remove(content);
            dialog.remove(buttonBox);
            rebuildButtons();
            dialog.add(content, STRINGS[9]);
            dialog.add(buttonBox, STRINGS[8]);
            dialog.revalidate();
            dialog.repaint(10);
        }
    }

    protected abstract ButtonType getButtonType();

    protected Dialog.ModalityType getModalityType() {
        // APPLICATION_MODAL blocks input to all other windows of the application while the dialog
        // is open.
        return isModal() ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS;
    }

    public String getTitle() {
        return new Message2(getTitleKey(), getTitleArgs()).toString();
    }

    protected Object[] getTitleArgs() {
        return new Object[0];
    }

    protected abstract String getTitleKey();

    protected Item6[] createItems() {
        List<PropertyKey> keys = getPropertyKeys().toList();
        // The dialog itself is passed as the context, so edits on the created items reach
        // handleChange.
        return PropertyType.createProperties(keys.toArray(new PropertyKey[keys.size()]), this);
    }

    public void onShow() {
    }

    private void dismiss() {
        // onDismiss runs only on this path; a close through shakeOrDismiss skips it.
        onDismiss();
        closeDialog();
    }

    protected void onDismiss() {
    }

    private void shakeOrDismiss() {
        if (canDismiss()) {
            closeDialog();
        } else {
            shake();
        }
    }

    private void shake() {
        // Moves the window to (+10,+10) and then (-10,-10) from its start five times, sleeping 10
        // ms per cycle, about 50 ms in all, and then puts it back at its original location.
        Point location = dialog.getLocationOnScreen();
        int dx = 10, dy = dx;
        Point a = new Point(location.x + dx, location.y + dy);
        Point b = new Point(location.x - dx, location.y - dy);
        for (int i = 0; i < 5; i++) {
            dialog.setLocation(a);
            dialog.setLocation(b);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is printed and the loop goes on, so the shake always finishes.
                e.printStackTrace();
            }
        }

        dialog.setLocation(location);
    }

    protected abstract boolean canDismiss();

    protected void closeDialog() {
        if (dialog != null) {
            dialog.setVisible(false);
        }
        // Cleared even when already null, so later calls to refresh or closeDialog do nothing.
        dialog = null;
    }

    private Action createEscapeAction() {
        return ButtonFactory.create(this::dismiss);
    }

    private Action createShakeAction() {
        return ButtonFactory.create(this::shakeOrDismiss);
    }

    @Override
    public void addObserver(PropertyKey key, Observer observer) {
        observers.addObserver(key, observer);
    }

    @Override
    public void removeObserver(PropertyKey key, Observer observer) {
        observers.removeObserver(key, observer);
    }

    @Override
    public void notifyObservers(PropertyKey key, Object newValue) {
        observers.notifyObservers(key, newValue);
    }

}
