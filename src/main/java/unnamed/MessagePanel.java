/*
 * Builds a Swing message card: a titled header with a mode button, a wrapping text area below it,
 * and a list of string items, all behind the Reporter3 interface. The constructor assembles an
 * inner panel, and getPanelForMode hands that inner panel out rather than this object. Text and
 * title changes go through refresh, which asks the ComponentFactory to start. Every fixed label
 * and layout constraint is read from the static strings table, which the static initializer fills
 * when the class loads, before any constructor runs.
 */
package unnamed;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Implements Reporter3 for plain messages; the list in items is exposed live through getItems, so
 * callers' edits change this panel's state.
 */
public class MessagePanel extends JPanel implements Reporter3 {
    private static final long serialVersionUID = 2703316629242484504L;
    private List<String> items = new ArrayList<>();
    /**
     * Starts negative, so getIndex reports -1 until setIndex stores a non-negative value.
     */
    private int index = -1;
    private static final MessageType type = MessageType.MESSAGE;
    private JPanel panel;
    private JTextArea messageArea;
    private JLabel titleLabel;
    private ComponentFactory controller;
    private JButton button;
    private JPanel bodyPanel;

    /**
     * Lays out two levels: panel holds bodyPanel (title box and mode button) and the message area,
     * and bodyPanel holds the title box and button; the button's clicks go to a listener the
     * controller creates for this panel.
     */
    public MessagePanel(ComponentFactory controller) {
        this.titleLabel = new JLabel(strings[12]);
        this.controller = controller;
        this.items.add(strings[2]);
        this.panel = new JPanel();
        this.panel.setLayout(new MigLayout("", strings[7], strings[6]));
        bodyPanel = new JPanel();
        panel.add(bodyPanel, strings[5]);
        bodyPanel.setLayout(new MigLayout("", strings[11], strings[9]));
        Component horizontalGlue = Box.createHorizontalGlue();
        Box titleBox = Box.createHorizontalBox();
        bodyPanel.add(titleBox, strings[0]);
        titleBox.setBorder(new EtchedBorder(1, null, null));
        titleBox.add(this.titleLabel);
        // The glue after the label pushes the title to the left edge of the box.
        titleBox.add(horizontalGlue);
        button = new JButton("");
        bodyPanel.add(button, strings[8]);
        button.addActionListener(controller.createListener(this));
        messageArea = new JTextArea();
        messageArea.setWrapStyleWord(true);
        panel.add(messageArea, strings[4]);
        messageArea.setLineWrap(true);
        messageArea.setText(strings[3]);
        messageArea.setOpaque(false);
        panel.validate();
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getIndex() {
        // Any negative index collapses to -1; for example setIndex(-5) then getIndex() gives -1.
        if (this.index < 0)
            return -1;
        else
            return index;
    }

    @Override
    public MessageType getType() {
        return type;
    }

    @Override
    public void setMessage(String text) {
        // Caps the text area's maximum size before the new text can grow it.
        messageArea.setMaximumSize(BlinkingMenuButton.wideSize);
        messageArea.setText(text);
        refresh();
    }

    @Override
    public void setTitle(String title) {
        // Titles over 40 characters are cut to their first 40 and then get strings[1] appended; a
        // 50-character title keeps characters 0 to 39 only.
        if (title.length() > 40) {
            title = title.substring(0, 40) + strings[1];
        }
        this.titleLabel.setText(title);
        refresh();
    }

    @Override
    public void setDetails(String title, String text) {
        /*
         * Ignore
         */
    }

    @Override
    public String getTitle() {
        return titleLabel.getText();
    }

    @Override
    public JPanel getPanelForMode(ViewMode mode) {
        // The flag is read on each call, so the same mode can give different button states over
        // time.
        boolean flag = BuildFlags.isFlagSet();
        switch (mode) {
            case HOVER:
                getButton().setText("");
                getButton().setIcon(null);
                if (!flag)
                    break;
                // with the flag set the list icon is applied as well
            case LIST:
                getButton().setText("");
                getButton().setIcon(IconLoader.load(strings[13], strings[10], 16));
                break;
            default:
                break;
        }
        // Raised bevel outside, empty inset of 1 top, 5 left, 0 bottom and 5 right inside.
        this.panel.setBorder(new CompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), BorderFactory.createEmptyBorder(1, 5, 0, 5)));
        this.panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        this.getPreferredSize();
        return this.panel;
    }

    @Override
    public void refresh() {
        // Both setMessage and setTitle end here, so each text change triggers the controller's
        // start.
        controller.start();
    }

    @Override
    public AbstractButton getButton() {
        return button;
    }

    @Override
    public List<String> getItems() {
        return this.items;
    }

    @Override
    public void addItem(String item) {
        this.items.add(item);
    }

    @Override
    public void addItems(String[] items) {
        boolean flag = BuildFlags.isFlagSet();
        int i = 0;
        // with the flag set the first entry is taken before the bounds check
        if (flag)
            this.items.add(items[i++]);
        for (; i < items.length; i++)
            this.items.add(items[i]);
    }

    @Override
    public void removeItem(String item) {
        // List.remove(Object) drops only the first equal entry, so duplicates added earlier stay
        // in the list.
        this.items.remove(item);
    }

    @Override
    public void removeItems(String[] items) {
        boolean flag = BuildFlags.isFlagSet();
        int i = 0;
        // with the flag set the first entry is taken before the bounds check
        if (flag)
            this.items.remove(items[i++]);
        for (; i < items.length; i++)
            this.items.remove(items[i]);

    }

    @Override
    public void notifyHost() {
        // Hands this panel to the controller's detach.
        this.controller.detach(this);
    }

    @Override
    public GroupedLog getExtra() {
        return null;
    }

    /**
     * Filled once by the static initializer; the constructor and getPanelForMode index it
     * directly, so slot positions must match these uses.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[14];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Length of the first chunk; later chunk lengths come from the data itself.
        char partLength = 13;
        // Starts at -1 because the loop increments before each substring, which also steps over
        // each length character.
        int position = -1;
        int seed = 67;
        boolean secondBlock = false;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int charIndex = 0;
            // each character is masked with the block seed and a seven-entry key
            do {
                int key;
                switch (charIndex % 7) {
                    case 0:
                        key = 26;
                        break;
                    case 1:
                        key = 20;
                        break;
                    case 2:
                        key = 112;
                        break;
                    case 3:
                        key = 29;
                        break;
                    case 4:
                        key = 80;
                        break;
                    case 5:
                        key = 43;
                        break;
                    default:
                        key = 105;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ key));
                charIndex++;
            } while (charIndex < chars.length);
            // Results are stored in the order they are read, so decoded[count] corresponds to the
            // count-th chunk.
            decoded[count++] = new String(chars).intern();
            // The character right after a chunk holds the next chunk's length; when none is left,
            // the first pass switches to the second block.
            if ((position += partLength) < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            // Only two blocks exist; after the second one is used up, the loop ends.
            if (secondBlock)
                break;
            data = "";
            dataLength = data.length();
            // The second block starts with its own first length and seed, and the same seven-entry
            // key is reused.
            partLength = 7;
            position = -1;
            seed = 4;
            secondBlock = true;
        }
        strings = decoded;
    }

}
