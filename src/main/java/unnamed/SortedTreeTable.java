package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreeSelectionModel;

/** Table displaying sortable elements arranged hierarchically in a tree. */
public class SortedTreeTable extends DraggableTreeTable implements StateListener, SelectionListener, ActionListener {
    private static final String kindKey;
    private static final String[] STRINGS;

    static {
        final String[] decoded = new String[4];
        final int count = decode(decoded, 0, "", '\u0005', 124);
        decode(decoded, count, "", '\u000f', 48);
        STRINGS = decoded;
        kindKey = decoded[2];
    }

    /** Decodes the length-separated chunks of packed text into out from index on; returns the next free index. */
    private static int decode(final String[] out, int index, final String packed, int chunkLength, final int key) {
        int pos = 0;
        if (packed.isEmpty()) return index; // the table is empty: the strings stay unset
        while (true) {
            final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
                j++;
            } while (j < chars.length);
            out[index++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= packed.length())
                return index;
            chunkLength = packed.charAt(pos++);
        }
    }

    private static int mask(final int position) {
        switch (position % 7) {
            case 0: return 58;
            case 1: return 119;
            case 2: return 116;
            case 3: return 114;
            case 4: return 59;
            case 5: return 104;
            default: return 25;
        }
    }

    private boolean editing = false;
    @Override public void setLoading(boolean editing) { this.editing = editing; }
    @Override public boolean isLoading() { return this.editing; }

    private int columnIndex = -1;
    public int getColumnIndex() { return columnIndex; }

    public SortedTreeTable(final NamedItem container, final Settings3 settings, final Settings3 columns, final String name) {
        super(container, settings, columns, name);

        final int col = getColumnIndex();
        if (col != -1)
            try {
                getColumnModel().getColumn(col).setCellRenderer(new CellRenderer(this));
            } catch (Exception x) {
                Log.logger.error(Log.describe(x));
            }
    }

    protected void reloadTree() {
        if(isLoading()) return;

        setRoot(dataSource.buildTree(true), true, true, ()-> {
            final TreeSelectionModel sm = getTreeSelectionModel();
            sm.removeSelectionPaths(sm.getSelectionPaths());
        });
    }

    @Override public void onFrameChanged(final AttributeEvent ev) {
        onFrameRemoved(ev);
    }
    @Override public void onFrameRemoved(final AttributeEvent ev) {
        if(isLoading()) return;

        if(ev != null) {
            final AttributeKind p = (AttributeKind) ev.getAttribute(STRINGS[1]);
            if (p != null && p != AttributeKind.MODIFY) {
                reloadTree();
                return;
            }
        }
        repaint();
    }
    @Override public void onEventFired(final UpdateEvent ev) {
        reloadTree();
    }

    /* keylistener */
    @Override public void keyReleased(final KeyEvent e) {}
    @Override public void keyPressed(final KeyEvent e) {}
    @Override public void keyTyped (final KeyEvent e) {}
    @Override public void actionPerformed(final ActionEvent e) {

    }
    /**
     * Fill panel with the filter controls and the scrollable table of the given element.
     */
    public static JPanel createPanel(final NamedItem model, final Settings3 settings, final SortedTreeTable tab, final LayoutConfig configValue,
                              String[] filterConfig) {
        final String name = model.getName();
        model.addListener(tab);

        final boolean wasNative = FileDialogs.isNative();
        tab.setIcons(model.getDefaultSettings().getSettings());
        tab.setAutoCreateRowSorter(true);
        tab.setHorizontalScrollEnabled(true);

        tab.onFrameRemoved(null);
        /* settings */
        final String predefined = TabHelper.getString(settings, name);
        if (predefined != null)
            filterConfig = predefined.split("");
        final FilterPanel pv = new FilterPanel(model.getDefaultSettings(), filterConfig);
        pv.addListener(tab);

        tab.setController(pv);
        /* content panels */
        final JPanel controllerPanel = new JPanel(configValue.createLayout());
        controllerPanel.add(pv, STRINGS[0]);

        final JScrollPane sv = new JScrollPane(tab);
        sv.setVisible(true);
        controllerPanel.add(sv, STRINGS[3]);

        if (wasNative) Flags4.setNative(!Flags4.isNative());
        return controllerPanel;
    }

    @Override protected SceneNode createRootNode() {
        return getRootNode();
    }

}
