package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * An options panel ({@link ItemBuilder}) laid out as rows of actions: the primary actions stand under the panel's
 * defaults, the state actions are its layout options and the secondary (detail) actions follow the items the rules
 * add. Subclasses add their own actions to each.
 */
public abstract class ActionProvider extends ItemBuilder {

    /** The item a row of actions starts with, and the default item of the panel: the empty filler. */
    protected static final Item6 Actions = EMPTY_ITEM;

    /** The actions under the panel's defaults, each in the given edit mode. */
    public List<Item6> createPrimaryActions(EvalContext context, EditMode l1, EditMode l2, EditMode l3, EditMode l4) {
        // Calls the ItemBuilder version directly. Calling buildEmptyItems here would come back
        // through the override below and never end.
        return new ArrayList<>(super.buildEmptyItems(context, l1, l2, l3, l4));
    }

    @Override
    public List<Item6> buildEmptyItems(EvalContext context, EditMode l1, EditMode l2, EditMode l3, EditMode l4) {
        // The defaults pass through createPrimaryActions, so a subclass override of it shapes the
        // panel.
        return createPrimaryActions(context, l1, l2, l3, l4);
    }

    /** The primary actions, all hidden (they stay bound to the context without showing). */
    public List<Item6> createHiddenActions(EvalContext context) {
        return createPrimaryActions(context, EditMode.HIDDEN, EditMode.HIDDEN, EditMode.HIDDEN, EditMode.HIDDEN);
    }

    /** The state (draw and layout) options of the context. */
    public List<Item6> createStateActions(EvalContext context) {
        // Goes to ItemBuilder directly, for the same reason as createPrimaryActions.
        return super.buildLayoutOptions(context);
    }

    @Override
    public List<Item6> buildLayoutOptions(EvalContext context) {
        return createStateActions(context);
    }

    /** The detail actions, shown after the items the rules add. */
    public List<Item6> createSecondaryActions(EvalContext context) {
        List<Item6> actions = new ArrayList<>();
        addDetailActions(context, actions);
        return actions;
    }

    @Override
    public List<Item6> buildGroupList(EvalContext context) {
        // The rules' items come first and the detail actions after them.
        List<Item6> items = super.buildGroupList(context);
        items.addAll(createSecondaryActions(context));
        return items;
    }

    /** Adds the detail actions of the context: here its default action. */
    protected void addDetailActions(EvalContext context, List<Item6> actions) {
        actions.add(createDefaultAction(context, EditMode.ENABLED));
    }

    /** The action the context offers first: localizing it. */
    public ButtonItem createDefaultAction(EvalContext context, EditMode accessLevel) {
        return createLocalizeButton(context, accessLevel);
    }

    /** The item standing for the panel when nothing else is chosen. */
    public Item6 getDefaultItem(EditMode primary, EditMode layout, EvalContext context) {
        // The arguments are not read: the result is always the empty filler.
        return Actions;
    }
}
