/*
 * Wraps a list of selected items and handles reads, access checks and edits for the whole
 * selection. The constructor splits the items into direct leaves and groups, counts every impacted
 * item, and records the campaign that all items share; later calls read this state. Counts and the
 * type name are answered by the selection itself. Edits and access checks are passed to each leaf
 * and group and their results combined. Change collection walks the groups recursively and gathers
 * changed leaves, plus groups to be applied as a whole.
 */
package unnamed;

import f.NotNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import lombok.Getter;

public class SelectionGroup implements EvalContext {
    /**
     * The caller's list is stored as given, not copied, so later changes to it show through here.
     */
    protected final @Getter List<Archive> nodes;
	/**
	 * Holds the direct leaves plus every Node7 found under the groups; it is filled once, in
	 * registerListeners.
	 */
	private Set<Node7> leafNodes = new HashSet<>();
    protected @Getter List<Document3> groups = new ArrayList<>();
    protected @Getter List<Node7> leaves = new ArrayList<>();
    /**
     * Number of impacted items: the direct leaves plus every item visited under the groups.
     * COUNTIMPACTED reports it as a String.
     */
    private int count;
    /**
     * Set only when every selected item has the same campaign (compared by reference); it is null
     * for an empty or mixed selection.
     */
    private @Getter Campaign sharedKind = null;
    /**
     * Index 2 is the type name; indexes 0 and 1 wrap the class name and the key in the error log
     * of getValue.
     */
    private static final String[] STRINGS;

