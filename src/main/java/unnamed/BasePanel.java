/*
 * Abstract Swing panel base that tracks the EvalContext page it shows, a dirty flag and a busy
 * flag, and decides when subclasses must redraw through the abstract refresh. setCurrentPage first
 * resolves the incoming page with preparePage. If the result is the page already shown it does
 * nothing; otherwise it stores the page and marks the panel dirty. The refresh* methods compare an
 * event's page with currentPage and call refresh only while the panel is not busy. The static
 * initializer sets up a factory registry keyed by context class and an array of status tokens,
 * both shared by all instances, before any constructor runs.
 */
package unnamed;

import annotations.Nullable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class BasePanel extends JPanel implements ActionListener {
    /**
     * Set from the first entry of the string table when the class initializes.
     */
    protected static final String resourcePrefix;
    protected EvalContext currentPage;
    /**
     * Set by markDirty on every page change and by forceRefresh; only the constructor sets it
     * false.
     */
    protected boolean dirty;
    /**
     * While true, refreshIfCurrent, refreshForHandle and refreshForValue skip their refresh;
     * forceRefresh ignores it.
     */
    private boolean busy;
    
    protected AppContext3 owner;
    
    /**
     * Created empty in the static initializer and filled by registerFactory, one factory per
     * context class; registering the same class again replaces the earlier factory.
     */
    protected static Map<Class<? extends EvalContext>,ItemSource> registry;
    
    public AppContext3 getOwner()  {
        return owner;
    }

    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * A null page clears the page and always marks the panel dirty. Any other page is resolved by
     * preparePage first, and if the result is the very object already shown, nothing changes and
     * dirty is left alone; the test is identity, not equals.
     */
    public void setCurrentPage(final @Nullable EvalContext page) {
        if (page != null) {
            EvalContext current = currentPage;
            EvalContext prepared = preparePage(page);
            if (current != null && current == prepared) {
                return;
            }

            currentPage = prepared;
        } else {
            currentPage = null;
        }

        markDirty();
    }

    public void markDirty()
    {
        dirty = true;
    }

    /**
     * If the node's topmost visible node (from findTopmostVisible) is a Document3, that document
     * is shown instead, with its LIST_ASSEMBLY property cleared first. The property is cleared
     * even when setCurrentPage then finds that document already current. Every other page is
     * returned unchanged.
     */
    private EvalContext preparePage(EvalContext page) {
        if (page instanceof AbstractNode) {
            AbstractNode node = (AbstractNode) page;
            AbstractNode visible = node.findTopmostVisible();
            if (visible instanceof Document3) {
                Document3 document = (Document3) visible;
                // The cast to Object picks the Object overload of setProperty for the null
                // argument.
                document.setProperty(ActionKind.LIST_ASSEMBLY, (Object) null);
                page = document;
            }
        }
        return page;
    }

    /**
     * Compare-and-set by identity: the swap happens only if expected is the page shown, and it
     * goes through setCurrentPage, so the replacement is still resolved by preparePage; true is
     * returned even when that resolution leaves the page unchanged.
     */
    public boolean replaceIfCurrent(EvalContext expected, EvalContext replacement) {
        if (currentPage == expected) {
            setCurrentPage(replacement);
            return true;
        } else {
            return false;
        }
    }
    protected void registerFactory(Class<? extends EvalContext> c, ItemSource f) {
        registry.put(c, f) ;
    }
    /**
     * When Flags4.isActive() is false, each construction replaces the shared status tokens with a
     * fresh array of four null slots.
     */
    public BasePanel(AppContext3 owner)
    {
        this.dirty    = false;
        this.busy     = false;
        this.owner    = owner;
        if (!Flags4.isActive()) {
            setStatusTokens(new Flags4[4]);
        }
    }
    /**
     * Builds a fixed 300 by 100 panel holding one red label, centered, taken from the second
     * string-table entry, inside a titled border padded by 5 pixels on each side.
     */
    public static JPanel createPlaceholderPanel() {
        JPanel panel = new JPanel();
        Flags4[] tokens = getStatusTokens();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.setOpaque(true);
        panel.setPreferredSize(new Dimension(300, 100));
        JPanel textPanel = new JPanel(new GridBagLayout());
        textPanel.setOpaque(true);
        panel.add(textPanel);
        textPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(""),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        JLabel label = new JLabel(Message2.format(stringTable[1]), 0);
        label.setForeground(Color.red);
        textPanel.add(label, LayoutHelper.createConstraints(0, 0));
        if (tokens != null) {
            Flags4.setEnabled(!Flags4.isEnabled());
        }
        return panel;
    }

    /**
     * Called by the refresh* methods only when the page matches and the panel is not busy, and by
     * forceRefresh every time.
     */
    public abstract void refresh();



    /**
     * No-op default; subclasses override it only if they react to actions.
     */
    @Override
    public void actionPerformed(ActionEvent e) {}

    public void refreshIfCurrent(Configurable page) {
        if (!isBusy() && page == currentPage) {
            refresh();
        }
    }

    /**
     * Refreshes only for a non-null handle that is not active and whose target is the page shown.
     */
    public void refreshForHandle(ContextHolder handle) {
        if (!isBusy() && handle != null && !handle.isActive() && handle.getTarget() == currentPage) {
            refresh();
        }
    }

    public void refreshForValue(EventWrapper2 value) {
        // The wrapper and its item are both null-checked before the item's document is compared
        // with the page.
        if (!isBusy() && value != null && value.getItem() != null && value.getItem().getDocument() == currentPage) {
            refresh();
        }
    }

    public void forceRefresh() {
        markDirty();
        refresh();
    }

    public static void setStatusTokens(Flags4[] statusTokens) {
        BasePanel.statusTokens = statusTokens;
    }

    public static Flags4[] getStatusTokens() {
        return statusTokens;
    }

    private static Flags4[] statusTokens;
    private static final String[] stringTable;

    // decode the string table
    static {
        // Each pass takes ch_len chars, XORs each with 49 and a key picked by its position modulo
        // 7, and interns the result into the next slot. The char after the chunk gives the next
        // chunk's length; the first length is 7. Slots the loop does not reach stay null.
        String[] strings = new String[2];
        int index = 0;
        String data = "";
        int data_len = data.length();
        int pos = -1;

        char ch_len = 7;
        // Status tokens start as null here, before any constructor may replace them.
        setStatusTokens(null);

        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            String s = data.substring(pos, pos + ch_len);
            char[] chars = s.toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ 49 ^ switch (j % 7) {
                    case 0 -> 120;
                    case 1 -> 18;
                    case 2 -> 117;
                    case 3 -> 95;
                    case 4 -> 23;
                    case 5 -> 72;
                    default -> 22;
                });
                j++;
            } while (j < chars.length);
            strings[index++] = new String(chars).intern();
            pos += ch_len;
            if (pos >= data_len) break;
            ch_len = data.charAt(pos);
        }
        stringTable = strings;
        resourcePrefix = stringTable[0];
        // Created here, so the registry exists before any instance can call registerFactory.
        registry = new HashMap<>();
    }
}
