package unnamed;

import geom.ClickEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * The content context of a campaign (or of the options frame it is opened in): the candidates (locators) it
 * holds, found by name or by index, the hits found among them, the frame providers and point format that loading
 * resolves names with, the visitors told of its sections, the selected item and whether it changed. One context
 * is kept per owner ({@link #find(Object, boolean)}); one of them is the active context.
 */
public class Context3 {

	/**
	 * Weak keys let an entry go once its owner is otherwise unreachable. Owners are matched by
	 * equals and hashCode.
	 */
	private static final Map<Object, Context3> byOwner = Collections.synchronizedMap(new WeakHashMap<>());
	/**
	 * One active context for the whole program. It is volatile so other threads see activate() at
	 * once.
	 */
	private static volatile Context3 active;

	private final Object owner;
	private final List<Candidate> candidates = new ArrayList<>();
	private final Entries<Filter4> hits = new Entries<>();
	private final Entries<ItemList2> items = new Entries<>();
	private ItemList2 selectedNode;
	private final List<NodeVisitor> visitors = new ArrayList<>();
	private final Map<Object, Object> providers = new ConcurrentHashMap<>();
	private Object format;
	private EvalContext selected;
	/**
	 * volatile so that changes made on one thread are seen on others.
	 */
	private volatile boolean modified;

	public Context3(Object owner) {
		this.owner = owner;
	}

	/**
	 * The context of an owner (a campaign, an options frame).
	 * @param create make and keep one when the owner has none yet
	 * @return null when the owner has none and none is to be made
	 */
	public static Context3 find(Object owner, boolean create) {
		if (owner == null)
			return null;
		// Locks the synchronized map's own monitor, so the get and the put happen as one step and
		// two threads get the same context.
		synchronized (byOwner) {
			Context3 context = byOwner.get(owner);
			if (context == null && create) {
				context = new Context3(owner);
				byOwner.put(owner, context);
			}
			return context;
		}
	}

	/** The frame coordinates are shown in: the owner when it is one (an options frame), else the program's. */
	public Options2 getOptions() {
		return AppContext4.getOptions(owner);
	}

	/** The context worked in now, or null. */
	public static Context3 getActive() {
		return active;
	}

	public void activate() {
		active = this;
	}

	public boolean isActive() {
		return active == this;
	}

	/** A point as the page files write it: its coordinates to three decimals, separated by spaces. */
	public static String format(ClickEvent point) {
		if (point == null)
			return "";
		// Locale.ROOT keeps '.' as the decimal sign whatever the default locale is. For example,
		// (1, 2.5, -0.25) gives "1.000 2.500 -0.250".
		return String.format(Locale.ROOT, "%.3f %.3f %.3f", point.x(), point.y(), point.z());
	}

	/**
	 * True when exporting a scan must copy its file rather than move it: the file may not be moved (it is
	 * read-only or in a read-only folder).
	 */
	public static boolean mustCopy(ScanItem item) {
		Path path = item == null ? null : item.getPath();
		// A missing file gives false.
		if (path == null || !Files.exists(path))
			return false;
		// toAbsolutePath gives a bare file name a parent folder.
		Path folder = path.toAbsolutePath().getParent();
		return !Files.isWritable(path) || (folder != null && !Files.isWritable(folder));
	}

	/** A file the context's pages name: a relative name lies in the folder of the campaign's project file. */
	public Path resolve(String name) {
		if (name == null)
			return null;
		Path path = Path.of(name);
		Campaign campaign = getCampaign();
		Path file = campaign == null ? null : campaign.getPath();
		Path folder = file == null ? null : file.toAbsolutePath().getParent();
		// Absolute names, and names in contexts without a project file, stay as given. For
		// example, "pages/a.txt" with the project file /data/p.prj gives /data/pages/a.txt.
		return path.isAbsolute() || folder == null ? path : folder.resolve(path);
	}

	public Object getOwner() {
		return owner;
	}

	/** The folder of the campaign's files, where exports go; the working folder when the context has no campaign. */
	public String getBasePath() {
		Campaign campaign = getCampaign();
		String root = campaign == null ? null : campaign.getRootPath(true);
		// Falls back to the JVM's working folder.
		return root != null ? root : System.getProperty("user.dir");
	}

	/** The user the context works for: the user signed in on this machine. */
	public String getCurrentUser() {
		return SystemInfo.getInstance().getCurrentUser();
	}

	/** The campaign this context belongs to, null when its owner is not one. */
	public Campaign getCampaign() {
		return owner instanceof Campaign campaign ? campaign : null;
	}

	// ---- candidates -----------------------------------------------------------------------------

	public void addCandidate(Candidate candidate) {
		// Null and duplicate candidates are ignored. Insertion order is the index that
		// findCandidate uses.
		synchronized (candidates) {
			if (candidate != null && !candidates.contains(candidate))
				candidates.add(candidate);
		}
		// The context is marked modified even when nothing was added.
		markModified(true);
	}

	public boolean removeCandidate(Candidate candidate) {
		boolean removed;
		synchronized (candidates) {
			// Removing shifts later candidates down one index, so indexes stored elsewhere then
			// name other candidates.
			removed = candidates.remove(candidate);
		}
		if (removed)
			markModified(true);
		return removed;
	}

	public Set<Candidate> getCandidates() {
		synchronized (candidates) {
			// A copy that keeps insertion order, so callers can iterate without holding the lock.
			return new LinkedHashSet<>(candidates);
		}
	}

	/** The candidate at an index (as the point flags of a cloud store it), null when there is none. */
	public Candidate findCandidate(int index) {
		synchronized (candidates) {
			return index >= 0 && index < candidates.size() ? candidates.get(index) : null;
		}
	}

	/** The candidate of a name (case is ignored), null when there is none. */
	public Candidate findByName(String name) {
		if (name == null)
			return null;
		synchronized (candidates) {
			for (Candidate candidate : candidates)
				if (name.equalsIgnoreCase(candidate.getName()))
					return candidate;
		}
		return null;
	}

	public Candidate find(String name) {
		return findByName(name);
	}

	/** The candidate named {@code prefix + name} (loading names candidates so; an empty prefix takes the name). */
	public Candidate lookup(String name, String prefix) {
		// A null prefix looks up the name alone.
		return findByName(prefix == null ? name : prefix + name);
	}

	/** The hits found among the candidates. */
	public Entries<Filter4> getHits() {
		return hits;
	}

	// ---- item lists (levels, pages) -------------------------------------------------------------

	/** The item lists of this content, visited in order. */
	public Entries<ItemList2> getItems() {
		return items;
	}

	public void addItem(ItemList2 list) {
		if (list != null) {
			items.add(list);
			markModified(true);
		}
	}

	/** A new item list of this content named by the key (its key is its name), added to its lists. */
	public ItemList2 createItemList(Object key) {
		// A null key gives a list named "".
		ItemList2 list = new ItemList2(this, key == null ? "" : key.toString(), null);
		addItem(list);
		return list;
	}

	/** The item list grouped under the key, null when there is none. */
	public ItemList2 lookup(Object key) {
		if (key == null)
			return null;
		ItemList2[] found = new ItemList2[1];
		// Keys are compared as text, so the key 5 finds a list keyed "5". Returning false stops
		// the visit at the first match.
		items.visit(list -> {
			if (key.toString().equals(list.getKey())) {
				found[0] = list;
				return false;
			}
			return true;
		});
		return found[0];
	}

	/** The item list selected in this content, or null. */
	public ItemList2 getSelectedNode() {
		return selectedNode;
	}

	public void setSelectedNode(ItemList2 node) {
		this.selectedNode = node;
	}

	// ---- loading ---------------------------------------------------------------------------------

	/** Registers the frame that texts naming {@code key} are read in. */
	public void putProvider(Object key, Object provider) {
		// Null keys and providers are skipped, because ConcurrentHashMap rejects null.
		if (key != null && provider != null)
			providers.put(key, provider);
	}

	public Object getProvider(Object key) {
		// Guards the null key, since ConcurrentHashMap.get(null) throws.
		return key == null ? null : providers.get(key);
	}

	/** The format points are described with in this context. */
	public Object getFormat() {
		return format;
	}

	public void setFormat(Object format) {
		this.format = format;
	}

	// ---- sections, selection, changes -----------------------------------------------------------

	public List<NodeVisitor> getVisitors() {
		synchronized (visitors) {
			return new ArrayList<>(visitors);
		}
	}

	public void addVisitor(NodeVisitor visitor) {
		synchronized (visitors) {
			if (visitor != null && !visitors.contains(visitor))
				visitors.add(visitor);
		}
	}

	public void removeVisitor(NodeVisitor visitor) {
		synchronized (visitors) {
			visitors.remove(visitor);
		}
	}

	/** Selects a page of this content (a node, an item, a converter) as the session shows it. */
	public void select(EvalContext item) {
		this.selected = item;
	}

	public EvalContext getSelected() {
		return selected;
	}

	/** Marks the content as changed (true) or saved (false). */
	public void markModified(boolean value) {
		this.modified = value;
	}

	public boolean isModified() {
		return modified;
	}

	// ---- pages added to item lists (an export of page images) ------------------------------------

	private final Completion completion = new Completion();

	/** Whether an item list is filed under the key already (a page of that key would clash with it). */
	public boolean accepts(Object key) {
		// True when a list with this key already exists.
		return lookup(key) != null;
	}

	/**
	 * Puts the page into the item list (as its page) and notes it for {@link #getCompletion()}.
	 * @param select whether the list becomes the selected one
	 * @param log told of the page added
	 */
	public void addPage(Page page, ItemList2 list, boolean select, ParserSettings2 log) {
		// Replaces any page the list had.
		list.page = page;
		if (select) {
			setSelectedNode(list);
		}
		markModified(true);
		// A page added after finishing is kept, but actions that have already run do not see it.
		completion.add(new PageImage(list, page));
		if (log != null) {
			log.info("page " + page.getName() + " added to " + list.getKey());
		}
	}

	/** Marks the pages added as complete: what waits on {@link #getCompletion()} runs. */
	public void setFinished(boolean finished) {
		completion.setFinished(finished);
	}

	public Completion getCompletion() {
		return completion;
	}

	/** The pages added to the context, handed to what waits for them once the adding is finished. */
	public static class Completion {
		private final List<PageImage> pages = new ArrayList<>();
		private final List<Predicate<PageImage>> waiting = new ArrayList<>();
		private boolean finished;

		synchronized void add(PageImage page) {
			pages.add(page);
		}

		synchronized void setFinished(boolean finished) {
			this.finished = finished;
			if (finished) {
				for (Predicate<PageImage> action : waiting) {
					// Each waiting action gets every page, in the order added. The results of test
					// are ignored, so returning false does not stop the loop.
					pages.forEach(action::test);
				}
				// Cleared so that a later setFinished(true) does not run the same actions again.
				waiting.clear();
			}
		}

		/** Runs action on each page once the adding is finished (at once when it is). */
		public synchronized void whenDone(Predicate<PageImage> action) {
			// When already finished, the action runs at once on the calling thread.
			if (finished) {
				pages.forEach(action::test);
			} else {
				waiting.add(action);
			}
		}

		public synchronized boolean isFinished() {
			return finished;
		}
	}

	/** Entries visited in order until the visitor says stop. */
	public static class Entries<T> {

		private final List<T> items = new ArrayList<>();

		public synchronized void add(T item) {
			items.add(item);
		}

		public synchronized boolean remove(T item) {
			return items.remove(item);
		}

		public synchronized int size() {
			return items.size();
		}

		/** Hands each entry to the visitor until it returns false; false when it stopped early. */
		public boolean visit(Predicate<? super T> visitor) {
			List<T> copy;
			synchronized (this) {
				// The visitor runs on a copy, outside the lock, so it may add or remove entries.
				// This pass does not see those changes.
				copy = new ArrayList<>(items);
			}
			for (T item : copy)
				if (!visitor.test(item))
					return false;
			return true;
		}

		public boolean forEachWhile(Predicate<? super T> visitor) {
			return visit(visitor);
		}
	}
}
