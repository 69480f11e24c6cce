package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An entry of a custom rules file: an action ({@link ActionType3}) with its arguments. */
public class EntityNode extends ContainerNode {
    /** The arguments of an entry, as a list. */
    public record Data(List<Node2> list) {
        public List<Node2> getList() {
            return list;
        }
    }

    private final ActionType3 type;
    private final List<Node2> arguments;

    public EntityNode(ContainerNode parent, ActionType3 type, List<Node2> arguments) {
        super(parent);
        this.type = type;
        // A copy, so later changes to the caller's list do not reach the entry. A null list gives
        // no arguments.
        this.arguments = arguments == null ? new ArrayList<>() : new ArrayList<>(arguments);
        // Each argument is wrapped in an Argument made with this entry as its parent. The wrappers
        // themselves are not kept in this class.
        this.arguments.forEach(argument -> new Argument(this, argument));
    }

    EntityNode(ContainerNode parent) {
        this(parent, null, null);
    }

    /** @return the action of the entry, null when the rules file names none */
    public ActionType3 getType() {
        return type;
    }

    /** @return the arguments of the entry */
    public List<Node2> getArguments() {
        // A read-only view over the entry's copy.
        return Collections.unmodifiableList(arguments);
    }

    /** @return the arguments of the entry, as a list */
    public Data getData() {
        // A new record on each call, holding the read-only view.
        return new Data(getArguments());
    }

    @Override
    protected boolean isActive(Configurable pipeline) {
        // An entry has no condition of its own and is always active.
        return true;
    }

    @Override
    public ContainerNode createNode() {
        return new EntityNode(this);
    }

    /**
     * An argument of an entry as a child node of the entry (SharingActionProvider reads a SUBLIST_COLUMN's column
     * name there): the argument's rule node, under the entry.
     */
    static final class Argument extends ContainerNode implements Node2 {
        private final Node2 value;

        Argument(EntityNode parent, Node2 value) {
            super(parent);
            this.value = value;
        }

        @Override
        protected boolean isActive(Configurable pipeline) {
            return true;
        }

        @Override
        public ContainerNode createNode() {
            // The copy has no parent and shares the same value node.
            return new Argument(null, value);
        }

        /** The node's (empty) children, untyped: the tree and the rule syntax type their children apart. */
        @Override
        @SuppressWarnings("rawtypes")
        public List getChildren() {
            return super.getChildren();
        }

        @Override
        public boolean isLiteral() {
            return value.isLiteral();
        }

        @Override
        public boolean isFixed() {
            return value.isFixed();
        }

        @Override
        public String getOperatorName() {
            return value.getOperatorName();
        }

        @Override
        public String getValue() {
            return value.getValue();
        }

        @Override
        public List<String> getParts() {
            return value.getParts();
        }

        /**
         * Setters act on the wrapped node, which is the same object held in the entry's argument
         * list.
         */
        @Override
        public boolean setOperatorName(String operatorName) {
            return value.setOperatorName(operatorName);
        }

        @Override
        public boolean setArguments(List<Node2> argList) {
            return value.setArguments(argList);
        }

        @Override
        public boolean isEmpty() {
            return value.isEmpty();
        }

        @Override
        public boolean isWildcard() {
            return value.isWildcard();
        }

        @Override
        public void setWildcard(boolean wildcard) {
            value.setWildcard(wildcard);
        }

        @Override
        public boolean updateWildcard() {
            return value.updateWildcard();
        }

        @Override
        public PatternList asPatternList() {
            return value.asPatternList();
        }

        @Override
        public boolean isFiltered() {
            return value.isFiltered();
        }

        @Override
        public String toString() {
            return value.toString();
        }
    }
}
