package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

public class EntryGroup {
	@NotNull
	private final List<MenuEntry> entries;
	private boolean enabled;
	private boolean expanded;
	private static final String prefix;

	// Decodes the prefix string, XOR-ed with a fixed key
	static {
		char[] chars = "".toCharArray();
		int index = 0;

		if (chars.length > 0) do { // the table is empty: the string stays empty
			int mask;

			switch (index % 7) {
				case 0:
					mask = 19;
					break;
				case 1:
					mask = 118;
					break;
				case 2:
					mask = 53;
					break;
				case 3:
					mask = 13;
					break;
				case 4:
					mask = 4;
					break;
				case 5:
					mask = 36;
					break;
				default:
					mask = 75;
					break;
			}

			chars[index] = (char) (chars[index] ^ (90 ^ mask));
			index++;
		} while (index < chars.length);

		prefix = new String(chars).intern();
	}

	public EntryGroup() {
		entries = new ArrayList<>();
		enabled = false;
	}

	/**
	 * @param selected The selected to set.
	 * @return this group
	 */
	public EntryGroup setEnabled(boolean selected) {
		this.enabled = (selected);
		return this;
	}

	/**
	 * @return Returns the selected.
	 */
	public boolean getEnabled() {
		return this.enabled;
	}

	public void setExpanded(boolean isExpanded) {
		this.expanded = isExpanded;
	}

	public boolean getExpanded() {
		return this.expanded;
	}

	/**
	 * @param shift whether the menu was asked for with the shift key down: it then shows expanded
	 * @return this group
	 */
	public EntryGroup withShift(boolean shift) {
		if (shift) {
			setExpanded(true);
		}
		return this;
	}

	@Override
	public String toString() {
		String var = String.valueOf(this.entries);
		return prefix + var;
	}

	public List<MenuEntry> copyEntries() {
		return new ArrayList<>(this.entries);
	}

	/**
	 * @return true if all owners of this entry group are equal to each other.
	 */
	public boolean hasSingleOwner() {
		int state = ComponentBinder.state();
		EvalContext temp = null;

		for (MenuEntry entry : entries) {
			if (temp == null) {
				temp = (EvalContext) entry.getKey();

				if (state != 0) {
					continue;
				}
			}

			if (temp != entry.getKey()) {
				return false;
			}
		}

		return true;
	}

	public void addItem(@Nullable EvalContext bp, @Nullable Message2 text) {
		addItemWithIcon(bp, text, null);
	}

	public ActionProperty addItemWithIcon(@Nullable EvalContext bp, @Nullable Message2 stat, @Nullable Icon icon) {
		ActionProperty entry = new ActionProperty(stat, false, icon, null);
		((OwnedEntry) entry).setOwner(bp);
		addEntry(entry);
		return entry;
	}

	/**
	 * @return false if the entry is null
	 */
	public boolean addEntry(@Nullable MenuEntry entry) {
		if (entry == null) {
			return false;
		}

		entries.add(
				entry);
		return true;
	}

	public void addEntries(@NotNull Collection<MenuEntry> entries) {
		if (entries != null) {
			this.entries.addAll(
					entries);
		}
	}

	public boolean hasEntries() {
		return !this.entries.isEmpty();
	}

	/**
	 * @param list
	 * @return true if the given list holds the same owners as this group.
	 */
	public boolean matchesOwners(@Nullable List<Node7> list) {
		if (list == null) {
			return false;
		}

		List<EvalContext> heaps = getOwners();

		if (list.size() == heaps.size() && heaps.containsAll(list)) {
			return true;
		}

		return false;
	}

	/**
	 * @return The first non-null owner
	 */
	@Nullable
	private Object firstOwner() {
		int state = ComponentBinder.state();
		Iterator<MenuEntry> iterator = entries.iterator();
		boolean check = state != 0;

		while (!check || iterator.hasNext()) {
			MenuEntry mi = iterator.next();

			if (mi.getKey() != null) {
				return mi.getKey();
			}

			check = true;
		}

		return null;
	}

	/**
	 * Returns only non-null EvalContext objects, each once
	 */
	@NotNull
	public List<EvalContext> getOwners() {
		int state = ComponentBinder.state();
		List<EvalContext> result = new ArrayList<>();
		Iterator<MenuEntry> iterator = entries.iterator();
		boolean check = state != 0;

		while (!check || iterator.hasNext()) {
			MenuEntry entry = iterator.next();

			if (entry.getKey() != null && !result.contains(entry.getKey())) {
				result.add((EvalContext) entry.getKey());
			}

			check = true;
		}

		return result;
	}
}
