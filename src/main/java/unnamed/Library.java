package unnamed;

import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

/**
 * The library of a campaign: a root document with one folder document per item kind (subscriptions, validation
 * process, imported files, ...) that read documents are filed into.
 */
public class Library {

	/**
	 * The library created last; it is used while the session has no campaign library.
	 */
	private static Library instance;

	private final AppContext3 context;
	private final Campaign campaign;
	private final Document3 root;
	private final Map<ItemKind, Document3> folders = new EnumMap<>(ItemKind.class);
	private Document3 defaultDocument;
	private Document3 selected;
	/** The flags set on the library's items (UpdateFlagsTask). */
	final FlagStore flagStore = new FlagStore();

	public Library(AppContext3 context, Campaign campaign) {
		this.context = context;
		this.campaign = campaign;
		this.root = createDocument("");
		this.root.setCampaign(campaign);
		ElementBuilder.create(null, false, null, campaign, root);
		// Every new library becomes the fallback instance, replacing the one before.
		instance = this;
	}

	/** The library of the session's campaign; without one, the library created last, or a new one without campaign. */
	public static synchronized Library getInstance() {
		// A library is made only when neither the session nor an earlier construction gives one;
		// its constructor stores it as the instance as well.
		if (current() == null) {
			instance = new Library(AppContext3.getInstance(), null);
		}
		return current();
	}

	/** The library of the session's campaign; without one, the library created last (null without any). */
	private static Library current() {
		Library library = Session.getCampaignLibrary();
		return library != null ? library : instance;
	}

	/** Makes the label the current item of the session and selects the scene item it marks. */
	public static void activate(TrashableLabel label, Object environment, Node7 target) {
		// The label becomes the session's item even when there is no target to select.
		Session.getSelection().setItem(label);
		if (target != null) {
			Session.getInstance().select(target);
		}
	}

	/** The tree of the library's documents: its root document. */
	public Document3 getTree() {
		return root;
	}

	/** The level the library is used at: the depth of its selected document (0 without one). */
	public int getLevel() {
		return selected == null ? 0 : selected.getDepth();
	}

	/** The id of the library: that of its root document. */
	public int getId() {
		return (int) root.getId();
	}

	public String getName() {
		return root.getName();
	}

	/** The document of the library in use: the selected one (or, with fallback, the default one). */
	public Document3 getDocument(boolean fallback) {
		return getSelected(fallback);
	}

	/** Key under which an element's unit is stored. */
	public static String defaultKey() {
		return "unit";
	}

	/**
	 * Opens the group at the path (document names joined by "/") in the target tree. A group missing there is made,
	 * with create, when the source tree has it at that path.
	 *
	 * @param ignoreCase whether the names are matched ignoring case
	 * @param progress shows that the group is open (may be null)
	 * @return the group's document, or null when the target tree has no group at the path
	 */
	public static Document3 openItem(ElementBuilder source, ElementBuilder target, boolean create, String path,
			boolean ignoreCase, ProgressWorker progress) {
		// A null path gives no names; "a/b" gives the names a and b.
		String[] names = path == null ? new String[0] : path.split("/");
		// Looked up first without the create flag; the flag is set only when this finds nothing
		// and the source tree has the path.
		ElementBuilder group = target.resolvePath(names, false, ignoreCase, true, true);
		if (group == null && create && source != null && source.resolvePath(names, false, ignoreCase, true, true) != null) {
			group = target.resolvePath(names, true, ignoreCase, true, true);
		}
		if (group == null) {
			return null;
		}
		if (progress != null) {
			// The group is open as soon as it is found, so progress goes straight to 100.
			progress.updateProgress(100);
		}
		return group.getDocument();
	}

	/** A new, empty document with the given name in the application context. */
	public static Document3 createDocument(String name) {
		Document3 document = new Document3(AppContext3.getInstance());
		document.setName(name, false);
		return document;
	}

	/**
	 * A copy of the item under a new name: an item of the same class for the same campaign, filled from the item's
	 * text lines, with the item's placement.
	 *
	 * @return the copy, or null when the item's class can't be created empty
	 */
	public static Node7 copy(Node7 source, String name) {
		Node7 copy;
		try {
			// Needs a constructor without arguments; a class without one is not copied and null is
			// returned.
			copy = source.getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			Log.logger.error("can't copy " + source.getName() + ": " + e);
			return null;
		}
		// Initialised before loading, so the lines are read with the source's context and campaign
		// in place.
		copy.initialize(source.getAppContext(), source.getCampaign());
		Campaign campaign = source.getCampaign();
		// Without a campaign the lines are read in the active context.
		copy.loadFromLines(source.toLines(), campaign != null ? Context3.find(campaign, true) : Context3.getActive());
		// Set after the lines are loaded, so the copy ends up with the source's local placement.
		copy.setTransform(source.getLocalTransform());
		// Set last, so it replaces any name loaded from the lines.
		copy.setName(name);
		return copy;
	}

