/*
 * Builds the context-menu entries for a selection of archives and carries out the actions those
 * entries trigger. getItems first adds shared entries. When every item is selectable, it adds
 * apply actions. Unless the selection or the current document forbids edits, it then adds a move
 * submenu and, for a top-level selection, a second submenu, both filled by buildActionItems. Each
 * submenu offers a document picker, plus a direct entry for the current document when that
 * document is not itself selected. The chosen document then receives the leaves and groups through
 * its operations object, by move or by execute.
 */
package unnamed;

import annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;

class ContextMenuProvider
	extends SelectionGroup
	implements ActionHandler {
	/**
	 * Filled once by the static initializer. Entries are read by index, both as message texts and
	 * as the other string argument of menu entries and menus.
	 */
	private static final String[] TEXTS;

	public ContextMenuProvider(List<Archive> ax) {
		super(ax);
	}

	@Override
	public Collection<MenuEntry> getItems(MenuContext menuContext) {
		ArrayList<MenuEntry> res = new ArrayList<MenuEntry>();
		// Shared entries are skipped when any group is a recycle bin or any node is read-only.
		if (groups.stream().allMatch(
			g -> g.getKind() != ItemKind.RecycleBin.getCode()
		)
			&& nodes.stream().allMatch(ni -> !ni.isReadOnly())) {
			ContextMenu.buildMenus(res, nodes, menuContext, null);
		}

		if (isAllSelectable()) {
			res.add(
				new ActionProperty(
					new Message2(TEXTS[0]),
					false,
					TEXTS[6],
					() -> NodeEditorUtils.confirmAndApply(this)
				)
			);
			// The bulk entry is offered only when every selected node is a Document3. Its action
			// gathers documents and nodes from every group and hands both lists to applyChanges in
			// one call.
			if (nodes.stream().allMatch(Document3.class::isInstance)) {
				res.add(
					new ActionProperty(
						new Message2(TEXTS[3]),
						false,
						TEXTS[5],
						() -> {
							ArrayList<Node7> leaves1 = new ArrayList<>();
							ArrayList<Document3> docs = new ArrayList<>();
							for (Document3 selection : groups) {
								selection.forEachDocument(docs::add);
								selection.forEachNode(leaves1::add);
							}

							NodeEditorUtils.applyChanges(leaves1, docs);
						}
					)
				);
			}

			res.add(new SeparatorProperty());
		}

		Document3 document = Session.getCurrentDocument();
		// Any of these conditions ends the menu here. Neither submenu appears for a root-level or
		// recycle-bin group, a busy, locked or external current document, a current document
		// lacking permission 4, or a read-only node.
		if (groups.stream().anyMatch(group -> group.getParent() == null || group.getKind() == ItemKind.RecycleBin.getCode()
		)
			|| document.isBusy()
			|| document.isLocked()
			|| Library.isExternal(document) || !document
			.hasPermission(4)
			|| nodes.stream().anyMatch(node -> node.isReadOnly())) {
			return res;
		}
		Menu moveIntoSubMenu = MenuFactory
			.createMenu(new Message2(TEXTS[9]), TEXTS[4]);
		moveIntoSubMenu.setEntries(buildActionItems(true));
		res.add(moveIntoSubMenu);
		// The second submenu also requires isTopLevelSelection, so it is never offered when the
		// current document sits inside a selected group.
		if (isTopLevelSelection() && isAllSelectable()) {
			Menu refineMenu = MenuFactory
				.createMenu(new Message2(TEXTS[1]), TEXTS[8]);
			refineMenu.setEntries(buildActionItems(false));
			res.add(refineMenu);
		}

		return res;
	}

	/**
	 * Returns false when any leaf's parent document has an owner, or when walking parents upward
	 * from the current document meets a selected group. For example, a current document C whose
	 * parent is the selected group G yields false.
	 */
	private boolean isTopLevelSelection() {
		for (Node7 leaf : leaves) {
			if (((Document3) leaf.getParent()).getOwner()
				!= null) {
				return false;
			}
		}

		for (Document3 d : groups) {
			Document3 current = Session.getCurrentDocument();
			while (current != null) {
				if (current == d) {
					return false;
				}

				current = current.getParent();
			}
		}

		return true;
	}

	/**
	 * The first entry always opens a picker. The move variant runs at once, while the other is
	 * deferred with invokeLater so the dialog opens after the current event finishes.
	 */
	private List<MenuEntry> buildActionItems(boolean asMove) {
		List<MenuEntry> res = new ArrayList<MenuEntry>();
		Runnable action;
		if (asMove) {
			action = () -> applyCurrentSelection();
		} else {
			action = () -> SwingUtilities
				.invokeLater(() -> applyFirstSelected());
		}

		res.add(
			new ActionProperty(
				new Message2(TEXTS[2]),
				true,
				TEXTS[8],
				action
			)
		);
		Document3 doc = Session.getCurrentDocument();
		// If the current document is itself selected, only the picker entry is returned, so a
		// selection is never offered as its own target.
		for (Archive item : nodes) {
			if (item instanceof Document3) {
				if (item == doc) {
					return res;
				}
			}
		}

		Runnable action1;
		if (asMove) {
			action1 = () -> applyTo(doc);
		} else {
			action1 = () -> tryApply(doc);
		}

		// The direct entry passes the current document's name into the message as its argument.
		res.add(
			new ActionProperty(
				new Message2(
					TEXTS[7],
					doc.getName()
				),
				false,
				TEXTS[8],
				action1
			)
		);
		return res;
	}

	private void applyCurrentSelection() {
		Document3 newTarget = DialogUtils
			.pickDocument(HistoryPanel2.dialogParent, HistoryPanel2.dialogTitle);
		applyTo(newTarget);
	}

	/**
	 * Does nothing for an empty selection or a null target, which covers a cancelled picker.
	 */
	private void applyTo(Document3 newTarget) {
		if (nodes == null || nodes.size() == 0) {
			return;
		}

		if (newTarget == null) {
			return;
		}

		newTarget.getOperations().move(leaves, groups);
	}

	private void applyFirstSelected() {
		Document3 newTarget = DialogUtils
			.pickDocument(HistoryPanel2.dialogParent, HistoryPanel2.dialogTitle);
		if (newTarget == null) {
			return;
		}

		tryApply(newTarget);
	}

	private boolean tryApply(@NotNull Document3 newTarget) {
		if (newTarget == null) {
			return false;
		}

		// Passes the target's own revision and true. Callers in this class ignore the returned
		// result.
		return newTarget.getOperations().execute(
			leaves,
			groups,
			newTarget.getRevision(),
			true
		);
	}

	/**
	 * An empty list yields false, and nodes that are neither Node7 nor Document3 pass unchecked.
	 * For example, a dirty document plus a Node7 without state 4 returns false at the Node7.
	 */
	private boolean isAllSelectable() {
		if (CollectionUtil.isEmpty(nodes)) {
			return false;
		}

		for (Archive item : nodes) {
			if (item instanceof Node7) {
				Node7 leaf = (Node7) item;
				if (!leaf.hasState((byte) 4)) {
					return false;
				}
			} else if (item instanceof Document3) {
				Document3 document = (Document3) item;
				if (!document.isDirty()) {
					return false;
				}
			}
		}

		return true;
	}

	static {
		// Each packed source holds masked entries; every entry after the first is preceded by its length.
		String[] texts = new String[10];
		int count = 0;
		String[] packed = {"", ""};
		int[] firstLengths = {'(', '\u001c'};
		int[] keys = {45, 17};
		int[] mask = {127, 13, 19, 72, 48, 83, 15};
		for (int part = 0; part < packed.length; part++) {
			String source = packed[part];
			if (source.isEmpty()) continue; // the table is empty: the strings stay unset
			// The first entry's length comes from firstLengths. Each later length is read from the
			// character just before its entry.
			int length = firstLengths[part];
			int pos = 0;
			while (true) {
				char[] chars = source.substring(pos, pos + length).toCharArray();
				for (int k = 0; k < chars.length; k++) {
					// The key mixes the part's key with a seven-value mask cycled by position k,
					// and k restarts at zero for every entry.
					chars[k] = (char) (chars[k] ^ (keys[part] ^ mask[k % 7]));
				}
				// count runs across both parts, so the second part's entries follow the first
				// part's entries in texts.
				texts[count++] = new String(chars).intern();
				pos += length;
				if (pos >= source.length()) {
					break;
				}
				length = source.charAt(pos);
				pos++;
			}
		}
		TEXTS = texts;
	}
}
