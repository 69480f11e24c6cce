/*
 * Keeps a tree of TreeNode12 nodes built from ItemGroup2 groups and passes dialog events on to
 * registered ImageListener objects. The constructor and rebuild make a fresh root with one child
 * per group; later, onLoad adds a child, onOpen removes one and onStop rebuilds the whole tree.
 * Each handler that acts reads the ChoiceSource and other values from the DialogEvent under keys
 * taken from the static string table. It copies them into a new EventData together with this
 * model, then hands that to every listener in turn. Handlers with empty bodies ignore their
 * events.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

public class NodeTreeModel implements MREventListener {

	/**
	 * Property store handed out by getTracker; no other code in this class reads or changes it.
	 */
	private PropertyBag tracker = new PropertyBag();

	public PropertyBag getTracker() {
		return tracker;
	}

	/**
	 * Event keys filled by the static block when the class loads; the handlers index slots 0 to
	 * 10.
	 */
	private static String[] strings;

	/**
	 * EventListenerList accepts the same listener twice, which is why addListener looks for an
	 * existing registration first.
	 */
	private final EventListenerList listeners = new EventListenerList();

	/**
	 * Replaced as a whole by each rebuild, so a root taken before onStop still points at the old
	 * tree.
	 */
	protected TreeNode12 root = null;
	protected AppContext3 delegate;

	/**
	 * @return the root
	 */
	public TreeNode12 getRoot() {
		return root;
	}

	/**
	 * @return the delegate
	 */
	public AppContext3 getDelegate() {
		return delegate;
	}

	protected ChoiceSource context = null;

	public ChoiceSource getContext() {
		return context;
	}

	/**
	 * The constructor always calls rebuild, so root is non-null once construction ends; a null
	 * roots list gives a root with no children.
	 */
	public NodeTreeModel(ChoiceSource newcontext, AppContext3 delegate,
			List<ItemGroup2> roots) {
		this.context = newcontext;
		this.delegate = delegate;
		rebuild(roots);
	}

	/**
	 * Registers the listener only if that same instance (compared with ==) is not yet present, so
	 * repeated calls leave one registration. With a non-null key table the first pass reads
	 * listeners[0] before any bounds check, so at least one listener must already be registered in
	 * that case.
	 */
	public void addListener(ImageListener listener) {
		String[] boxers = ItemGroup2.getKeys();
		// a non-null key table skips the first bounds check
		boolean flag = boxers != null;
		ImageListener[] listeners = getListeners();
		int i = 0;
		for (; flag || i < listeners.length;) {
			flag = false;
			if (listeners[i] == listener) {
				return;
			}
			i++;
		}
		this.listeners.add(ImageListener.class, listener);
	}

	public void removeListener(ImageListener listener) {
		this.listeners.remove(ImageListener.class, listener);
	}

	/**
	 * Returns a new array of the registered listeners in the order they were added;
	 * EventListenerList gives an empty array, not null, when there are none.
	 */
	public ImageListener[] getListeners() {
		return this.listeners.getListeners(ImageListener.class);
	}

	public SceneNode getView() {
		return root.serialize(true);
	}

	/**
	 * Discards the old tree and builds a root with a null group plus one child per group, in list
	 * order; three groups give a root with three children. Listeners are not told here, so callers
	 * such as onStop send the notice themselves. With a non-null key table, next() runs once
	 * before hasNext, so roots must then be non-empty.
	 */
	public void rebuild(List<ItemGroup2> roots) {
		root = new TreeNode12(this);
		String[] flags = ItemGroup2.getKeys();
		root.setNode((ItemGroup2) null);
		// a non-null key table skips the first hasNext check
		boolean tag = flags != null;
		if (roots != null) {
			ItemGroup2 g;
			for (Iterator<ItemGroup2> iter = roots.iterator(); tag
					|| iter.hasNext();) {
				tag = false;
				g = iter.next();
				TreeNode12 child = new TreeNode12(this);
				child.setNode(g);
				root.addChild(child);
			}
		}
	}

	// Decodes the string table
	static {
		String[] strings = new String[11];
		int stringsCount = 0;
		String stringsData = "";
		int stringsDataCount = "".length();
		int charsCount = 8;
		int caretPos = -1;
		int index = 58;
		// Marks the second pass, which resets the data, length, position and index; the loop stops
		// once that pass ends.
		boolean lastPart = false;
		for (; !stringsData.isEmpty();) { // the table is empty: the strings stay unset
			caretPos++;
			char[] serializedValueChars = stringsData.substring(caretPos,
					caretPos + charsCount).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 116;
					break;
				case 1:
					mask = 33;
					break;
				case 2:
					mask = 66;
					break;
				case 3:
					mask = 61;
					break;
				case 4:
					mask = 71;
					break;
				case 5:
					mask = 17;
					break;
				default:
					mask = 112;
					break;
				}
				serializedValueChars[i] = (char) (serializedValueChars[i] ^ (index ^ mask));
				i++;
			} while (i < serializedValueChars.length);
			strings[stringsCount++] = new String(serializedValueChars).intern();
			caretPos += charsCount;
			// While data remains, the char after an entry gives the next entry's length.
			if (caretPos < stringsDataCount) {
				charsCount = stringsData.charAt(caretPos);
				continue;
			}
			if (lastPart) {
				break;
			}
			stringsData = "";
			stringsDataCount = "".length();
			charsCount = 8;
			caretPos = -1;
			index = 105;
			lastPart = true;
		}
		NodeTreeModel.strings = strings;
	}

	/**
	 * Sends treeChanged with the event's source and this model. Unlike the other handlers, it
	 * reads the source under key 5 and stores this model under key 10.
	 */
	@Override
	public void onStart(DialogEvent e) {
		ChoiceSource source = (ChoiceSource) e
				.get(NodeTreeModel.strings[5]);
		if (getListeners() != null && getListeners().length > 0) {
			EventData xe = new EventData();
			xe.put(NodeTreeModel.strings[10], this);
			xe.put(NodeTreeModel.strings[0], source);
			for (ImageListener img : getListeners()) {
				img.treeChanged(xe);
			}
		}
	}

	/**
	 * Works like onValidate, but also copies the incoming value under key 9 into key 2 of the
	 * outgoing data before telling listeners through treeChanged.
	 */
	@Override
	public void onPause(DialogEvent e) {
		ChoiceSource source = (ChoiceSource) e
				.get(NodeTreeModel.strings[0]);
		if (getListeners() != null && getListeners().length > 0) {
			EventData xe = new EventData();
			xe.put(NodeTreeModel.strings[3], this);
			xe.put(NodeTreeModel.strings[0], source);
			xe.put(NodeTreeModel.strings[2], e
					.get(NodeTreeModel.strings[9]));
			for (ImageListener img : getListeners()) {
				img.treeChanged(xe);
			}
		}
	}

	/**
	 * Copies the incoming value under key 1 into key 4 of the outgoing data, then tells listeners
	 * through treeChanged.
	 */
	@Override
	public void onResume(DialogEvent e) {
		ChoiceSource source = (ChoiceSource) e
				.get(NodeTreeModel.strings[0]);
		if (getListeners() != null && getListeners().length > 0) {
			EventData xe = new EventData();
			xe.put(NodeTreeModel.strings[3], this);
			xe.put(NodeTreeModel.strings[0], source);
			xe.put(NodeTreeModel.strings[4], e
					.get(NodeTreeModel.strings[1]));
			for (ImageListener img : getListeners()) {
				img.treeChanged(xe);
			}
		}
	}

	/**
	 * Adds a child for the group found under key 8 and then calls nodeAdded on each listener. An
	 * event without that group is dropped, so neither the tree nor any listener changes.
	 */
	@Override
	public void onLoad(DialogEvent e) {
		ChoiceSource source = (ChoiceSource) e
				.get(NodeTreeModel.strings[0]);
		ItemGroup2 g = (ItemGroup2) e
				.get(NodeTreeModel.strings[8]);
		if (g == null) {
			return;
		}
		root.addChildNode(g);
		if (getListeners() != null && getListeners().length > 0) {
			EventData xe = new EventData();
			xe.put(NodeTreeModel.strings[3], this);
			xe.put(NodeTreeModel.strings[0], source);
			xe.put(NodeTreeModel.strings[8], e
					.get(NodeTreeModel.strings[8]));
			for (ImageListener img : getListeners()) {
				img.nodeAdded(xe);
			}
		}
	}

	/**
	 * Leaves the tree as it is and only sends nodeUpdated, passing on the event's value under key
	 * 8.
	 */
	@Override
	public void onClose(DialogEvent e) {
		ChoiceSource source = (ChoiceSource) e
				.get(NodeTreeModel.strings[0]);
		if (getListeners() != null && getListeners().length > 0) {
			EventData xe = new EventData();
			xe.put(NodeTreeModel.strings[3], this);
			xe.put(NodeTreeModel.strings[0], source);
			xe.put(NodeTreeModel.strings[8], e
					.get(NodeTreeModel.strings[8]));
			for (ImageListener img : getListeners()) {
				img.nodeUpdated(xe);
			}
		}
	}

	/**
	 * Removes the child whose group is read under key 6, yet the outgoing data carries the event's
	 * key 8 value. With no group under key 6, neither the tree nor any listener is touched.
	 */
	@Override
	public void onOpen(DialogEvent e) {
		ChoiceSource source = (ChoiceSource) e
				.get(NodeTreeModel.strings[0]);
		ItemGroup2 g = (ItemGroup2) e
				.get(NodeTreeModel.strings[6]);
		if (g == null) {
			return;
		}
		root.removeChild(g);
		if (getListeners() != null && getListeners().length > 0) {
			EventData xe = new EventData();
			xe.put(NodeTreeModel.strings[3], this);
			xe.put(NodeTreeModel.strings[0], source);
			xe.put(NodeTreeModel.strings[8], e
					.get(NodeTreeModel.strings[8]));
			for (ImageListener img : getListeners()) {
				img.nodeRemoved(xe);
			}
		}
	}

	@Override
	public void onSelect(DialogEvent e) {
	}

	@Override
	public void onDeselect(DialogEvent e) {
	}

	@Override
	public void onAdd(DialogEvent e) {
	}

	@Override
	public void onRemove(DialogEvent e) {
	}

	@Override
	public void onRename(DialogEvent e) {
	}

	@Override
	public void onMove(DialogEvent e) {
	}

	@Override
	public void onChange(DialogEvent e) {
	}

	/**
	 * Sends treeChanged with the source under key 0 and this model under key 3, without changing
	 * the tree.
	 */
	@Override
	public void onValidate(DialogEvent e) {
		ChoiceSource source = (ChoiceSource) e
				.get(NodeTreeModel.strings[0]);
		if (getListeners() != null && getListeners().length > 0) {
			EventData xe = new EventData();
			xe.put(NodeTreeModel.strings[3], this);
			xe.put(NodeTreeModel.strings[0], source);
			for (ImageListener img : getListeners()) {
				img.treeChanged(xe);
			}
		}
	}

	/**
	 * Sends treeRefreshed, not treeChanged, and leaves the tree as it is.
	 */
	@Override
	public void onError(DialogEvent e) {
		ChoiceSource source = (ChoiceSource) e
				.get(NodeTreeModel.strings[0]);
		if (getListeners() != null && getListeners().length > 0) {
			EventData xe = new EventData();
			xe.put(NodeTreeModel.strings[3], this);
			xe.put(NodeTreeModel.strings[0], source);
			for (ImageListener img : getListeners()) {
				img.treeRefreshed(xe);
			}
		}
	}

	@Override
	public void onSave(DialogEvent e) {
	}

	/**
	 * Rebuilds the tree from the list under key 7 before notifying, so listeners see the new root;
	 * a missing list leaves an empty root. The value is cast to ArrayList, so any other List type
	 * throws ClassCastException.
	 */
	@Override
	public void onStop(DialogEvent e) {
		ChoiceSource source = (ChoiceSource) e
				.get(NodeTreeModel.strings[0]);
		rebuild((ArrayList) e
				.get(NodeTreeModel.strings[7]));
		if (getListeners() != null && getListeners().length > 0) {
			EventData xe = new EventData();
			xe.put(NodeTreeModel.strings[3], this);
			xe.put(NodeTreeModel.strings[0], source);
			for (ImageListener img : getListeners()) {
				img.treeChanged(xe);
			}
		}
	}

	@Override
	public void onExpand(DialogEvent e) {
	}

	@Override
	public void onCollapse(DialogEvent e) {
	}

	@Override
	public void onSort(DialogEvent e) {
	}

	@Override
	public void onFilter(DialogEvent e) {
	}

	@Override
	public void onRefresh(DialogEvent e) {
	}

	@Override
	public void onReset(DialogEvent e) {
	}

}
