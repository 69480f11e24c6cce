package unnamed;

import java.util.function.Predicate;

/**
 * A block of rules: applied when its condition holds for the context ({@link ContainerNode#forEachChild} walks
 * the active blocks of an if / else-if / else chain). A block without condition always holds, and
 * {@link RuleSetManager} answers an empty one when no rules are loaded.
 */
public class EmptyRuleList extends ContainerNode {
    /** How the block joins the blocks before it. */
    public final ConnectiveType connective;
    private final Predicate<Configurable> condition;

    public EmptyRuleList() {
        // A root block: no parent, IF, and no condition, so it always applies.
        this(null, ConnectiveType.IF, null);
    }

    /**
     * @param parent the block that holds this one, null for the root
     * @param connective how the block joins the blocks before it
     * @param condition when the block applies, null for always
     */
    public EmptyRuleList(ContainerNode parent, ConnectiveType connective, Predicate<Configurable> condition) {
        super(parent);
        // A null connective becomes IF, so the field is never null.
        this.connective = connective == null ? ConnectiveType.IF : connective;
        this.condition = condition;
    }

    @Override
    protected boolean isActive(Configurable pipeline) {
        // Without a condition the block holds for every context.
        return condition == null || condition.test(pipeline);
    }

    @Override
    public ContainerNode createNode() {
        // A new child block is an unconditional IF under this one.
        return new EmptyRuleList(this, ConnectiveType.IF, null);
    }
}
