/*
 * Wraps a FilteredTreeTableModel parent and a SceneNode together with an AsyncTreeLoad state. Its
 * getters read the state's treeSource, expanded, sequence and parent fields at each call, so they
 * reflect later changes to that state.
 */
package unnamed;

class RecordHolder {

    final FilteredTreeTableModel parent;
    private final AsyncTreeLoad state;
    public final SceneNode info;

    public DraggableTreeTable getSource() {
        return state.treeSource;
    }

    public boolean isActive() {
        return state.expanded;
    }

    RecordHolder(FilteredTreeTableModel parent, AsyncTreeLoad state, SceneNode info) {
        this.parent = parent;
        this.state = state;
        this.info = info;
    }

    public int getCount() {
        return state.sequence;
    }

    public RefreshMode getHandle() {
        return state.parent;
    }

}