    static {
        // decodes the string table of this class
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\n';
        int offset = -1;
        while (encodedLength > 0) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 84;
                        break;
                    case 1:
                        key = 8;
                        break;
                    case 2:
                        key = 39;
                        break;
                    case 3:
                        key = 105;
                        break;
                    case 4:
                        key = 84;
                        break;
                    case 5:
                        key = 60;
                        break;
                    default:
                        key = 52;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (100 ^ key));
                pos++;
            } while (pos < chars.length);
            decoded[index++] = new String(chars).intern();
            if ((offset += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            break;
        }
        STRINGS = decoded;
    }
    
    public SelectionGroup(@NotNull List<Archive> nodes) {
        this.nodes = nodes;
        // An empty selection skips splitting and counting, so count stays 0 and sharedKind stays
        // null.
        if (nodes.isEmpty()) {
            return;
        }
        {
            List<Node7> leaves = this.leaves;
            List<Document3> groups = this.groups;
           // This must run before registerListeners and aggregate, which read leaves and groups.
           NodeEditorUtils.splitNodes(leaves, groups, nodes);
        }

        registerListeners();
        updateSharedKind();
    }

    private void updateSharedKind() {
        sharedKind=null;
        if (nodes.size() == 0) {
            return;
        }
        // For campaigns A, A, B the loop finds B on the third item and clears sharedKind.
        sharedKind = nodes.get(0).getCampaign();
        for (Archive node : nodes) {
            if (sharedKind != node.getCampaign()) {
                sharedKind = null;
                return;
            }
        }
    }

    /**
     * Unions the bounds of all leaves and groups, skipping invalid ones. Each bound is first
     * transformed from its own campaign into sharedKind's space. An empty selection returns a
     * fresh, empty box.
     */
    public BoundingBox2 aggregate() {
        BoundingBox2 $totalRange = new BoundingBox2();
        for (Node7 node : leaves) {
            BoundingBox2 bounds = node.getBounds();
            if (BoundingBox2.isValid(bounds)) {
                bounds = bounds.transform(AppContext4.getTransform(node.getCampaign(), sharedKind));
                $totalRange.include(bounds);
            }
        }
        for (Document3 group : groups) {
            BoundingBox2 bounds = group.getBounds();
            if (BoundingBox2.isValid(bounds)) {
                bounds=bounds.transform(AppContext4.getTransform(group.getCampaign(), sharedKind));
                $totalRange.include(bounds);
            }
        }
        return $totalRange;
    }

    private void registerListeners() {
        // Example: 2 leaves and one group with 3 items below it give count 2 + 3 = 5.
        count = leaves.size();
        leafNodes.addAll(leaves);
        for (Document3 group : groups) {
            visitTree(group, this::countNode);
        }
    }

    /** Runs the action on every item below the document: its sub-documents, then the nodes of all of them. */
    private static void visitTree(Document3 group, java.util.function.Consumer<Archive> action) {
        group.forEachDocument(action::accept);
        group.forEachNode(action::accept);
    }

    private void countNode(Archive node) {
        count++;
        if (node instanceof Node7 leaf) {
            leafNodes.add(leaf);
        }
    }

    public boolean containsNode(@NotNull Archive item) {
        // A holder is used because the lambda cannot assign a local variable; the flag skips
        // further comparisons, but the walk still visits the rest.
        BooleanHolder contains = new BooleanHolder(false);
        // The fast path uses equals via List.contains, while the group walk below compares by
        // identity.
        if (item instanceof Node7 && leaves.contains(item)) {
            return true;
        }
        for (Document3 group : groups) {
            visitTree(group, node -> {
                        if (contains.getFlag()) {
                            return;
                        }
                        if (node == item) {
                            contains.setFlag(true);
                        }
                    });
        }
        return contains.getFlag();
    }

    @Override
    public @NotNull Stream<PropertyKey> getPropertyKeys() {
        return Stream.of();
    }
	
    @Override
    public String getTypeName() {
        return STRINGS[2];
    }

	public Set<Node7> getLeafNodes() {
		return leafNodes;
	}

	@Override
	public Object getValue(PropertyKey command) {
        {
            ItemEvent2 v = command.unwrap(ItemEvent2.class);
            if (v == null) {
                // For keys that are not ItemEvent2, only TYPE_MS has a value; any other key yields
                // null.
                if (command.unwrap(CommonProperty.class) == CommonProperty.TYPE_MS) {
                    return getTypeName();
                }
            }
            else {
                switch (v) {
                    case COUNTSELECTED:
                        // The selected count is returned as an Integer, while the impacted count
                        // below is returned as a String.
                        return nodes.size();
                    case COUNTIMPACTED:
                        return String.valueOf(count);
                    default:
                        // Other ItemEvent2 values are logged and fall through to null.
                        Log.logger.error(STRINGS[0] + getClass().getSimpleName() + STRINGS[1] + command + "");
                }
            }
        }
		return null;
	}

	public EditMode getDefaultAccess() {
        return EditMode.READ_ONLY;
    }

	@Override
	public EditMode getAccess(PropertyKey command, Object value) {
		{
            // Action keys are always enabled, because applyValue runs them on the whole selection.
            ActionFactory m = command.unwrap(ActionFactory.class);
			if (m != null) {
				return EditMode.ENABLED;
			}
            EditMode hairEntity = EditMode.ENABLED;
			// Every ItemEvent2 key is reported disabled; applyValue also refuses the two count
			// keys.
			if (command instanceof ItemEvent2) {
				switch ((ItemEvent2) command) {
					default:
						return EditMode.DISABLED;
				}
			}
			// The first leaf, then the first group, that reports DISABLED decides the result. Any
			// other answer from a member leaves it ENABLED.
			for (Node7 node : leaves) {
				if (node.getAccess(command, value) == EditMode.DISABLED) {
					return hairEntity = EditMode.DISABLED;
				}

			}
			if (hairEntity ==EditMode.ENABLED) {
				for (Document3 hairGroup : groups) {
					if (hairGroup.getAccess(command, value) == EditMode.DISABLED) {
						return hairEntity =EditMode.DISABLED;
					}
				}
			}
			return hairEntity;
		}
	}
	
	
	@Override
	public final boolean applyValue(PropertyKey command, Object value, boolean ucr) {
		{
			ActionFactory m = command.unwrap(ActionFactory.class);
			if (m != null) {
				// An exception from the action is logged and reported as false rather than thrown.
				try {
					return m.perform(this, value);
				} catch (Exception e) {
					Log.logger.error(Log.describe(e));
					return false;
				}
			}
            boolean hairEntity = true;
			if (command == ItemEvent2.COUNTIMPACTED) {
				return false;
			} else if (command == ItemEvent2.COUNTSELECTED) {
				return false;
			}
			// Every leaf and group receives the value even after one fails; the result is false if
			// any of them failed.
			for (Node7 node : leaves) {
				if (!node.applyValue(command, value, ucr)) {
					hairEntity = false;
				}
			}
			for (Document3 hairGroup : groups) {
				if (!hairGroup.applyValue(command, value, ucr)) {
					hairEntity = false;
				}
			}
			return hairEntity;
		}
	}
	/**
	 * 一个都没有被选择
	 */
	public boolean isNoneChecked() {
		// An empty selection counts as none checked.
		for (Archive item : nodes) {
			if (item.isChecked()) {
				return false;
			}
		}
		return true;
	}

	public boolean isAllReady() {
		// An empty list satisfies allMatch, so a selection with no groups and no leaves is all
		// ready.
		if (groups.stream().allMatch(e -> e.isReady()) && leaves.stream().allMatch(e -> e.hasState((byte) 4))) {
			return true;
		}
		return false;
	}

	/** @return the selected items */
	public List<Archive> getSelection() {
		return nodes;
	}

	/** @return the campaign all selected items belong to, null when they belong to several */
	public Campaign getGroupCampaign() {
		return sharedKind;
	}

	/**
	 * Collects the changed items of the selection: changed leaves into nodes, groups to apply as a whole into documents.
	 * @return true when only some of the selection changed
	 */
	public boolean collectChanges(List<Node7> nodes, List<Document3> documents) {
		// Forwards to collectLeaves, which takes the two lists in the opposite order.
		return collectLeaves(documents, nodes);
	}

	public Boolean collectLeaves(List<Document3> libraryMode, List<Node7> model) {
		for (Node7 leaf : leaves) {
			if (leaf.hasState((byte) 4)) {
				model.add(leaf);
			}
		}
        // This comparison assumes the model list starts empty. Example: 3 leaves with 2 in state 4
        // gives 2 != 3, so the result is true (partial).
        boolean hairGroup = model.size() != leaves.size();
		for (Document3 hairMesh : groups) {
			// Any group that reports a partial change makes the overall result true.
			if (collectNode(libraryMode, model, hairGroup, hairMesh)) {
				hairGroup = true;
			}
		}
		return hairGroup;
	}

    private boolean collectGroup(List<Document3> libraryMode, List<Node7> model, Document3 mesh) {
        boolean hairGroup = false;
        // Once one child returns true, that true is passed on to the later children, so they
        // return true as well.
        for (int i = 0; i < mesh.getChildCount(); i++) {
            if (collectNode(libraryMode, model, hairGroup, mesh.getChild(i)))
                hairGroup = true;
        }
        return hairGroup;
    }

    private boolean collectNode(List<Document3> libraryMode, List<Node7> model, boolean hairGroup, Document3 mesh) {
        // For an eligible group, its own changed leaves are added first, then its children are
        // examined. The group is queued whole only if no child reported anything.
        if (!mesh.isExcluded() && mesh.getOwner() == null && !mesh.isDetached() && !mesh.isChecked()) {
            for (Node7 hairLine : mesh.getLeaves()) {
                if (hairLine.hasState((byte) 4)) {
                    model.add(hairLine);
                }
            }
            // the group itself is queued when none of its children reported a change
            if (!collectGroup(libraryMode, model, mesh)) {
                libraryMode.add(mesh);
            } else {
                hairGroup = true;
            }
            return hairGroup;
        }
        // A group that is not eligible is queued whole without descending, if it is ready and
        // either has an owner or counts fewer than two RecycleBin items.
        if ((mesh.countOf(ItemKind.RecycleBin) < 2 || mesh.getOwner() != null) && mesh.isReady()) {
            libraryMode.add(mesh);
            return hairGroup;
        }
        // Any other checked group marks the result as partial.
        if (mesh.isChecked()) {
            hairGroup = true;
        }
        return hairGroup;
    }
}
