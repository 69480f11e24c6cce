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
        this.arguments = arguments == null ? new ArrayList<>() : new ArrayList<>(arguments);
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
        return Collections.unmodifiableList(arguments);
    }

    /** @return the arguments of the entry, as a list */
    public Data getData() {
        return new Data(getArguments());
    }

    @Override
    protected boolean isActive(Configurable pipeline) {
        return true;
    }

    @Override
    public ContainerNode createNode() {
        return new EntityNode(this);
    }
}
