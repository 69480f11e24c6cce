/*
 * Keeps a tree of Animation items for an ActivityTreeController and relays dialog events from the
 * NodeVisitor callbacks to registered TreeListener2 objects. setItems replaces the whole tree with
 * a root that has no payload and one child per item. onStart and onStop rebuild the tree from a
 * list carried in the event, while onRemove and onMove take one item out. After such a change, a
 * handler builds a ChangeEvent2 naming this model and the controller and sends it to a copy of the
 * listener array. Event keys are read from the static string table built when the class loads.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

public class ItemTreeModel implements NodeVisitor {

	/**
	 * Holds only TreeListener2 entries; getListeners returns a new array on each call, so a
	 * handler loops over a copy, and a listener added or removed during dispatch does not change
	 * the current loop.
	 */
	private final EventListenerList listeners = new EventListenerList();
	/**
	 * Replaced rather than changed by setItems; its payload is null and each item sits one level
	 * below it.
	 */
	protected TreeNode8 rootNode;
	protected AppContext3 context;
	protected ActivityTreeController owner;
	/**
	 * Created once per model and, in this class, only handed out through getHistory.
	 */
	private PropertyBag history;

	public ItemTreeModel(ActivityTreeController owner, AppContext3 context,
			List<Animation> items) {
		this.rootNode = null;
		this.owner = null;
		history = new PropertyBag();
		this.owner = owner;
		this.context = context;
		// setItems runs last so that the root exists before any handler or getSnapshot uses it; a
		// null list gives an empty root.
		setItems(items);
	}

	public AppContext3 getContext() {
		return context;
	}

	public PropertyBag getHistory() {
		return history;
	}

	/**
	 * Registers a listener only if that same instance, compared by == and not equals, is not
	 * already present. The loop walks the current array and adds after passing the last entry:
	 * with two listeners registered, i takes the values 0 and 1, and the add happens when i
	 * reaches 2.
	 */
	public void addListener(TreeListener2 listener) {
		String names[] = Animation.flags();
		TreeListener2 listeners[] = this.listeners
				.getListeners(TreeListener2.class);
		int i = 0;
		// without the flags the first entry is compared before the bounds check
		boolean checkBounds = names != null;
		while (true) {
			if (checkBounds) {
				if (i >= listeners.length) {
					this.listeners.add(TreeListener2.class, listener);
					return;
				}
				checkBounds = false;
				continue;
			}
			if (listeners[i] == listener)
				return;
			i++;
			checkBounds = true;
		}
	}

	/**
	 * Removing a listener that was never added leaves the list unchanged, because
	 * EventListenerList ignores an entry it cannot find.
	 */
	public void removeListener(TreeListener2 listener) {
		listeners.remove(TreeListener2.class, listener);
	}

	public TreeListener2[] getListeners() {
		return listeners.getListeners(TreeListener2.class);
	}

	/**
	 * Converts the whole tree starting at the root; TreeNode8 decides what the flag selects.
	 */
	public SceneNode getSnapshot() {
		return rootNode.toElement(true);
	}

	/**
	 * Discards the previous tree and notifies no one, so callers such as onStart fire onItemLoaded
	 * themselves afterwards.
	 */
	public void setItems(List<Animation> items) {
		String names[] = Animation.flags();
		rootNode = new TreeNode8(this);
		rootNode.setPayload((Animation) null);
		if (items != null) {
			Iterator iterator = items.iterator();
			// without the flags the first item is taken before hasNext is checked
			boolean checkNext = names != null;
			while (true) {
				if (checkNext) {
					if (!iterator.hasNext())
						return;
					checkNext = false;
				} else {
					// Children are added in list order, so a three-item list gives a root with
					// three children in that same order.
					Animation item = (Animation) iterator.next();
					TreeNode8 childNode = new TreeNode8(this);
					childNode.setPayload(item);
					rootNode.addChild(childNode);
					checkNext = true;
				}
			}
		}
	}

	@Override
	public void onStart(DialogEvent event) {
		ActivityTreeController source = (ActivityTreeController) event
				.get(strings[7]);
		ArrayList items = (ArrayList) event.get(strings[6]);
		if (items == null)
			return;
		setItems(items);
		// The length check skips building the ChangeEvent2 when nobody listens; each getListeners
		// call returns a fresh copy.
		if (getListeners() != null && getListeners().length > 0) {
			ChangeEvent2 changeEvent2 = new ChangeEvent2();
			changeEvent2.put(strings[3], this);
			changeEvent2.put(strings[7], source);
			TreeListener2 listeners[] = getListeners();
			int max = listeners.length;
			for (int i = 0; i < max; i++)
				listeners[i].onItemLoaded(changeEvent2);
		}
	}

	@Override
	public void onPause(DialogEvent event) {
		ActivityTreeController owner = (ActivityTreeController) event
				.get(strings[7]);
	}

	@Override
	public void onResume(DialogEvent event) {
		ActivityTreeController owner = (ActivityTreeController) event
				.get(strings[7]);
	}

	@Override
	public void onReloaded(DialogEvent event) {
		ActivityTreeController owner = (ActivityTreeController) event
				.get(strings[7]);
		if (getListeners() != null && getListeners().length > 0) {
			ChangeEvent2 changeEvent2 = new ChangeEvent2();
			changeEvent2.put(strings[3], this);
			changeEvent2.put(strings[7], owner);
			TreeListener2 listeners[] = getListeners();
			int max = listeners.length;
			for (int i = 0; i < max; i++)
				listeners[i].onItemLoaded(changeEvent2);
		}
	}

	@Override
	public void onAdd(DialogEvent dialogevent) {
	}

	@Override
	public void onRemove(DialogEvent event) {
		ActivityTreeController owner = (ActivityTreeController) event
				.get(strings[7]);
		Animation item = (Animation) event.get(strings[1]);
		if (item == null)
			return;
		rootNode.removeNode(item);
		if (getListeners() != null && getListeners().length > 0) {
			ChangeEvent2 changeEvent2 = new ChangeEvent2();
			changeEvent2.put(strings[3], this);
			changeEvent2.put(strings[7], owner);
			changeEvent2.put(strings[2], event
					.get(strings[2]));
			TreeListener2 listeners[] = getListeners();
			int max = listeners.length;
			for (int i = 0; i < max; i++)
				listeners[i].onItemRemoved(changeEvent2);
		}
	}

	@Override
	public void onMove(DialogEvent event) {
		ActivityTreeController owner = (ActivityTreeController) event
				.get(strings[7]);
		Animation item = (Animation) event.get(strings[2]);
		if (item == null)
			return;
		rootNode.removeNode(item);
		if (getListeners() != null && getListeners().length > 0) {
			ChangeEvent2 changeEvent2 = new ChangeEvent2();
			changeEvent2.put(strings[3], this);
			changeEvent2.put(strings[7], owner);
			changeEvent2.put(strings[2], event
					.get(strings[2]));
			TreeListener2 listeners[] = getListeners();
			int max = listeners.length;
			for (int i = 0; i < max; i++)
				listeners[i].onItemDetached(changeEvent2);
		}
	}

	@Override
	public void onChange(DialogEvent event) {
	}

	@Override
	public void onSave(DialogEvent event) {
	}

	@Override
	public void onSelect(DialogEvent event) {
	}

	@Override
	public void onDeselect(DialogEvent event) {
	}

	@Override
	public void onExpand(DialogEvent event) {
	}

	@Override
	public void onCollapse(DialogEvent event) {
	}

	@Override
	public void onSort(DialogEvent event) {
	}

	@Override
	public void onFilter(DialogEvent event) {
	}

	/**
	 * Leaves the tree unchanged and only forwards the event's item value through onItemUpdated.
	 */
	@Override
	public void onRename(DialogEvent event) {
		ActivityTreeController owner = (ActivityTreeController) event
				.get(strings[7]);
		if (getListeners() != null && getListeners().length > 0) {
			ChangeEvent2 changeEvent2 = new ChangeEvent2();
			changeEvent2.put(strings[3], this);
			changeEvent2.put(strings[7], owner);
			changeEvent2.put(strings[2], event
					.get(strings[2]));
			TreeListener2 listeners[] = getListeners();
			int max = listeners.length;
			for (int j = 0; j < max; j++)
				listeners[j].onItemUpdated(changeEvent2);
		}
	}

	@Override
	public void onRefresh(DialogEvent dialogevent) {
	}

	/**
	 * Leaves the tree alone and asks listeners to reset through onItemReset, carrying only the
	 * model and the controller.
	 */
	@Override
	public void onError(DialogEvent event) {
		ActivityTreeController owner = (ActivityTreeController) event
				.get(strings[7]);
		if (getListeners() != null && getListeners().length > 0) {
			ChangeEvent2 changeEvent2 = new ChangeEvent2();
			changeEvent2.put(strings[3], this);
			changeEvent2.put(strings[7], owner);
			TreeListener2 listeners[] = getListeners();
			int max = listeners.length;
			for (int j = 0; j < max; j++)
				listeners[j].onItemReset(changeEvent2);
		}
	}

	@Override
	public void onStop(DialogEvent event) {
		ActivityTreeController owner = (ActivityTreeController) event
				.get(strings[0]);
		ArrayList items = (ArrayList) event.get(strings[4]);
		if (items == null)
			return;
		setItems(items);
		if (getListeners() != null && getListeners().length > 0) {
			ChangeEvent2 changeEvent2 = new ChangeEvent2();
			changeEvent2.put(strings[5], this);
			changeEvent2.put(strings[7], owner);
			TreeListener2 listeners[] = getListeners();
			int max = listeners.length;
			for (int i = 0; i < max; i++)
				listeners[i].onItemLoaded(changeEvent2);
		}
	}

	@Override
	public void onReset(DialogEvent dialogevent) {
	}

	@Override
	public void onLoad(DialogEvent dialogevent) {
	}

	@Override
	public void onOpen(DialogEvent dialogevent) {
	}

	@Override
	public void onClose(DialogEvent dialogevent) {
	}

	public ActivityTreeController getOwner() {
		return owner;
	}

	/**
	 * Filled once by the static initializer; the handlers index it at fixed positions 0 to 7.
	 */
	private static final String[] strings;

	// decodes the string table, read in two parts
	static {
		// Each chunk is XORed character by character with seed ^ key, where key cycles through
		// seven values by pos % 7, and is then interned; the character right after a chunk gives
		// the next chunk's length. When the first part runs out, the variables restart for a
		// second part with its own chunk length and seed, and lastPart ends the loop after that
		// part.
		String[] decoded = new String[8];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\b';
		int offset = -1;
		int seed = 27;
		boolean lastPart = false;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
				case 0:
					key = 93;
					break;

				case 1:
					key = 46;
					break;

				case 2:
					key = 127;
					break;

				case 3:
					key = 63;
					break;

				case 4:
					key = 75;
					break;

				case 5:
					key = 51;
					break;

				default:
					key = 25;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (seed ^ key));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (lastPart)
				break;
			data = "";
			dataLength = "".length();
			chunkLength = '\n';
			offset = -1;
			seed = 11;
			lastPart = true;
		}
		strings = decoded;
	}
}