	/** Whether the document is filed in the current library (the library's root or below it). */
	public static boolean contains(Document3 document) {
		Library library = current();
		return document != null && library != null && library.holds(document);
	}

	private boolean holds(Document3 document) {
		// Starts with the test against the root; then every visited document is compared by
		// identity.
		final boolean[] found = { document == root };
		root.visitAll(d -> found[0] |= (d == document));
		return found[0];
	}

	/** Whether the document comes from outside the library. */
	public static boolean isExternal(Document3 document) {
		// Null is neither external nor contained.
		return document != null && !contains(document);
	}

	/** Whether the document is one of the library's own folder documents. */
	public static boolean isLibraryDocument(Document3 document) {
		Library library = current();
		// Only the root and the folder documents count, not documents filed under them.
		return document != null && library != null
				&& (document == library.root || library.folders.containsValue(document));
	}

	public Campaign getCampaign() {
		return campaign;
	}

	public Document3 getRoot() {
		return root;
	}

	/** The folder document of the kind, created under the root at first use. */
	public synchronized Document3 getFolder(ItemKind kind) {
		// Synchronised so two callers can't make two folders of one kind; each folder is added to
		// the root once, at first use.
		return folders.computeIfAbsent(kind, k -> {
			Document3 folder = createDocument(k.name());
			folder.setCampaign(campaign);
			root.addChild(folder);
			return folder;
		});
	}

	public Document3 getDocument(ItemKind kind) {
		return getFolder(kind);
	}

	public Document3 resolve(ItemKind kind) {
		return getFolder(kind);
	}

	/** The opened document, or the root when nothing was opened and create is set. */
	public Document3 findDocument(boolean create) {
		// Without create, null while nothing is opened.
		return defaultDocument != null || !create ? defaultDocument : root;
	}

	public Document3 getDefaultDocument() {
		return defaultDocument != null ? defaultDocument : root;
	}

	/** The document that work is filed into: the opened one, or null while nothing is open. */
	public Document3 getPrimary() {
		return defaultDocument;
	}

	/** The selected document; the opened one when nothing is selected and fallback is set. */
	public Document3 getSelected(boolean fallback) {
		return selected != null || !fallback ? selected : defaultDocument;
	}

	public void setSelected(Document3 document, boolean notify) {
		this.selected = document;
	}

	/** Files the document into the library and, if activate is set, makes it the default document. */
	public void open(Document3 document, boolean activate) {
		if (document == null) {
			return;
		}
		// A document already in the tree is not added a second time.
		if (!holds(document)) {
			root.addChild(document);
		}
		// The first document opened becomes the default even without activate.
		if (activate || defaultDocument == null) {
			defaultDocument = document;
		}
	}

	/**
	 * A new document named name of the kind, made at created (now when null), under the library's document whose id
	 * is parentId (under the root when none has it).
	 */
	public ElementBuilder createEntry(String name, int kind, long parentId, Date created) {
		// An id that no document has gives null, so the entry goes under the root.
		Document3 parent = findById(parentId);
		ElementBuilder builder = create(name, parent != null ? parent.getElementBuilder() : null);
		Document3 document = builder.getDocument();
		document.setKind(kind);
		if (created != null) {
			document.setCreated(created);
		}
		// Added only when the builder did not already put the document under the parent.
		if (parent != null && document.getParent() != parent) {
			parent.addChild(document);
		}
		return builder;
	}

	/** The library's document (the root or one below it) with the id, or null. */
	private Document3 findById(long id) {
		final Document3[] found = { null };
		root.visitAll(d -> {
			// The first document with the id wins; any later one with the same id is skipped.
			if (found[0] == null && d.getId() == id) {
				found[0] = d;
			}
		});
		return found[0];
	}

	/** A new group named name under parent (under the root when parent is null). */
	public ElementBuilder create(String name, ElementBuilder parent) {
		ElementBuilder builder = ElementBuilder.create(parent, false, null, campaign, createDocument(name));
		// With a parent, the builder places the document; only a group without a parent is added
		// to the root here.
		if (parent == null) {
			root.addChild(builder.getDocument());
		}
		return builder;
	}
}
