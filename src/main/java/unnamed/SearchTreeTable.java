package unnamed;

import annotations.NotNull;

import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.TreeSelectionEvent;

/** Table with a columnar tree whose selected node can be searched by typing. */
public class SearchTreeTable extends DraggableTreeTable implements LifecycleListener, SelectionListener, KeyMatcher, ContextListener2 {
    private static final String lastText;
    private static final String seventeenthText;
    private static final String firstText;
    private static final String[] STRINGS;

    static {
        final String[] decoded = new String[21];
        final int count = decode(decoded, 0, "", '\u000f', 75);
        decode(decoded, count, "", ' ', 18);
        STRINGS = decoded;
        lastText = decoded[20];
        seventeenthText = decoded[17];
        firstText = decoded[0];
    }

    /** Decodes the length-separated chunks of packed text into out from index on; returns the next free index. */
    private static int decode(final String[] out, int index, final String packed, int chunkLength, final int key) {
        int pos = 0;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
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
        return index;
    }

    private static int mask(final int position) {
        switch (position % 7) {
            case 0: return 34;
            case 1: return 127;
            case 2: return 75;
            case 3: return 91;
            case 4: return 72;
            case 5: return 27;
            default: return 16;
        }
    }

    private TreeUtils host;
    private boolean editing = false;
    @Override public void setLoading(boolean editing) { this.editing = editing; }
    @Override public boolean isLoading() { return this.editing; }

    private int matchColumn = -1;
    public int getMatchColumn() { return matchColumn; }

    @Override public boolean canDrag() { return false; }

    public SearchTreeTable(final TreeUtils root, final  FilteredTreeTableModel treeModel, final Settings3 globalContext, final boolean editable, int depth,
                           final Settings3 settings, Settings3 context, final List<Settings3> historyContext, Settings3 model) {
        super(treeModel, globalContext, editable, depth, settings, context, historyContext, model);

        final String[] keys = treeModel.getColumnKeys();
        if (keys != null)
            for (int i = 0; i < keys.length; i++)
                if (keys[i].equals(STRINGS[8]))
                    matchColumn = i;

        this.host = root;

        int col = getMatchColumn();
        if (col != -1)
            try {
                getColumnModel().getColumn(col).setCellRenderer(new CellRenderer(this));
            } catch (Exception x) {
                Log.logger.error(STRINGS[5] + x.toString());
            }
    }

    private void selectNode(final PropertyTreeNode node)
    {
        if (node != null)
            onValueChanged(toValue(node));
        else
            onValueChanged((TreeElement) null);
    }


    @Override
    protected void processFocusEvent(FocusEvent ev) { // catch lost focus event that exits search
        super.processFocusEvent(ev);
        if (ev.getID() == FocusEvent.FOCUS_LOST) {
            if (searchActive)
                toggleSearch();
            AppContext3.instance().unregister(this);
        }
    }

    @Override
    public void onRemove(final ConfigHolder evb) {
        if(isLoading()) return;

        final PropertyTreeNode node = getSelectedItems().isEmpty() ? (PropertyTreeNode) getTreeModel().getRoot() : (PropertyTreeNode) getSelectedItems().get(0);
        selectNode(node);
    }
    @Override public void onClose(final ConfigHolder ev3b) {
        if(isLoading()) return;

        repaint();
    }
    @Override public void onCreate(final ConfigHolder ev3b) {
        if(isLoading()) return;

        final AppState root = (AppState) ev3b.getOwner().get(STRINGS[7]);

        if (root == null) return;
        selectNode(((FilteredTreeTableModel) getTreeTableModel()).findNode(root, null));
    }
    @Override public void onUpdate(final ConfigHolder ev3b) {
        if(isLoading()) return;

        if ((AppState) ev3b.getOwner().get(STRINGS[1]) == null) return;
        selectNode(null);
    }
    @Override public void onAttach(final ConfigHolder evb) {
        if(isLoading()) return;

        repaint();
    }
    @Override public void onDetach(final ConfigHolder evb) {
        if(isLoading()) return;

        final AppState node = (AppState) evb.getOwner().get(STRINGS[1]);
        onValueChanged(node);
    }

    @Override
    public void valueChanged(final TreeSelectionEvent e) {
        if (getSelectedValue() instanceof AppState n) {
            setLoading(true);
            Session.current().selectTreeElement(n);
            setLoading(false);
        }
    }

    /**
     * true = consume
     */
    @Override
    public boolean matches(final KeyEvent ev) {
        if (searchText == null) {
            Log.logger.error(STRINGS[4]);
            return false;
        }
        if (searchActive && ev.getID() == KeyEvent.KEY_PRESSED) {
            char id = ev.getKeyChar();
            int vk = ev.getKeyCode();
            if (vk == KeyEvent.VK_ENTER) {
                toggleSearch();
                return true;
            }
            if (vk == KeyEvent.VK_BACK_SPACE) {
                int i = searchText.length();
                if (i > 0)
                    searchText.deleteCharAt(i - 1);
            }
            else if (Character.isDefined(id))
                searchText.append(id);

            if (getSelectedValue() instanceof AppState sel)
                sel.applySearch(searchText.toString(), true, true);

            return true;
        }
        return false;
    }

    private StringBuilder searchText;

