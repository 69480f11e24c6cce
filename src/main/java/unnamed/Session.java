/*
 * Holds the program-wide state of one editing session, reached through a lazily created singleton:
 * the selected and hovered nodes, the active document, a multi-selection group, the page target
 * shown in the property panel, the running toolbar action, the last mouse hits and the global
 * settings root. Single selection changes all pass through applySelection, which rebuilds the
 * derived document set, tells the registered ContextListener2s and refreshes the panel later on
 * the Swing thread; multi-selection goes through selectArchives and fireMultiSelection instead.
 * Item, group, scene and dockable events arrive through the listener methods and become refreshes,
 * deselections or a fallback to the default campaign. Many static helpers read the last campaign
 * the session worked on. setPanel has to be called before any page target is set, since showPage
 * uses the panel without a null check.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;
import geometry.Ray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Observer;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.SwingUtilities;

/**
 * Implements several listener interfaces so that one instance can be registered for item, group,
 * scene, dockable and command events; most dockable, scene and command callbacks do nothing.
 */
public class Session implements ItemEventListener, Observer2, DockableEventListener, SceneListener, CommandListener {

    private BasePanel panel;

    /**
     * Told of selection, hover and multi-selection changes; a copy-on-write list iterates over a
     * snapshot, so a listener may add or remove listeners while it is being notified.
     */
    @NotNull
    private final List<ContextListener2> listeners;

    /**
     * Changed only through applySelection, which also calls onDeselected and onSelected on the old
     * and new node; assigning it anywhere else would skip those callbacks and the listener events.
     */
    private Node7 selectedNode;

    /**
     * Written by setHoveredNode, which also recomputes hoveredDocument, and cleared by forgetNode
     * without any event.
     */
    private Node7 hoveredNode;

    /**
     * The parent of hoveredNode when that parent is a Document3, else null; recomputed by
     * setHoveredNode and updateDocuments.
     */
    private Document3 hoveredDocument;

    private Document3 activeDocument;

    /**
     * Rebuilt from scratch by updateDocuments after each selection change; getDocuments hands out
     * this live set, so callers see later rebuilds.
     */
    @NotNull
    private final Set<Document3> documents;

    /**
     * At most one toolbar action runs at a time; startAction stops a running one before storing
     * the next, and releaseFinishedAction or stopAction set this back to null.
     */
    private ToolbarAction activeAction = null;

    /**
     * The fields from filter through selectionGroup hold the page target for the property panel;
     * each public setter below runs clearTargets first, so it leaves only its own field set.
     */
    private ItemList2 filter;

    private LocalizableTarget provider;

    /**
     * A page target only; the static helpers read lastCampaign instead.
     */
    private Campaign campaign;

    private HtmlSource htmlSource;

    private CampaignGroup campaignGroup;

    private Placement placement;

    private ConverterBase converter;

    private AppController2 appController;

    private Item4 item4;

    private Store store;

    /**
     * Set by selectArchives when several archives are selected at once; while set,
     * getCurrentTarget returns it ahead of the single selected node and fireMultiSelection reports
     * its members.
     */
    private SelectionGroup selectionGroup;

    /**
     * Offered as an extra combo item by getAllComboItems only while its value is non-null.
     */
    private final ItemNode localRoot;

    /**
     * The settings applied now; applyGlobalSettings copies into this object rather than replacing
     * it, so observers added through addGlobalRootObserver stay attached.
     */
    @NotNull
    private final ItemNode globalRoot;

    /**
     * Starts as the globalRoot object itself, so restoreGlobalRoot copies the root onto itself
     * until saveGlobalRoot stores a separate snapshot.
     */
    @NotNull
    private Item2 savedRoot;

    /**
     * Last click hit, kept in step with the click slot.
     */
    @Nullable
    private Hit hit;

    /**
     * Last hover hit; cleared whenever a click hit is stored.
     */
    @Nullable
    private Hit lastHit;

    private ItemList2 sourceList;

    /**
     * The campaign that getCampaign, getCampaignContext and the other static accessors read; set
     * by setLastCampaign and moved to the default campaign when its campaign leaves the scene.
     */
    private Campaign lastCampaign;

    /**
     * Index of the slot that holds hover hits.
     */
    private static final int SLOT_PRIMARY = 0;

    /**
     * Index of the slot that holds click hits.
     */
    private static final int SLOT_SECONDARY = 1;

    /**
     * Each slot is an Observable, so hover and click observers are registered and told separately.
     */
    private final Slot[] slots = {new Slot(this), new Slot(this)};

    /**
     * Messages for the log and dialog calls below, looked up by index; filled by the static block.
     */
    private static final String[] strings;

