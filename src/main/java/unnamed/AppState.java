package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The state of a station row of the project trees: the row's model, kept under the key of the tree node it belongs
 * to (a change of it is passed to that node and its children, {@link TreeNode#propagateChange}), with its label, the
 * content context its targets (the candidates it may be shown at) are found in, the target it shows by default, the
 * view a target opens in, the option chosen among the configured names, and the search over its targets (the index of
 * the found target; 0 resets it). The program's state ({@link #getInstance()}) gives the configuration the start
 * opened.
 */
public class AppState implements TreeElement, ActionHandler {

    /** The option names the configuration lists (Settings sets them), and the first of them, the default option. */
    public static String[] selectedNames;
    /**
     * These are static and shared by every row, not held per row.
     */
    public static String firstName;

    /**
     * This state has no node key, no context and no targets, so its holding document is always
     * null.
     */
    private static final AppState INSTANCE = new AppState(null, "", null, Collections.emptyList(), "");

    private final Object nodeKey;
    private final String label;
    private final Context3 context;
    private final List<Candidate> targets;
    private final String targetName;

    /** The view a target of the row opens in. */
    public NodeState state = NodeState.SCAN;

    private int index;
    private boolean expanded;
    private String currentName;

    /**
     * @param nodeKey    key (id) of the tree node the row belongs to
     * @param context    content the targets are found in, or null
     * @param targets    the candidates the row may be shown at
     * @param targetName name of the target shown by default, "" for none
     */
    public AppState(Object nodeKey, String label, Context3 context, List<Candidate> targets, String targetName) {
        this.nodeKey = nodeKey;
        this.label = label == null ? "" : label;
        this.context = context;
        // The list is copied, so later changes to the caller's list never reach the row. A null
        // list gives no targets.
        this.targets = new ArrayList<>(targets == null ? List.of() : targets);
        this.targetName = targetName == null ? "" : targetName;
    }

    /** The program's state. */
    public static AppState getInstance() {
        return INSTANCE;
    }

    /** The project the start opened (its access entry names the configuration), or null. */
    public Project3 getConfiguration() {
        final AppContext5 context5 = AppContext5.getInstance();
        return context5 == null ? null : context5.getProjector();
    }

    /** The key of the tree node the row belongs to (TreeUtils.findNode). */
    public Object getNodeKey() {
        return nodeKey;
    }

    public String getLabel() {
        return label;
    }

    public Context3 getContext() {
        return context;
    }

    public List<Candidate> getTargets() {
        // A read-only view. The list itself never changes after construction.
        return Collections.unmodifiableList(targets);
    }

    /** The name of the target shown by default, "" for none. */
    public String getTargetName() {
        return targetName;
    }

    /** The names of the targets shown by default: the default target's. */
    public List<String> getTargetNames() {
        return targetName.isEmpty() ? List.of() : List.of(targetName);
    }

    /** The chosen option: the one last applied, else the configuration's first. */
    public String getCurrentName() {
        // Before any apply() this falls back to the static firstName, which is null until it is
        // set.
        return currentName != null ? currentName : firstName;
    }

    /** Chooses one of the configured options for the row. */
    public void apply(String name) {
        currentName = name;
    }

    /** Whether the option at the position (in the configured names) is the chosen one. */
    public boolean getFlag(byte position) {
        // A null list, an out-of-range position or a null entry gives false. Only the configured
        // name is trimmed. Example: names {" A ", "B"} with current "A" makes position 0 true.
        return selectedNames != null && position >= 0 && position < selectedNames.length
                && selectedNames[position] != null && selectedNames[position].trim().equals(getCurrentName());
    }

    /** The document the row lies in: the model of its content's campaign, or null without one. */
    @Override
    public Document3 getHoldingDocument() {
        // A null context or campaign gives null.
        final Campaign campaign = context == null ? null : context.getCampaign();
        return campaign == null ? null : campaign.getModel();
    }

    /** Whether the row is opened in the project trees (AppContext3.expand / collapse). */
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** Sets the position of the found target among the targets (0: the search is reset). */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Finds the first target whose name holds the text and makes it the found one.
     * @param ignoreCase whether the case of letters counts
     * @param keepOnMiss whether the found target stays when no target holds the text (else the search is reset)
     */
    public void applySearch(String text, boolean ignoreCase, boolean keepOnMiss) {
        final String searched = text == null ? "" : text;
        // When ignoreCase is true both sides are lowercased with the default locale, so case does
        // not count.
        final String needle = ignoreCase ? searched.toLowerCase() : searched;
        for (int i = 0; i < targets.size(); i++) {
            final String name = targets.get(i).getDisplayName();
            // Targets with a null name are skipped. An empty text matches the first target that
            // has a name.
            if (name != null && (ignoreCase ? name.toLowerCase() : name).contains(needle)) {
                index = i;
                return;
            }
        }
        // A reset gives index 0, which cannot be told apart from the first target being the one
        // found.
        if (!keepOnMiss) {
            index = 0;
        }
    }

    @Override
    public String toString() {
        return label;
    }
}
