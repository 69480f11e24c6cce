/*
 * Wraps an addressable payload in a tree node so it can serve as an item provider, evaluator,
 * action handler and configurable element, with its label, property keys and property lookups
 * answered by the payload.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.Collection;
import java.util.stream.Stream;

public class TagTreeWrapper extends ListTreeNode<Addressable, TagTreeWrapper>
        implements ItemProvider, Evaluator, ActionHandler, Configurable, TreeElement {

    public TagTreeWrapper() {
        this(null, null);
    }

    /**
     * The parent link is set by the base constructor before the payload is stored; both may be
     * null, as the no-argument constructor passes.
     */
    public TagTreeWrapper(@Nullable TagTreeWrapper parent, @Nullable Addressable payload) {
        super(parent);
        setPayload(payload);
    }

    @Nullable
    public NodePayload getNode() {
        return getPayload();
    }

    public String getName() {
        return label();
    }

    @Override
    public Stream<PropertyKey> getPropertyKeys() {
        return (getPayload()).streamChildren();
    }

    @Override
    public String getLabel() {
        return getPayload().getLabel();
    }

    @Override
    public Collection<MenuEntry> getItems(@NotNull MenuContext context) {
        // Menu entries come from the payload when it handles actions itself; otherwise the list
        // CollectionUtil.toList() builds from no elements is returned.
        return getPayload() instanceof ActionHandler
                ? ((ActionHandler) getPayload()).getItems(context)
                : CollectionUtil.toList();
    }

    @Override
    public Object lookupProperty(String name, String... offsets) {
        return getPayload().lookupProperty(name, offsets);
    }

    public static TagTreeWrapper create() {
        return new TagTreeWrapper();
    }

    @Override
    public TagTreeWrapper createNode() {
        return create();
    }
}