    static {
        // Room for 17 entries; count moves on by one for every chunk read, across both loops.
        final String[] decoded = new String[17];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Length of the first chunk; after each chunk, the next length is read as the char at the
        // position right after it.
        char chunkLength = '\b';
        int position = -1;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            // Steps over the length char that precedes each chunk; on the first pass it only moves
            // from -1 to 0.
            position++;
            decoded[count++] = decodeChunk(packed.substring(position, position + chunkLength), 51);
            // Stops once the position after the chunk reaches the end of the packed table.
            if ((position += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        // The second table is read in the same way, with its own first length and key, and its
        // entries follow those of the first.
        packed = "";
        packedLength = "".length();
        chunkLength = 'j';
        position = -1;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            decoded[count++] = decodeChunk(packed.substring(position, position + chunkLength), 123);
            if ((position += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        strings = decoded;
    }

    // Decodes one chunk of the packed string table with the given key
    private static String decodeChunk(final String chunk, final int key) {
        // Each char is XORed with the key combined with a salt chosen by position, cycling every
        // seven chars, so index 7 uses the same salt as index 0; applying the same step twice
        // gives back the input.
        final char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            final int salt;
            switch (index % 7) {
                case 0:
                    salt = 120;
                    break;
                case 1:
                    salt = 46;
                    break;
                case 2:
                    salt = 33;
                    break;
                case 3:
                    salt = 83;
                    break;
                case 4:
                    salt = 113;
                    break;
                case 5:
                    salt = 67;
                    break;
                default:
                    salt = 126;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ salt));
            index++;
        } while (index < chars.length);
        // Interned, so equal results share one String instance.
        return new String(chars).intern();
    }

    @NotNull
    public static Session getInstance() {
        // The instance is made when Holder is first used; the JVM initializes that class only
        // once, even when several threads ask at the same time.
        return Holder.instance;
    }

    /** The scale the session's handles and guide lines are drawn at: the screen's scale (1 without a screen). */
    public double getScale() {
        // Without a display there is no screen device to ask; otherwise the X scale of the default
        // screen's transform is returned, for example 1.5 on a display scaled to 150 percent.
        if (java.awt.GraphicsEnvironment.isHeadless())
            return 1.0;
        return java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().getDefaultTransform().getScaleX();
    }

    /**
     * current, get, getCurrent and instance all return the same singleton as getInstance.
     */
    @NotNull
    public static Session current() {
        return getInstance();
    }

    @NotNull
    public static Session get() {
        return getInstance();
    }

    @NotNull
    public static Session getCurrent() {
        return getInstance();
    }

    @NotNull
    public static Session instance() {
        return getInstance();
    }

    /** Suspends (or resumes) the rendering of every view of the session's registry. */
    public void setSuspended(final boolean suspended) {
        // getRegistry returns AppContext3.getInstance(), which may be null, so the call is
        // guarded; with no registry no view changes.
        final AppContext3 registry = getRegistry();
        if (registry != null) {
            registry.forEachView(view -> view.setSuspended(suspended), true);
        }
    }

    /** The selected node of the session (see getCurrentSelectedNode). */
    public static Node7 getSelected() {
        return getCurrentSelectedNode();
    }

    /**
     * Same result as getSelected.
     */
    public static Node7 getCurrentNode() {
        return getCurrentSelectedNode();
    }

    /** Begins a change of the session's data (a file drop's import) in the campaign the session worked on last. */
    public Change beginChange() {
        // The Change receives the last campaign as it is, which is null while no campaign has been
        // worked on.
        return new Change(getCampaign());
    }

    /** The campaign the session worked on last. */
    public static Campaign getCampaign() {
        return getLastCampaign();
    }

    /** The folder the session's work files go to: the data folder of its campaign, else the program's data folder. */
    public String getDataDirectory() {
        Campaign campaign = getCampaign();
        // Falls back to the program's folder both when there is no campaign and when the campaign
        // has no data folder.
        if (campaign != null && campaign.getDataFolder() != null) {
            return campaign.getDataFolder();
        }
        return SystemInfo.getInstance().getDataDirectory().toString();
    }

    /** Where the parts of the program register to be told of its events: the running application. */
    public static AppContext3 getRegistry() {
        return AppContext3.getInstance();
    }

    public static Campaign currentCampaign() {
        return getLastCampaign();
    }

    /** The length unit points are shown in. */
    public LengthUnit getUnits() {
        return LengthUnit.getDefault();
    }

    /** The content context of the last campaign. */
    public static Context3 getContext() {
        return getCampaignContext();
    }

    /** The selected site node (item list) of the last campaign's content, or null. */
    public ItemList2 getNode() {
        final Context3 context = getCampaignContext();
        // Null while no campaign has been worked on or its content has no context.
        return (context != null) ? context.getSelectedNode() : null;
    }

    /** The site node (item list) of the last campaign's content grouped under the key, or null (HyperlinkEditorPane's links). */
    public ItemList2 getNode(final String key) {
        final Context3 context = getCampaignContext();
        return (context != null) ? context.lookup(key) : null;
    }

    Session(final Holder holder) {
        // The listener list and the document set are created here so they are never null; all
        // selection, hover and hit state starts empty.
        listeners = new CopyOnWriteArrayList<>();
        localRoot = new ItemNode(null, Node4.LOCAL);
        globalRoot = new ItemNode(null, Node4.LOCAL);
        savedRoot = getGlobalRoot();
        hit = null;
        lastHit = null;
        lastCampaign = null;
        selectedNode = null;
        hoveredNode = null;
        activeDocument = null;
        documents = new HashSet<>();
        hoveredDocument = null;
    }

    public void setPanel(final BasePanel panel) {
        this.panel = panel;
    }

    public ToolbarAction getActiveAction() {
        return activeAction;
    }

    public synchronized LocalizableTarget getProvider() {
        return provider;
    }

    public synchronized ItemList2 getFilter() {
        return filter;
    }

    public void addListener(final ContextListener2 listener) {
        // Duplicates are ignored, so a listener added twice is told once per event and a single
        // removeListener call drops it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(final ContextListener2 listener) {
        // Removing a listener that was never added does nothing.
        if (!listeners.contains(listener)) {
            return;
        }
        listeners.remove(listener);
    }

    private boolean showPage(@Nullable final EvalContext page) {
        // Needs the panel set through setPanel first; a null page clears what is shown, and the
        // result tells whether a page was shown.
        panel.setCurrentPage(page);
        panel.refresh();
        return page != null;
    }

    /**
     * Clears every target, stores this one and shows it; the cast requires data to be null or an
     * EvalContext, and the setters below follow the same three steps.
     */
    public synchronized void setFilter(final ItemList2 data) {
        clearTargets();
        filter = data;
        showPage((EvalContext) filter);
    }

    public synchronized void setConverter(final ConverterBase data) {
        clearTargets();
        converter = data;
        showPage((EvalContext) converter);
    }

    public synchronized void setAppController(final AppController2 data) {
        clearTargets();
        appController = data;
        showPage((EvalContext) appController);
    }

    /**
     * Also clears the campaign target and the selection group, but not the node or document
     * selection, which applySelection owns; no listener is told.
     */
    private void clearTargets() {
        converter = null;
        appController = null;
        filter = null;
        provider = null;
        item4 = null;
        store = null;
        campaign = null;
        htmlSource = null;
        campaignGroup = null;
        placement = null;
        selectionGroup = null;
    }

    public synchronized void setItem4(final Item4 data) {
        clearTargets();
        item4 = data;
        showPage((EvalContext) item4);
    }

    public synchronized void setStore(final Store data) {
        clearTargets();
        store = data;
        showPage((EvalContext) store);
    }

    public synchronized void setHtmlSource(final HtmlSource data) {
        clearTargets();
        htmlSource = data;
        showPage((EvalContext) htmlSource);
    }

    public synchronized void setCampaignGroup(final CampaignGroup data) {
        clearTargets();
        campaignGroup = data;
        showPage((EvalContext) campaignGroup);
    }

    public synchronized void setPlacement(final Placement data) {
        clearTargets();
        placement = data;
        showPage((EvalContext) placement);
    }

    /**
     * A campaign set here is only a page target and does not change lastCampaign.
     */
    public synchronized void setCampaign(final Campaign data) {
        clearTargets();
        campaign = data;
        showPage((EvalContext) campaign);
    }

    public synchronized void setSelectionGroup(final SelectionGroup data) {
        clearTargets();
        selectionGroup = data;
        showPage((EvalContext) selectionGroup);
    }

    /**
     * Order matters: after the other targets are cleared the active toolbar action is offered the
     * provider, then the provider's archive is selected, which may queue a later panel refresh
     * showing getCurrentTarget, and finally the provider's page is shown at once. Always returns
     * true.
     */
    public synchronized boolean setProvider(@Nullable final LocalizableTarget data) {
        clearTargets();
        provider = data;
        applyAction((Entity) provider);
        if (provider != null) {
            selectArchive(provider.getArchive());
        }
        showPage((EvalContext) provider);
        return true;
    }

    /**
     * Returns false when no action is running or when it throws; a confirmed selection ends the
     * action only if it reports isAtEnd, otherwise it stays active for further entities.
     */
    public boolean applyAction(final Entity entity) {
        if (getActiveAction() == null) {
            return false;
        }
        try {
            final boolean confirmed = getActiveAction().select(entity);
            if (confirmed) {
                releaseFinishedAction();
            }
            return confirmed;
        } catch (final Exception e) {
            Log.logger.error(Log.describe(e));
            return false;
        }
    }

    /**
     * Compared with Objects.equals, so clearProvider(null) while no provider is set also runs
     * setProvider(null) and clears every page target.
     */
    public synchronized boolean clearProvider(final LocalizableTarget item) {
        if (!Objects.equals(provider, item)) {
            return false;
        }
        return setProvider((LocalizableTarget) null);
    }

    private ItemNode getLocalRoot() {
        return localRoot;
    }

    @NotNull
    public ItemNode getGlobalRoot() {
        return globalRoot;
    }

    @NotNull
    public void saveGlobalRoot() {
        // A new ItemNode built from globalRoot replaces the snapshot that restoreGlobalRoot
        // applies later.
        savedRoot = new ItemNode(globalRoot);
    }

    public void restoreGlobalRoot() {
        // Goes through applyGlobalSettings, so the selected node and the views are refreshed as
        // well.
        applyGlobalSettings(savedRoot);
    }

    public void addGlobalRootObserver(final Observer observer) {
        globalRoot.addObserver(observer);
    }

    public void removeGlobalRootObserver(final Observer observer) {
        globalRoot.deleteObserver(observer);
    }

    public void applyGlobalSettings(@Nullable final Item2 item) {
        final AppContext5 context5 = AppContext5.getInstance();
        Item2 combo = item;
        // Null stands for the program's default combo item; if that is null too, nothing changes
        // and no view is refreshed.
        if (combo == null) {
            combo = context5.getDefaultComboItem();
        }
        if (combo == null) {
            return;
        }
        // Copies into the existing root, so its observers see the change.
        globalRoot.copyFrom(combo);
        final Node7 current = getSelectedNode();
        if (current != null) {
            // When the selected node is itself the item being applied, its settings are not
            // invalidated first; any other selected node has them invalidated before they are
            // applied again and an appearance change is fired.
            if (current != item) {
                current.invalidateSettings();
            }
            current.applySettings();
            current.fireChange(ChangeKind.APPEARANCE_MODIFIED, false);
        }
        // Views are refreshed even when nothing is selected.
        AppContext3.getInstance().refreshViews();
    }

    public static Transform createTransform(final Options2 appOptions) {
        // The ray comes from the global root and the given options through Options2.toRay, with
        // the false flag passed as it is.
        final ItemNode root = getInstance().getGlobalRoot();
        final Ray ray = Options2.toRay(root, appOptions, false);
        return new Transform(ray);
    }

    public void setLastCampaign(final Options2 appOptions) {

        final Flags4[] EMPTY_FLAG4 = AppContext3.getFlags();

        // Only a Campaign is stored; when getFlags returns null the method goes on to the warning
        // below even after storing it.
        if (appOptions instanceof Campaign) {
            lastCampaign = (Campaign) appOptions;
            if (EMPTY_FLAG4 != null) {
                return;
            }
        }
        // Any other non-null options object leaves lastCampaign unchanged and logs a warning
        // naming its class; null does nothing at all.
        if (appOptions != null) {
            Log.logger.warn(strings[14] + appOptions.getClass().getSimpleName());
        }
    }

    /** The task selected on the main window's timeline, or null. */
    public static TaskBase getActiveTask() {
        AppContext2 window = AppContext2.getInstance();
        // Null when there is no main window, the window has no session, or what it has selected is
        // not a TaskBase.
        return window != null && window.getSession() != null && window.getSession().getSelected() instanceof TaskBase task
                ? task : null;
    }

    public static Campaign getLastCampaign() {
        return getInstance().lastCampaign;
    }

    /**
     * These campaign accessors return null while no campaign has been worked on, instead of
     * throwing.
     */
    public static Context3 getCampaignContext() {
        return (getLastCampaign() != null) ? getLastCampaign().getContext() : null;
    }

    public static ProjectSettings getCampaignProjectSettings() {
        return (getLastCampaign() != null) ? getLastCampaign().getProjectSettings() : null;
    }

    public static TreeUtils getCampaignTreeUtils() {
        return (getLastCampaign() instanceof Campaign) ? getLastCampaign().getTreeUtils() : null;
    }

    public static Library getCampaignLibrary() {
        return (getLastCampaign() != null) ? getLastCampaign().getLibrary() : null;
    }

    /** The candidate (station) of the open campaign with the name (case ignored), null when there is none. */
    public Candidate lookup(final String name) {
        final Context3 context = getCampaignContext();
        return (context != null) ? context.findByName(name) : null;
    }

    /** The library of the open campaign (see {@link #getCampaignLibrary()}). */
    public Library getLibrary() {
        return getCampaignLibrary();
    }

    public static Document3 getLibraryDocument() {
        // Null when the campaign has no library; false is passed through to findDocument as it is.
        return (getCampaignLibrary() != null) ? getCampaignLibrary().findDocument(false) : null;
    }

    public static Document3 getLibraryDefaultDocument() {
        return (getCampaignLibrary() != null) ? getCampaignLibrary().getDefaultDocument() : null;
    }

    public synchronized Document3 getHoveredDocument() {
        return hoveredDocument;
    }

    public synchronized Set<Document3> getDocuments() {
        return documents;
    }

    public synchronized boolean hasDocuments() {
        return !documents.isEmpty();
    }

    private boolean containsDocument(final Document3 document) {
        return getDocuments().contains(document);
    }

    public static Node7 getCurrentHoveredNode() {
        return getInstance().getHoveredNode();
    }

    public static Document3 getCurrentActiveDocument() {
        return getInstance().getActiveDocument();
    }

    public static Document3 getLibraryDocument(final boolean active) {
        final Document3 document = getLibraryDocument();
        // The found library document wins; only when there is none and active is true is the
        // default document used, so (none, true) gives the default and (none, false) gives null.
        return (document != null) ? document : (active ? getLibraryDefaultDocument() : null);
    }

    /** Registers a client (a window that follows the items) to be told of the program's events; owner is unused. */
    public void register(final Object client, final Object owner) {
        // The registry may be null, in which case the client is not registered; owner plays no
        // part.
        final AppContext3 registry = getRegistry();
        if (registry != null) {
            registry.register(client);
        }
    }

    /** Puts a node a tool made (a region, a layer) into the campaign library's document, the found one first. */
    public void register(final Node7 node) {
        // Asks with active true, so the default document is used when none is found; without a
        // library or any document the node is not attached.
        final Document3 document = getLibraryDocument(true);
        if (document != null) {
            document.attach(node, true);
        }
    }

    public void revertGlobalSettingsIfRemoved() {

        //------------------------------------------------------------------------
        // Revert global settings to default
        //------------------------------------------------------------------------

        final Flags4[] EMPTY_FLAG4 = AppContext3.getFlags();

        // True asks for base-context defaults as well; the default item, and the local root while
        // it has a value, are always at the front of the list.
        final Item2[] allItems = getAllComboItems(true);

        boolean isInGlobalList = false;
        // Compared with equals, not identity; when getFlags returns null the loop runs to the end,
        // which gives the same answer.
        for (final Item2 anAllItems : allItems) {
            if (globalRoot.equals(anAllItems)) {
                isInGlobalList = true;
                if (EMPTY_FLAG4 != null) {
                    break;
                }
            }
        }

        // The applied settings are no longer among the offered items, so the defaults are applied
        // in their place.
        if (!isInGlobalList) {
            applyGlobalSettings(null); // Note that 'null' reverts to original global settings
        }
    }

    /** The calibration an import takes when none is chosen: the program's original global settings. */
    public Item2 getDefaultCalibration() {
        return AppContext5.getInstance().getDefaultComboItem();
    }

    public static Item2[] getAllComboItems(final boolean includeBaseCtxDefaults) {

        final List contextItems =
                AppContext5.getInstance().getComboItems(includeBaseCtxDefaults);

        // Context items form the tail of the array, after the fixed leading slots.
        final int count = contextItems.size();

        final Session session = getInstance();
        final boolean includeLocal =  session
                .getLocalRoot().getValue() != null;

        // offset counts the leading slots: one for the default item plus one for the local root
        // when its value is set. Example: three context items with a local value give offset 2 and
        // the array default, localRoot, c0, c1, c2.
        int offset = 1 + (includeLocal ? 1 : 0);

        final Item2[] allItems = new Item2[count + offset];
        // Slot 0 holds the default item even when it is null.
        allItems[0] = AppContext5.getInstance().getDefaultComboItem();

        if (includeLocal) {
            allItems[1] = session.getLocalRoot();
        }

        for (int inx = 0; inx < contextItems.size(); ++inx) {
            allItems[inx + offset] = (Item2) contextItems.get(inx);
        }

        return allItems;
    }

    public synchronized Node7 getSelectedNode() {
        return selectedNode;
    }

    public static Node7 getCurrentSelectedNode() {
        return getInstance().getSelectedNode();
    }

    /** The element the tools work on now (as {@link #getCurrentSelection()}). */
    public static Archive getCurrentArchive() {
        return getCurrentSelection();
    }

    /** Whether the document worked in can't be changed. */
    public boolean isReadOnly() {
        // False when no document is active.
        final Document3 document = getCurrentActiveDocument();
        return document != null && document.isReadOnly();
    }

    public static Archive getCurrentSelection() {
        final Node7 node = getCurrentSelectedNode();
        // A selected node wins over the active document; null when neither is set.
        return (node != null) ? node : getCurrentActiveDocument();
    }

    /** The document of the current selection: the one holding the selected item, else the active document. */
    public static Document3 getCurrentDocument() {
        final Node7 node = getCurrentSelectedNode();
        // A selected node without a parent falls back to the active document.
        return (node != null && node.getParent() != null) ? node.getParent() : getCurrentActiveDocument();
    }

    public static void refreshSelectedNode() {
        final Node7 node = getCurrentSelectedNode();
        if (node != null) {
            node.refresh(false, true);
        }
    }

    private boolean isSelectedArchive(final Archive archive) {
        // Identity comparisons: an equal but different object is not selected, and an archive that
        // is neither a Node7 nor a Document3 never is.
        if (archive instanceof Node7) {
            return selectedNode != null && selectedNode == archive;
        } else
            return archive instanceof Document3 && activeDocument != null && activeDocument == archive;
    }

    public static boolean isSelected(final Archive archive) {
        final Session session = getInstance();
        return session != null && session.isSelectedArchive(archive);
    }

    private boolean isHoveredArchive(final Archive archive) {
        if (archive instanceof Node7) {
            // Identity comparisons; null matches neither type, so it is never hovered, even while
            // nothing is hovered.
            return hoveredNode == archive;
        } else
            return archive instanceof Document3 && hoveredDocument == archive;
    }

    public static boolean isHovered(final Archive archive) {
        final Session session = getInstance();
        return session != null && session.isHoveredArchive(archive);
    }

    public Node7 getHoveredNode() {
        if (hoveredNode == null) {
            return null;
        }
        Node7 temp = null;
        synchronized (hoveredNode) {
            temp = hoveredNode;
        }
        return temp;
    }

    public Hit getHit() {
        return hit;
    }

    /** The item list that picks read from (MapPanel keeps it while it picks a point). */
    public ItemList2 getSourceList() {
        return sourceList;
    }

    public void setSourceList(final ItemList2 list) {
        sourceList = list;
    }

    /** Hands the next click hit to {@code collector}, then {@code target} to {@code whenDone} (MapPanel's point pick). */
    public void pick(final Consumer<Hit> collector, @Nullable final Object target, final Function<Object, Outcome> whenDone) {
        // A one-element array lets the observer refer to itself and unregister on the first Hit;
        // java.util.Observable notifies from a snapshot of its observers, so removal during
        // notification is allowed.
        final Observer[] once = new Observer[1];
        once[0] = (observable, value) -> {
            // Non-Hit notifications, such as the null a slot sends when its hit is cleared, are
            // ignored and the observer stays registered.
            if (value instanceof Hit) {
                removeHitObserver(EventType4.MOUSE_CLICK, once[0]);
                collector.accept((Hit) value);
                // The Outcome returned by whenDone is discarded.
                whenDone.apply(target);
            }
        };
        addHitObserver(EventType4.MOUSE_CLICK, once[0]);
    }

    public Optional<Hit> getLastHit() {
        return Optional.ofNullable(lastHit);
    }

    @Deprecated
    public void setHit(final CaptureSource source, final Hit hit, final EventType4 set) {

        final Flags4[] EMPTY_FLAG4 = AppContext3.getFlags();

        // The stored Hit is a new object built from the incoming one and the event type, owned by
        // source; a null hit clears the slot.
        Hit payload = null;
        if (hit != null) {
            payload = new Hit(hit, set);
            payload.owner = source;
            // For a pixel-select hit from a window capture source the payload is copied over; when
            // getFlags returns null the hit is dropped and the slot is cleared instead.
            if (source instanceof WindowCaptureSource && hit.getPayload() == Payload.PIXEL_SELECT) {
                payload.setPayload(hit.getSource(), hit.getPayload());
                if (EMPTY_FLAG4 == null) {
                    payload = null;
                }
            }
        }
        // A hover hit goes to lastHit and the hover slot; when getFlags returns null it falls
        // through to the click case, which stores it as the click hit and clears the hover again.
        // Other event types change nothing.
        switch (set) {
            case MOUSE_HOVER:
                lastHit = payload;
                slots[SLOT_PRIMARY].setHit(lastHit);
                if (EMPTY_FLAG4 != null) {
                    return;
                }
            case MOUSE_CLICK:
                setClickHit(payload);
                break;
        }
    }

    private void setClickHit(final Hit payload) {
        // Storing a click clears the hover hit, so hover observers are told null if a hover hit
        // was set.
        hit = payload;
        slots[SLOT_SECONDARY].setHit(hit);
        lastHit = null;
        slots[SLOT_PRIMARY].setHit(null);
    }

    public boolean hasHit(final EventType4 slot) {
        // MOUSE_ANY is true if either slot holds a hit; any other type gives false.
        switch (slot) {
            case MOUSE_ANY:
                return slots[SLOT_SECONDARY].hasHit() || slots[SLOT_PRIMARY].hasHit();
            case MOUSE_CLICK:
                return slots[SLOT_SECONDARY].hasHit();
            case MOUSE_HOVER:
                return slots[SLOT_PRIMARY].hasHit();
        }
        return false;
    }

    public void addHitObserver(final EventType4 slot, final Observer observer) {

        final Flags4[] FINGER_PRINT = AppContext3.getFlags();

        switch (slot) {
            case MOUSE_CLICK:
            case MOUSE_HOVER:
                // The slot index is the constant's ordinal, so the enum order of these two
                // constants decides which slot gets the observer; removeHitObserver names the
                // slots directly, hover as SLOT_PRIMARY and click as SLOT_SECONDARY.
                slots[slot.ordinal()].addObserver(observer);
                // When getFlags returns null, the observer also falls through to MOUSE_ANY and is
                // added to both slots; Observable ignores an observer it already holds.
                if (FINGER_PRINT != null) {
                    return;
                }
            case MOUSE_ANY:
                slots[SLOT_PRIMARY].addObserver(observer);
                slots[SLOT_SECONDARY].addObserver(observer);
                break;
        }
    }

    public void removeHitObserver(final EventType4 slot, final Observer observer) {

        final Flags4[] FINGER_PRINT = AppContext3.getFlags();

        // Hover removes from the primary slot and click from the secondary; when getFlags returns
        // null each case falls through and the observer leaves both slots. Removing one that is
        // not registered does nothing.
        switch (slot) {
            case MOUSE_HOVER:
                slots[SLOT_PRIMARY].deleteObserver(observer);
                if (FINGER_PRINT != null) {
                    return;
                }
            case MOUSE_CLICK:
                slots[SLOT_SECONDARY].deleteObserver(observer);
                if (FINGER_PRINT != null) {
                    return;
                }
            case MOUSE_ANY:
                slots[SLOT_PRIMARY].deleteObserver(observer);
                slots[SLOT_SECONDARY].deleteObserver(observer);
                break;
        }
    }

    public synchronized Document3 getActiveDocument() {
        return activeDocument;
    }

    /**
     * Called by applySelection after the selection changed; the set holds the container of the
     * selected node and the parent of the active document, each only when it is a Document3, and
     * the active document itself is not added here.
     */
    private synchronized void updateDocuments() {

        getDocuments().clear();

        if (selectedNode != null) {
            Archive parent = selectedNode.getContainer();
            if (parent instanceof Document3) {
                getDocuments().add((Document3) parent);
            }
        }

        if (activeDocument != null) {
            Archive parent = activeDocument.getParent();
            if (parent instanceof Document3) {
                getDocuments().add((Document3) parent);
            }
        }

        // The hovered document is recomputed the same way setHoveredNode does it.
        Archive parent = hoveredNode != null ? hoveredNode.getParent() : null;
        hoveredDocument = parent instanceof Document3 ? (Document3) parent : null;

    }

    public synchronized void forgetNode(final Node7 node) {
        if (node == null) {
            return;
        }
        // The hover is cleared without telling listeners.
        if (hoveredNode == node) {
            hoveredNode = null;
        }
        if (selectedNode == node) {
            // Selection moves to no node, keeping the active document; onDeselected is still
            // called and the document set rebuilt, but listeners are not told because
            // isToCallObserver is false.
            applySelection(null, activeDocument, false);
        }
    }

    /** Follows a node just made (a wrapped copy): it becomes the selected node, with its document (cf. forgetNode). */
    public synchronized void track(final Node7 node) {
        if (node == null) {
            return;
        }
        // Selects the node together with its own document and tells listeners.
        applySelection(node, node.getDocument(), true);
    }

    public synchronized void refreshGlobalSettings(final Item2 item) {
        // Only an item equal to the current root is copied back into it, so edits to other items
        // leave the applied settings alone.
        if (globalRoot.equals(item)) {
            globalRoot.copyFrom(item);
        }
    }

    public synchronized void setSelection(final Node7 node, final Document3 document, final boolean isToCallObserver) {
        applySelection(node, document, isToCallObserver);
    }

    /** Selects the item or document (the tree and table panels' name for {@link #selectArchive}). */
    public synchronized void select(final Archive archive) {
        selectArchive(archive);
    }

    public synchronized void selectArchive(final Archive archive) {

        // Ends any multi-selection first, telling listeners its members were removed.
        clearSelectionGroup();

        // An archive counts either as a node or as a document, so selecting a node clears the
        // active document and selecting a document clears the node.
        final Node7 nodeToSet = archive instanceof Node7 ? (Node7) archive : null;
        final Document3 documentToSet = archive instanceof Document3 ? (Document3) archive : null;

        // An archive that is neither, null included, clears the provider and the whole selection;
        // the setSelection call after it then passes the same nulls and changes nothing.
        if (nodeToSet == null && documentToSet == null) {
            setProvider((LocalizableTarget) null);
            setSelection((Node7) null, (Document3) null, true);
        }

        setSelection(nodeToSet, documentToSet, true);
    }

    public synchronized void deselect(final Object object) {
        final Node7 selectableNode = object instanceof Node7 ? (Node7) object : null;
        final Document3 selectableDocument = object instanceof Document3 ? (Document3) object : null;
        // Anything other than a node or document, null included, is ignored.
        if (selectableNode == null && selectableDocument == null) {
            return;
        }
        deselect(selectableNode, selectableDocument, true);
    }

    public synchronized void deselect(final Node7 selectableNode, final Document3 selectableDocument, final boolean isToCallObserver) {
        // Each part is cleared only if it is the one passed, by identity, and the other stays.
        // Example: with node A and document D selected, deselect(A, X, true) clears A and keeps D,
        // and deselect(null, D, true) clears D and keeps A.
        final boolean nodeSelected = selectedNode == selectableNode;
        final boolean documentSelected = activeDocument == selectableDocument;
        applySelection(nodeSelected ? null : selectedNode, documentSelected ? null : activeDocument, isToCallObserver);
    }

    public synchronized void deselect(final List<Node7> nodesToSelect, final List<Document3> documentsToSelect, final boolean isToCallObserver) {

        boolean nodesSelected = false;
        if (CollectionUtil.isEmpty(nodesToSelect)) {
            for (final Node7 node : nodesToSelect) {
                if (selectedNode == node) {
                    nodesSelected = true;
                }
            }
        }

        boolean documentsSelected = false;
        if (CollectionUtil.isEmpty(documentsToSelect)) {
            for (final Document3 document : documentsToSelect) {
                if (activeDocument == document) {
                    documentsSelected = true;
                }
            }
        }

        // Parts that are not cleared are passed back unchanged, so applySelection only acts when
        // something was removed.
        applySelection(nodesSelected ? null : selectedNode, documentsSelected ? null : activeDocument, isToCallObserver);
    }

    public synchronized void deselectAll() {
        // A null campaign matches everything, so the selected node and the active document are
        // both cleared.
        deselectCampaign((Campaign) null);
    }

    public synchronized void deselectCampaign(final Campaign associatedCampaign) {
        // With a campaign given, only a node or document of that campaign is passed on to
        // deselect; one from another campaign becomes null there, which keeps the current
        // selection as it is.
        final boolean isSelectedNodeApplicable = selectedNode != null &&
                (associatedCampaign == null || selectedNode.getCampaign() == associatedCampaign);
        final Node7 nodeToSet = isSelectedNodeApplicable ? selectedNode : null;
        final boolean isActiveDocumentApplicable = activeDocument != null &&
                (associatedCampaign == null || activeDocument.getCampaign() == associatedCampaign);
        final Document3 documentToSet = isActiveDocumentApplicable ? activeDocument : null;
        // Drops the campaign page target when it is the campaign being deselected.
        if (campaign == associatedCampaign) {
            campaign = null;
        }
        deselect(nodeToSet, documentToSet, true);
    }

    /**
     * The one place the node and document selection change. Each part that differs is swapped,
     * calling onDeselected and onSelected on nodes only, and the removed and added items are
     * recorded; if neither differs it returns before any event. Example: from node A and document
     * D, applySelection(B, D, true) calls A.onDeselected and B.onSelected and fires removed A,
     * added B, nodes {B} and documents D plus the rebuilt document set.
     */
    private synchronized void applySelection(final Node7 next, final Document3 second, final boolean isToCallObserver) {

        final List<Node7> deselectedArchives = new ArrayList<>();
        final List<Node7> selectedArchives = new ArrayList<>();
        final List<Document3> deselectedDocuments = new ArrayList<>();
        final List<Document3> selectedDocuments = new ArrayList<>();
        boolean updateRequired = false;
        if (selectedNode != next) {
            if (selectedNode != null) {
                selectedNode.onDeselected();
                deselectedArchives.add(selectedNode);
            }
            selectedNode = next;
            if (selectedNode != null) {
                selectedNode.onSelected();
                selectedArchives.add(selectedNode);
            }
            updateRequired = true;
        }
        if (activeDocument != second) {
            if (activeDocument != null) {
                deselectedDocuments.add(activeDocument);
            }
            activeDocument = second;
            if (activeDocument != null) {
                selectedDocuments.add(activeDocument);
            }
            updateRequired = true;
        }
        if (!updateRequired) {
            return;
        }
        // The derived document set has to be rebuilt before the event below, which reports it.
        updateDocuments();
        // With isToCallObserver false only the node callbacks and the document rebuild happen: no
        // event, no action and no panel refresh.
        if (isToCallObserver) {
            Set<Node7> nodesToSet2 = null;
            if (selectedNode != null) {
                if (nodesToSet2 == null) {
                    nodesToSet2 = new HashSet<>();
                }
                nodesToSet2.add(selectedNode);
            }
            Set<Document3> documentsToSet2 = null;
            if (activeDocument != null) {
                if (documentsToSet2 == null) {
                    documentsToSet2 = new HashSet<>();
                }
                documentsToSet2.add(activeDocument);
            }
            // The derived documents join the reported document selection; the set skips any
            // already present.
            if (hasDocuments()) {
                // Retrieve and add all selected documents
                if (documentsToSet2 == null) {
                    documentsToSet2 = new HashSet<>();
                }
                for (final Document3 d : documents) {
                    if (!documentsToSet2.contains(d)) {
                        documentsToSet2.add(d);
                    }
                }
            }
            fireSelectionChanged(deselectedArchives, selectedArchives, nodesToSet2, deselectedDocuments, selectedDocuments, documentsToSet2);
            final Node7 activeNode = getSelectedNode();
            if (activeNode != null) {
                // The selected node, new or unchanged, is offered to the running toolbar action.
                applyAction((Entity) activeNode);
            }
            if (panel != null) {
                // Runs later on the Swing event thread and shows whatever getCurrentTarget returns
                // then, not at this moment.
                SwingUtilities.invokeLater(() -> showPage(getCurrentTarget()));
            }
            final AppContext3 context3 = AppContext3.getInstance();
            if (context3 != null) {
                // Other parts of the program are told through the registry as well as through the
                // listeners.
                context3.dispatch(ActionType.PROPAGATE_ITEM_SELECTION_CHANGE, null);
            }
        }
    }

    private synchronized void setHoveredNode(@Nullable final Node7 next, final boolean isToCallObserver) {

        final Flags4[] FINGER_PRINT = AppContext3.getFlags();

        // No change means no logging and no event.
        if (hoveredNode == next) {
            return;
        }
        // Debug-only logging of the incoming node before the change: its source label when it is a
        // LegacyOwner, else its name.
        logPrevious:
        if (CaptureSource.debug) {
            Log.logger.debug(strings[13]);
            if (next != null) {
                if (next instanceof LegacyOwner) {
                    Log.logger.debug(strings[8] + ((LegacyOwner) next).getSource().getLabel());
                    if (FINGER_PRINT != null) {
                        break logPrevious;
                    }
                }
                Log.logger.debug(strings[1] + next.getName());
                if (FINGER_PRINT == null) {
                    Log.logger.debug(strings[3]);
                }
            } else {
                Log.logger.debug(strings[3]);
            }
        }
        // The previous node is kept for the event, which carries both the old and the new node.
        final Node7 previousHoveredNode = hoveredNode;
        hoveredNode = next;
        final Archive parent = hoveredNode != null ? hoveredNode.getParent() : null;
        hoveredDocument = parent instanceof Document3 ? (Document3) parent : null;
        if (isToCallObserver) {
            fireHoverChanged(previousHoveredNode, hoveredNode);
        }
        // Debug-only logging after the change, in the same form.
        if (CaptureSource.debug) {
            Log.logger.debug(strings[6]);
            if (hoveredNode != null) {
                if (hoveredNode instanceof LegacyOwner) {
                    Log.logger.debug(strings[10] + ((LegacyOwner) hoveredNode).getSource().getLabel());
                    if (FINGER_PRINT != null) {
                        return;
                    }
                }
                Log.logger.debug(strings[0] + hoveredNode.getName());
                if (FINGER_PRINT != null) {
                    return;
                }
            }
            Log.logger.debug(strings[11]);
        }
    }

    public synchronized void setHovered(final Object object) {
        // Non-node objects are ignored, so a hovered document leaves the hovered node as it is;
        // null clears the hover and tells listeners.
        if (object != null && !(object instanceof Node7)) {
            return;
        }
        final Node7 selectableNode = (Node7) object;
        setHoveredNode(selectableNode, true);
    }

    /**
     * Reports the whole current selection, from the group's members when a group exists and from
     * the single node and document otherwise, with the nodes added and removed; isLight picks the
     * light event kind, and the invoker listener is left out so the part that made the selection
     * is not told of it.
     */
    private void fireMultiSelection(final Set<Node7> selectedNodes, final Set<Node7> deselectedNodes, final boolean isLight, final Object invoker) {

        final Flags4[] EMPTY_FLAG4 = AppContext3.getFlags();

        // No event object is built while nobody listens.
        if (listeners.isEmpty()) {
            return;
        }

        final Set<Node7> nodeSet = new HashSet<>();
        final Set<Document3> documentSet = new HashSet<>();
        if (selectionGroup != null) {
            final List<Archive> list = selectionGroup.getSelection();
            if (!CollectionUtil.isEmpty(list)) {
                for (final Archive archive : list) {
                    if (archive instanceof Node7) {
                        nodeSet.add((Node7) archive);
                        if (EMPTY_FLAG4 != null) {
                            continue;
                        }
                    }
                    if (archive instanceof Document3) {
                        documentSet.add((Document3) archive);
                    }
                }
            }
        } else {
            if (activeDocument != null) {
                documentSet.add(activeDocument);
            }
            if (selectedNode != null) {
                nodeSet.add(selectedNode);
            }
        }

        final ChangeEvent4 event = new ChangeEvent4(isLight ? ChangeType2.MULTI_SELECTION_LIGHT : ChangeType2.MULTI_SELECTION);
        event.setSelectedDocuments(documentSet);
        event.setSelectedNodes(nodeSet);
        event.setAddedNodes(new ArrayList<>(selectedNodes));
        event.setRemovedNodes(new ArrayList<>(deselectedNodes));
        for (final ContextListener2 selectionListener : listeners.stream().filter(it -> it != invoker).toList()) {
            selectionListener.contextChanged(event);
        }
    }

    private void fireSelectionChanged(final List<Node7> deselectedArchives, final List<Node7> selectedArchives, final Set<Node7> remainingArchiveSelection,
                     final List<Document3> deselectedDocuments, final List<Document3> selectedDocuments,
                     final Set<Document3> remainingDocumentSelection) {

        // The two remaining sets may be null when nothing of that kind is selected.
        if (listeners.isEmpty()) {
            return;
        }

        final ChangeEvent4 event = new ChangeEvent4(ChangeType2.SELECTION_CHANGED);
        event.setRemovedNodes(deselectedArchives);
        event.setAddedNodes(selectedArchives);
        event.setSelectedNodes(remainingArchiveSelection);
        event.setRemovedDocuments(deselectedDocuments);
        event.setAddedDocuments(selectedDocuments);
        event.setSelectedDocuments(remainingDocumentSelection);
        for (final ContextListener2 selectionListener : listeners) {
            selectionListener.contextChanged(event);
        }
    }

    private void fireHoverChanged(final Node7 prev, final Node7 next) {

        // The event carries both the old and the new node, either of which may be null.
        if (listeners.isEmpty()) {
            return;
        }
        final ChangeEvent4 event = new ChangeEvent4(ChangeType2.HOVER_CHANGED);
        event.setPreviousNode(prev);
        event.setNode(next);
        for (final ContextListener2 selectionListener : listeners) {
            selectionListener.contextChanged(event);
        }
    }

    @Override
    public void onItemEvent(final ContextHolder holder) {

        final Flags4[] EMPTY_FLAG4 = AppContext3.getFlags();

        // The cases form a chain: when getFlags returns non-null each one returns after its own
        // work, and when it returns null control falls through into every later case down to
        // CREATE_MODE_TERMINATED.
        switch (holder.getKind()) {
            case STRUCTURE_MODIFIED:
            case ITEM_GROUP_MODIFIED:
            case SRC_LOCATOR_NAME_MODIFIED:
            case HYPERLINK_MODIFIED:
            case SITE_STRUCTURE_NODE_PATH_MODIFIED:
            case TRANSPARENCY_MODIFIED:
            case COMMENTS_MODIFIED:
            case DATE_LAST_MODIFIED:
            case ATTACHED_FILE_MODIFIED:
            case VERTEX_INSERTED:
            case VERTEX_REMOVED:
            case DISPLAY_OVERLAY_NAME_MODIFIED:
            case DISPLAY_OVERLAY_COMMENTS_MODIFIED:
            case DRAWN_ON_3D_MODIFIED:
            case DRAWN_ON_POV_MODIFIED:
            case DRAWN_ON_TOP_VIEW_MODIFIED:
            case NAME_MODIFIED:
            case METADATA_SET_MODIFIED:
            case DISPLAY_DISTANCE_THRESHOLD_MODIFIED:
            case SPECIFIC_DATA_MODIFIED:
            case MATRIX_MODIFIED:
                // Content and appearance changes refresh the panel for the changed handle.
                if (panel != null) {
                    panel.refreshForHandle(holder);
                    if (EMPTY_FLAG4 != null) {
                        return;
                    }
                }

            case SELECTED_VERTEX_INDEX_MODIFIED:
                // Without a panel this case returns before the deselection below.
                if (panel == null) {
                    return;
                }
                panel.forceRefresh();
                if (EMPTY_FLAG4 != null) {
                    return;
                }

            case ITEM_DELETED:
                // A deleted item leaves the selection if it is the selected node or the active
                // document.
                deselect((Object) holder.getArchive());
                if (EMPTY_FLAG4 != null) {
                    return;
                }

            case CREATE_MODE_TERMINATED:
                // The value has to be a non-null Boolean: true marks a silent end, after which the
                // created archive is deselected; otherwise it is selected, and when getFlags
                // returns null the next line deselects it again.
                final boolean isSilentTerminated = (Boolean) holder.getValue();
                if (!isSilentTerminated) {
                    selectArchive(holder.getArchive());
                    if (EMPTY_FLAG4 != null) {
                        return;
                    }
                }
                deselect((Object) holder.getArchive());
                break;
        }
    }

    @Override
    public void onGroupEvent(final EventWrapper2 event) {

        final Flags4[] EMPTY_FLAG4 = AppContext3.getFlags();

        try {
            // Same chain as onItemEvent: each case returns after its work when getFlags is
            // non-null and falls through when it is null.
            switch (event.getKind()) {
                case GROUP_ADDED:
                case GROUP_ACTIVE_MODIFIED:
                case GROUP_COLOR_MODIFIED:
                case GROUPS_MODIFIED:
                case GROUP_DRAWN_MODIFIED:
                case GROUP_MODIFIED:
                case GROUP_MODIFIED_LIGHT:
                case STRUCTURE_MODIFIED:
                    // Without a panel the group changes are ignored entirely.
                    if (panel != null) {
                        panel.refreshForValue(event);
                        if (EMPTY_FLAG4 != null) {
                            return;
                        }
                    } else {
                        return;
                    }

                case GROUP_REMOVED:
                    // The document of the removed group's element, if any, is deselected when it
                    // is the active document.
                    final Document3 document = event.getElement() != null ? event.getElement().getDocument() : null;
                    deselect((Object) document);
                    if (EMPTY_FLAG4 != null) {
                        return;
                    }

                case GROUPS_REMOVED:
                    // Removed nodes and documents go to the list form of deselect.
                    deselect(event.getRemovedNodes(), event.getRemovedDocuments(), true);
                    break;
            }
        } catch (final Exception e) {
            // An exception from any case is logged and swallowed, so the caller never sees it.
            Log.logger.error(strings[7]);
            Log.logger.error(Log.describe(e));
        }
    }

    public void refreshPanelLater() {
        if (panel != null) {
            // The refresh runs later on the Swing event thread.
            SwingUtilities.invokeLater(() -> panel.forceRefresh());
        }
    }

    /** Records a change of the item made outside an edit: its modified date, and its document then needs saving. */
    public void markModified(Node7 node) {
        if (node != null) {
            // Stamps the current time, with true passed through as the second argument.
            node.setModified(new java.util.Date(), true);
        }
    }

    public void markPanelDirty() {
        if (panel != null) {
            panel.markDirty();
        }
    }

    /**
     * Scene update and attribute callbacks need no action; only node removal matters here.
     */
    @Override
    public void sceneUpdateStarted(final UpdateEvent event) {
    }

    @Override
    public void sceneUpdateFinished(final UpdateEvent event) {
    }

    @Override
    public void attributeAdded(final AttributeEvent event) {
    }

    @Override
    public void nodeRemoved(final NodeEvent event) {

        // Only the removal of a whole campaign matters.
        if (!(event.getNode() instanceof Campaign)) {
            return;
        }

        final Campaign campaignToUnlink = (Campaign) event.getNode();
        final Campaign defaultCampaign = AppContext5.getInstance().getDefault(Campaign.class);
        // Selection and campaign target that belong to the removed campaign go first.
        deselectCampaign(campaignToUnlink);
        // The static accessors read the default campaign from now on.
        if (lastCampaign == campaignToUnlink) {
            lastCampaign = defaultCampaign;
        }
        // If the filter or provider page target came from the removed campaign, the page falls
        // back to the default campaign's selected node.
        if ((filter != null &&
                AppContext5.campaignOf((Object) filter) == campaignToUnlink) ||
                (provider != null &&
                        AppContext5.campaignOf(provider) == campaignToUnlink)) {
            resetToCampaign(defaultCampaign);
        }
    }

    /**
     * Needs a non-null campaign. The filter is set directly, without clearTargets or a panel
     * refresh, and the node is selected in the campaign context only when a site view exists, the
     * node is null or belongs to the campaign, and showNode reports success.
     */
    private void resetToCampaign(final Campaign activeCampaign) {
        filter = activeCampaign.getContext().getSelectedNode();
        provider = null;
        final AppContext3 context3 = AppContext3.getInstance();
        if (context3.getSiteView() != null &&
                (filter == null || AppContext5.belongsTo(activeCampaign, filter)) &&
                context3.getSiteView().showNode(filter, null, null, true)) {
            activeCampaign.getContext().select(filter);
        }
    }

    @Override
    public void attributeChanged(final AttributeEvent event) {
    }

    @Override
    public void attributeRemoved(final AttributeEvent event) {
    }

    /**
     * Priority order: a derived document, then a selection group, then a selected node unless it
     * is a LegacyOwner, then the active document, then the page targets from filter down to
     * campaign. documents is a HashSet, so with two derived documents which one is returned is not
     * fixed.
     */
    public synchronized EvalContext getCurrentTarget() {
        if (hasDocuments()) {
            return (EvalContext) getDocuments().iterator().next();
        }
        final Node7 node = getSelectedNode();
        if (selectionGroup != null) {
            return selectionGroup;
        }
        if (node != null && !(node instanceof LegacyOwner)) {
            return node;
        }
        final Document3 record = getActiveDocument();
        if (record != null) {
            return record;
        }
        if (filter != null) {
            return filter;
        }
        if (provider != null) {
            return provider;
        }
        if (converter != null) {
            return converter;
        }
        if (appController != null) {
            return appController;
        }
        if (item4 != null) {
            return item4;
        }
        if (store != null) {
            return store;
        }
        if (placement != null) {
            return placement;
        }
        if (campaignGroup != null) {
            return campaignGroup;
        }
        if (htmlSource != null) {
            return htmlSource;
        }
        return campaign;
    }

    /**
     * Opening, closing, showing and the other view-state callbacks need no action.
     */
    @Override
    public void elementOpened(final DockableEvent event) {
    }

    @Override
    public void elementClosed(final DockableEvent event) {
    }

    @Override
    public void elementShown(final DockableEvent event) {
    }

    @Override
    public void elementHidden(final DockableEvent event) {
    }

    @Override
    public void elementFocused(final DockableEvent event) {
    }

    @Override
    public void elementLocked(final DockableEvent event) {
    }

    @Override
    public void elementUnlocked(final DockableEvent event) {
    }

    @Override
    public void elementSaved(final DockableEvent event) {
    }

    /**
     * Each element change below refreshes the panel only when the element is Configurable, passing
     * it to refreshIfCurrent.
     */
    @Override
    public void elementAdded(final DockableEvent event) {
        if (panel != null && event.getElement() instanceof Configurable) {
            panel.refreshIfCurrent(event.getElement());
        }
    }

    @Override
    public void elementRemoved(final DockableEvent event) {
        if (panel != null && event.getElement() instanceof Configurable) {
            panel.refreshIfCurrent(event.getElement());
        }
    }

    @Override
    public void elementRenamed(final DockableEvent event) {
        if (panel != null && event.getElement() instanceof Configurable) {
            panel.refreshIfCurrent(event.getElement());
        }
    }

    @Override
    public void elementChanged(final DockableEvent event) {
        if (panel != null && event.getElement() instanceof Configurable) {
            panel.refreshIfCurrent(event.getElement());
        }
    }

    @Override
    public void elementMoved(final DockableEvent event) {
        if (panel != null && event.getElement() instanceof Configurable) {
            panel.refreshIfCurrent(event.getElement());
        }
    }

    @Override
    public void elementEnabled(final DockableEvent event) {
        if (panel != null && event.getElement() instanceof Configurable) {
            panel.refreshIfCurrent(event.getElement());
        }
    }

    @Override
    public void elementDisabled(final DockableEvent event) {
        if (panel != null && event.getElement() instanceof Configurable) {
            panel.refreshIfCurrent(event.getElement());
        }
    }

    @Override
    public void elementReloaded(final DockableEvent event) {
        if (panel != null && event.getElement() instanceof Configurable) {
            panel.refreshIfCurrent(event.getElement());
        }
    }

    /**
     * Child changes refresh for the container instead of the child.
     */
    @Override
    public void childAdded(final DockableEvent event) {
        if (panel != null && event.getContainer() instanceof Configurable) {
            panel.refreshIfCurrent((Configurable) event.getContainer());
        }
    }

    @Override
    public void childRemoved(final DockableEvent event) {
        if (panel != null && event.getContainer() instanceof Configurable) {
            panel.refreshIfCurrent((Configurable) event.getContainer());
        }
    }

    @Override
    public void childMoved(final DockableEvent event) {
        if (panel != null && event.getContainer() instanceof Configurable) {
            panel.refreshIfCurrent((Configurable) event.getContainer());
        }
    }

    @Override
    public void childChanged(final DockableEvent event) {
        if (panel != null && event.getContainer() instanceof Configurable) {
            panel.refreshIfCurrent((Configurable) event.getContainer());
        }
    }

    public boolean startAction(@NotNull final ToolbarAction toolbarAction, @NotNull final Object targetObject, @Nullable final Function<Object, Outcome> outcome) {
        // A running action is stopped with open true before the new one takes its place.
        if (getActiveAction() != null && getActiveAction().isActive()) {
            Log.logger.warn(strings[16] + getActiveAction().getClass().getSimpleName());
            if (!stopAction(true)) {
                return false;
            }
        }
        // Stored before reload, so a failure in reload is cleaned up by stopAction, which clears
        // it again.
        this.activeAction = toolbarAction;
        try {
            getActiveAction().reload(targetObject, outcome);
            return true;
        } catch (final Exception e) {
            Log.logger.error(e.toString());
            stopAction(true);
            return false;
        }
    }

    public void startAction(final ToolbarAction toolbarAction, final Entity item) {
        // Starts with no outcome callback.
        startAction(toolbarAction, item, null);
    }

    protected void releaseFinishedAction() {
        // An action is dropped only once it reports it is at its end.
        if (getActiveAction() != null && getActiveAction().isAtEnd()) {
            activeAction = null;
        }
    }

    public boolean stopAction(final boolean open) {
        if (getActiveAction() != null) {
            // With open true, a failed tryBegin shows a message through ComponentFactory; the
            // action is then shown or hidden according to open and dropped. Returns true every
            // time, also with no action.
            if (!getActiveAction().tryBegin(open) && open) {
                ComponentFactory.createLogger(strings[15], strings[5], null);
            }
            getActiveAction().setVisible(open);
            activeAction = null;
        }
        return true;
    }

    @Override
    public void commandStateChanged(final StateEvent event) {
    }

    public boolean startPovAction() {

        final Flags4[] EMPTY_FLAG4 = AppContext3.getFlags();

        final AppContext3 context3 = AppContext3.getInstance();
        // Needs both the feature and at least one POV view; otherwise a message is shown and
        // nothing starts.
        if (!Feature2.UHDMode.isEnabled() || !context3.hasPovViews()) {
            ComponentFactory.createLogger(strings[12], strings[9], null);
            return false;
        }
        // The first capture source whose locator is ready starts an Operation; when getFlags
        // returns null the readiness check is skipped and any locator will do.
        for (final Object element : context3.getCaptureSources(Measure2.POV)) {

            final CaptureSource pov = (CaptureSource) element;
            if (pov == null && EMPTY_FLAG4 != null) {
                continue;
            }

            final Candidate candidate = pov.getLocator();
            if (candidate != null && (candidate.isReady() || EMPTY_FLAG4 == null)) {
                final Operation operation = new Operation();
                // The outcome maps the point the operation produces to SUCCESS when the candidate
                // accepts it, else FAILED; no target is passed.
                startAction(operation, null, point -> (candidate.accept(point)) ? Outcome.SUCCESS : Outcome.FAILED);
                return true;
            }
        }
        // Reached when no source had a usable locator.
        ComponentFactory.createLogger(strings[4], strings[2], null);
        return false;
    }

    public void selectArchives(final List<Archive> archives, final boolean resetSelection, final Object invoker) {
        // Clears the single node and document selection; the old group is still read below to work
        // out the difference.
        deselectAll();
        final SelectionGroup group = new DefaultSelectionGroup(archives);
        Set<Node7> previousSelection = new HashSet<>();
        if (selectionGroup != null) {
            previousSelection = new HashSet<>(selectionGroup.getLeafNodes());
        }
        // Clears the other page targets and shows the group's page.
        setSelectionGroup(group);
        final Set<Node7> before = previousSelection;
        final Set<Node7> updatedSelection = selectionGroup.getLeafNodes();
        // Leaf nodes are compared before and after. Example: before {A, B} and after {B, C} give
        // added {C} and removed {A}.
        final Set<Node7> selectedNodes = new HashSet<>(updatedSelection.stream().filter(h -> !before.contains(h)).toList());
        final Set<Node7> deselectedNodes = new HashSet<>(before.stream().filter(h -> !updatedSelection.contains(h)).toList());
        // resetSelection picks the light event kind, and the invoker is not told.
        fireMultiSelection(selectedNodes, deselectedNodes, resetSelection, invoker);
    }

    private void clearSelectionGroup() {
        // Listeners hear that all former members were removed and none added; the invoker is null,
        // so no listener is left out.
        if (selectionGroup != null) {
            final HashSet<Node7> updatedSelection = new HashSet<>();
            final Set<Node7> before = new HashSet<>(selectionGroup.getLeafNodes());
            selectionGroup = null;
            fireMultiSelection(updatedSelection, before, false, null);
        }
    }

    public void selectTreeElement(@NotNull final TreeElement element) {

        clearSelectionGroup();

        final Flags4[] EMPTY_FLAG4 = AppContext3.getFlags();

        final AppContext3 context3 = AppContext3.getInstance();

        // A tag tree wrapper stands for its node, which is then handled like any other source.
        final Object source = element instanceof TagTreeWrapper ?
                ((TagTreeWrapper) element).getNode() :
                element;

        // When getFlags returns non-null each matching branch below returns after handling the
        // source; when it returns null the later type checks also run and the method ends with
        // deselectAll.
        if (source instanceof Node7) {
            selectArchive((Node7) source);
            if (EMPTY_FLAG4 != null) {
                return;
            }
        }

        if (source instanceof ElementBuilder) {
            final ElementBuilder docHandle = (ElementBuilder) source;
            final Document3 document = docHandle.getDocument();
            if (document != null) {
                // A document already among the derived documents is left as it is, and the
                // provider is not changed.
                if (containsDocument(document)) {
                    return;
                }
                selectArchive(((ElementBuilder)  source).getDocument());
                if (EMPTY_FLAG4 != null) {
                    return;
                }
            }
            // The builder's target becomes the provider, which also selects its archive.
            setProvider(docHandle.getTarget());
            if (EMPTY_FLAG4 != null) {
                return;
            }
        }

        if (source instanceof ItemList2) {
            showFilter((ItemList2) source, true, false);
            if (EMPTY_FLAG4 != null) {
                return;
            }
        }

        if (source instanceof LocalizableTarget) {
            // The provider is also selected in its own context.
            setProvider((LocalizableTarget) source);
            ((LocalizableTarget) source).getContext().select((AbstractNode) source);
            if (EMPTY_FLAG4 != null) {
                return;
            }
        }

        if (source instanceof ConverterBase) {
            setConverter((ConverterBase) source);
            ((ConverterBase) source).getCampaign().getContext().select(
				(ConverterBase) source);
            if (EMPTY_FLAG4 != null) {
                return;
            }
        }

        if (source instanceof AppController2) {
            setAppController((AppController2) source);
            ((AppController2) source).getCampaign().getContext().select((AppController2) source);
            if (EMPTY_FLAG4 != null) {
                return;
            }
        }

        if (source instanceof Store) {
            setStore((Store) source);
            ((Store) source).getCampaign().getContext().select((Store) source);
            if (EMPTY_FLAG4 != null) {
                return;
            }
        }

        if (source instanceof Item4) {
            setItem4((Item4) source);
            // Without a campaign context the item stays the page target but nothing is selected in
            // the tree.
            final Context3 sourceContext = ((Item4) source).getCampaign() != null ?
                    ((Item4) source).getCampaign().getContext() : null;
            if (sourceContext == null) {
                return;
            }
            sourceContext.select((Item4) source);
            if (EMPTY_FLAG4 != null) {
                return;
            }
        }

        if (source instanceof HtmlSource) {
            setHtmlSource((HtmlSource) source);
            // The HTML is sent to the site-level view only when a site view exists.
            if (context3 == null || context3.getSiteView() == null) {
                return;
            }
            final ExportRequest request = new ExportRequest(context3.getSiteView(), null, null, false, null, null);
            request.html = ((HtmlSource) source).getHtml();
            context3.dispatch(ActionType.APPLY_EXTERNAL_HTML_IN_SITE_LEVEL_VIEW_PANEL, request);
            if (EMPTY_FLAG4 != null) {
                return;
            }
        }

        if (source instanceof CampaignGroup) {
            setCampaignGroup((CampaignGroup) source);
            // Only a LevelGroup goes on: what getFirstCampaign returns is shown in the site view
            // with tags mode on, without becoming the filter; other groups just become the page
            // target.
            if (!(source instanceof LevelGroup)) {
                return;
            }
            showFilter(((LevelGroup) source).getFirstCampaign(), false, true);
            if (EMPTY_FLAG4 != null) {
                return;
            }
        }

        if (source instanceof Placement) {
            // A placement shows its filter and makes it the page target.
            showFilter(((Placement) source).getFilter(), true, false);
            if (EMPTY_FLAG4 != null) {
                return;
            }
        }

        if (source instanceof ProjectSettings) {
            // Project settings make their campaign the page target.
            setCampaign(((ProjectSettings) source).getCampaign());
            if (EMPTY_FLAG4 != null) {
                return;
            }
        }

        if (source instanceof Campaign) {
            setCampaign((Campaign) source);
            if (EMPTY_FLAG4 != null) {
                return;
            }
        }
        // Reached for sources no branch matched, and after any branch when getFlags returns null;
        // clears the node and document selection.
        deselectAll();
    }

    /**
     * ownFilter makes target the filter page target and, if the site view shows it, selects it in
     * its context; ownTags is the tags mode the view is switched to. Without a site view only the
     * filter is set.
     */
    private void showFilter(final ItemList2 target, final boolean ownFilter, final boolean ownTags) {
        final AppContext3 context = AppContext3.getInstance();
        if (ownFilter) {
            setFilter(target);
        }
        if (context == null || context.getSiteView() == null) {
            return;
        }

        final boolean oldTagsFlag = context.isTagsMode();

        context.setTagsMode(ownTags, false);

        if (context.getSiteView().showNode(target, null, null, false) && ownFilter && target != null) {
            target.getContext().select(target);
        }
        // The view panel is redrawn only when tags mode really changed, for example from false to
        // true.
        if (oldTagsFlag != ownTags) {
            if (context.getSiteView().getViewPanel() != null) {
                context.getSiteView().getViewPanel().updateView();
            }
        }
    }

    public void startActiveDocumentAction() {
        // The active document may be null here.
        startAction(new ActiveDocumentAction(), getActiveDocument());
    }

    public boolean isInSelectionGroup(@NotNull final Archive archive) {
        if (selectionGroup != null) {
            // False while there is no group.
            return selectionGroup.containsNode(archive);
        }
        return false;
    }

    public boolean hasSelectionGroup() {
        if (selectionGroup != null) {
            return true;
        }
        return false;
    }

    public List<Archive> getSelectionGroupArchives() {
        if (selectionGroup != null) {
            // The group's own list; a new empty list while there is no group.
            return selectionGroup.getSelection();
        }
        return new ArrayList<>();
    }

    /** The settings item the session applies now (its global root), as the item lists show and set it. */
    public static CurrentItem getSelection() {
        // Each call makes a new view object over the singleton.
        return new CurrentItem(getInstance());
    }

    /** The session's current settings item: the global root, which an item list's chosen item is applied to. */
    public static final class CurrentItem {
        private final Session session;

        CurrentItem(final Session session) {
            this.session = session;
        }

        /** The node that holds the settings applied now. */
        public ItemNode getNode() {
            return session.getGlobalRoot();
        }

        /** @return the name of the node that holds the settings applied now, "" while there is none */
        public String getName() {
            final ItemNode node = getNode();
            // Empty when the root node is null.
            return node != null ? node.getName() : "";
        }

        /** Makes the item the current one: its settings are applied (see {@link Session#applyGlobalSettings}). */
        public void setItem(final Item2 item) {
            session.applyGlobalSettings(item);
        }
    }

    /** Makes the one session on first use. */
    static final class Holder {
        /**
         * Built when Holder is first used, which only getInstance does.
         */
        static final Session instance = new Session(null);
    }

    /** One kind of hit (hovered, clicked): the last hit of that kind and the observers told when it changes. */
    static final class Slot extends java.util.Observable {
        private final Session session;
        private Hit hit;

        Slot(final Session session) {
            this.session = session;
        }

        /**
         * Observers are told only when the hit object changes by identity, a cleared hit sending
         * null; setChanged is needed first because java.util.Observable notifies only after it.
         */
        void setHit(final Hit hit) {
            if (this.hit != hit) {
                this.hit = hit;
                setChanged();
                notifyObservers(hit);
            }
        }

        boolean hasHit() {
            return hit != null;
        }
    }
}
