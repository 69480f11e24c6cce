/*
 * Builds a dockable view around the context's shared canvas: the canvas sits in a horizontally
 * scrollable pane, with a filter panel beside it when the touch-screen feature is off. The
 * constructor sets the layout, runs the inherited initialize, builds the content and then offers
 * the dock actions, so the content exists before any action is offered. With touch screen off, the
 * actions include one button that shows the session's current node in the canvas's document.
 * getComponent hands out the canvas itself, not the wrapping panel.
 */
package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.util.Path;

import annotations.NotNull;

import java.awt.BorderLayout;
import java.awt.Component;
import java.nio.file.Paths;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DockableView extends PathTool {
    @NotNull
    public Canvas2 getModel() {
        // Reads the canvas from the context on every call instead of caching it.
        return getContext().getCanvas();
    }

    @NotNull
    public Canvas2 getSharedModel() {
        // Same object as getModel; buildContent uses this name for the filter, the scroll pane and
        // the scroll flag.
        return getModel();
    }

    @Override
    protected final DefaultDockActionSource createActionSource() {
        // The hint places these actions on the dockable itself, to the left of all other actions;
        // final keeps every subclass on this placement.
        return new DefaultDockActionSource(
                new LocationHint(LocationHint.DOCKABLE, LocationHint.LEFT_OF_ALL));
    }

    public DockableView(@NotNull AppContext5 c, Path path) {
        super(c, path);
        // Must precede buildContent, whose add(panel) has no constraint and so lands in the
        // BorderLayout centre.
        setLayout(new BorderLayout());

        initialize();
        buildContent();

        DefaultDockActionSource source = createActionSource();

        // Same flag as in buildContent: on touch screens there is neither a filter nor an open
        // button, but an empty action source is still set.
        if (!Feature2.TOUCH_SCREEN.isEnabled()) {
            addOpenAction(source);
        }

        setActionOffers(source);
    }

    private void buildContent() {
        JPanel panel = new JPanel(new BorderLayout());
        if (!Feature2.TOUCH_SCREEN.isEnabled()) {
            FilterPanel view = new FilterPanel(getContext(), getContext().getSettings());
            // Links both ways: the canvas listens to the filter view and also holds it as its
            // filter.
            view.addListener(getContext().getCanvas());
            getSharedModel().setFilter(view);
            panel.add(view, strings[7]);
        }

        // The pane wraps the canvas directly, so the canvas has one parent here.
        JScrollPane pane = new JScrollPane(getSharedModel());
        getSharedModel().setHorizontalScrollEnabled(true);
        panel.add(pane, strings[3]);

        add(panel);

        setTitleText(BundledMessage.lookupOrDefault(strings[5]));
    }

    private void addOpenAction(DefaultDockActionSource source) {
        SimpleButtonAction show3dAction = new SimpleButtonAction();
        show3dAction.setText(BundledMessage.lookupOrDefault(strings[2]));
        // The icon is loaded at size 14 from two string entries.
        show3dAction.setIcon(IconLoader.load(strings[4], strings[1], 14));
        show3dAction.addActionListener(
                (event) -> {
                    // The document is fetched at click time, so a click while the canvas has no
                    // document does nothing.
                    DocumentView document = getModel().getDocument();
                    if (document != null) {
                        document.showNode(Session.current().getNode(), null, null, true);
                    }
                });
        source.add(show3dAction);
    }

    @Override
    @NotNull
    public Component getComponent() {
        return getModel();
    }

    @Override
    protected java.nio.file.Path getFilePath() {
        // Returns null whenever strings[6] is unset; otherwise it joins strings[6] and strings[0]
        // into one path.
        return strings[6] == null ? null : Paths.get(strings[6], strings[0]); // the hidden icon path is unset here
    }

    /**
     * Filled once by the static block below; every other member reads entries from it by index.
     */
    private static final String[] strings;

    // the strings are stored encoded in two blocks and decoded at class load
    static {
        // Each pass skips one character, takes chunkLength characters as the next entry and reads
        // the character after it as the next chunk's length. When the first block runs out, the
        // second block is read with start length 20 and key 67; the loop ends after that block,
        // giving at most eight entries.
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 4;
        int key = 113;
        boolean secondPart = false;
        int pos = -1;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            decoded[count++] = decode(data.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
            } else if (!secondPart) {
                secondPart = true;
                data = "";
                dataLength = data.length();
                chunkLength = 20;
                key = 67;
                pos = -1;
            } else {
                break;
            }
        }
        strings = decoded;
    }

    /**
     * XORs each character with key ^ mask, where the mask cycles through seven values by index mod
     * 7, so index 8 reuses the mask of index 1 (6). The result is interned so equal entries share
     * one instance.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 111;
                    break;
                case 1:
                    mask = 6;
                    break;
                case 2:
                    mask = 31;
                    break;
                case 3:
                    mask = 74;
                    break;
                case 4:
                    mask = 82;
                    break;
                case 5:
                    mask = 39;
                    break;
                default:
                    mask = 7;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
