package unnamed;

/**
 * A tree-table row that carries a schedule task beside its item ({@link TreeNodeRenderer} shows the task's colour
 * square, its progress and whether it is flagged or still incomplete).
 */
public interface AugmentedContainer extends TreeElement {

    /** The task of this row, or null. */
    TaskBase getTask();

    /** Whether the row's item has issues. */
    boolean isFlagged();

    /** The campaign the row's item belongs to. */
    Campaign getCampaign();

    /** Whether the row's item still lacks something. */
    boolean isIncomplete();
}