    @Override
    public void mousePressed(final MouseEvent ev) {
        int col = modelColumnAt(ev);

        if (ev.getClickCount() > 1) { // search editor or reset search
            final String[] keys = getTreeModel().getColumnKeys();

            if (STRINGS[14].equalsIgnoreCase(keys[col])) {
                toggleSearch();
                return;
            }
            else if (STRINGS[12].equalsIgnoreCase(keys[col])) {
                resetFilter ();
                return;
                    }
        }
        else if (searchActive)
            toggleSearch();

        super.mousePressed(ev);
    }

    private void resetFilter() {
        if (getSelectedValue() instanceof AppState node) {
            node.setIndex(0);
            revalidate();
            repaint();
        }
    }

    private boolean searchActive;

    private void toggleSearch() {
        searchText = new StringBuilder();
        searchActive = !searchActive;

        if (searchActive) {
            if (!(getSelectedValue() instanceof AppState node)) return;

            AppContext3.instance().register(this);
            // show search text
            setSelectionBackground(Palette.LIGHT_SKY_BLUE);
            blinkTask.run();
            // save text
            searchText.append(node.getLabel());
            return;
        }
        setSelectionBackground(Palette.HIGHLIGHT);
        AppContext3.instance().unregister(this);
    }

    Runnable blinkTask = this::blinkSelection;
    private void blinkSelection() {
        if (getSelectionBackground().equals(Palette.HIGHLIGHT)) {
            setSelectionBackground(Palette.GOLD);
        } else {
            setSelectionBackground(Palette.HIGHLIGHT);
        }

            if (searchActive) {
                PickDispatcher.addTask(blinkTask, 200_000_000L, 0L);

                return;
            }
        setSelectionBackground(Palette.HIGHLIGHT);
    }


    private int modelColumnAt(MouseEvent me) {
        return convertColumnIndexToModel(columnAtPoint(new Point(me.getX(), me.getY())));
    }

    public List<MenuEntry> createContextMenu(final MenuContext cont) {
        final List<MenuEntry> popup = new ArrayList<>();

        final ActionHandler n = cont.getProvider();
        if (n instanceof AppState) {

            final AppState model = (AppState) n;
            addTargetItems(popup, model);
            popup.add(new SeparatorProperty());

            if (new SelectionResolver(model).getSelected() != null) {
                final Runnable r = (!model.isExpanded()) ? () -> AppContext3.instance().expand(model) : () -> AppContext3.instance().collapse(model);
                popup.add(new ActionProperty(new Message2(STRINGS[19]), STRINGS[6], r));
            }
            popup.add(new SeparatorProperty());
            popup.addAll(buildOptionItems(model));

            return popup;
        }

        return popup;
    }

    private void addTargetItems(@NotNull List<MenuEntry> popup, @NotNull AppState model) {
        boolean defaultVisible = hasAllTargets(model);

        /// first, add node to view default target node
        if (!"".equals(model.getTargetName()) && !defaultVisible) {
            addDefaultItem(popup, model);
            defaultVisible = true;
        }

        /// second, add all target nodes to view
        popup.add(new SeparatorProperty());
        for (final Candidate hp : model.getTargets()) {
            final String name = " " + hp.getDisplayName();
            final ActionProperty el = new ActionProperty(new Message2(STRINGS[13], name), !defaultVisible, STRINGS[3], () -> {
                if (model instanceof AppState) { // show specific node directly
                    model.state = NodeState.UHD;
                }
                AppContext3.instance().display(model, hp, null);
            });
            defaultVisible = true;
            popup.add(el);
        }
    }

    private void addDefaultItem(final List<MenuEntry> popup, final AppState model) {
        final Context3 table = model.getContext();

        if (table != null) {
            final Candidate node = table.find(model.getTargetName());

            if (node != null) {
                final Candidate parentNode = node.getParent();
                popup.add(new ActionProperty(new Message2(STRINGS[10]), true, STRINGS[16], () -> {
                    if (model instanceof AppState) {// show specific node directly
                        model.state = NodeState.SCAN;
                    }

                    AppContext3.instance().display(model, parentNode, null);
                }));
            }
        }
    }

    private boolean hasAllTargets(@NotNull AppState model) {
        final List<String> targetNames = model.getTargetNames();

        for (final Candidate proxy : model.getTargets()) {
            if (targetNames.contains(proxy.getDisplayName()))
                continue;
            return false;
        }
        return true;
    }

    private static List<ActionProperty> buildOptionItems(final AppState provider) {
        if (provider == null || CollectionUtil.isEmpty(Settings.names)) return Collections.emptyList();

        final String[] names = Settings.names;
        final List<ActionProperty> descriptors = new ArrayList<>(names.length);
        for (String name : names) {
            if (CollectionUtil.isEmpty(name))
                continue;
            name = name.trim();
            final Message2 label = name.equals(STRINGS[11]) ? new Message2(STRINGS[18]) : new Message2(STRINGS[15]);
            String iconName = STRINGS[9];
            if (name.equals(provider.getCurrentName()) && !name.equals("")) {
                iconName = STRINGS[2]; // mark selected
            }
            final String n = name;
            final ActionProperty el = new ActionProperty(label, iconName, () -> provider.apply(n));
            el.withSeparator(provider.getFlag((byte) 2));
            descriptors.add(el);
        }
        return descriptors;
    }

    /**
     * Passes selection changes on to the selection handler.
     *
     * @param ev  tree event
     */
    @Override
    public void onTreeEvent(final ChangeEvent4 ev) {
        switch(ev.getType()) {
            case SELECTION_CHANGED, MULTI_SELECTION:
                SelectionHandler2.handle(ev, this, null, null);
                break;

        }
    }
    @Override protected SceneNode createRootNode() {
        return host.getRootNode();
    }
}
