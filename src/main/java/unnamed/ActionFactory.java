package unnamed;

import java.util.function.BiPredicate;
import java.util.function.Function;

/**
 * A button property: its value is the button description (made per context) and writing it runs the action.
 * Created by {@link EvalContext#createAction}.
 * @param <C> type of the context the action runs on
 * @param <B> type of the button description
 */
public class ActionFactory<C, B> extends EditorControl<C, Object> {
    private final Function<C, B> factory;
    private final BiPredicate<C, Object> action;

    public ActionFactory(PropertyType type, String name, Function<C, B> factory, BiPredicate<C, Object> action,
                         Function<C, EditMode> access) {
        // The factory serves as the property's getter and the action as its setter. Reading makes
        // a button description; writing runs the action.
        super(type, name, factory::apply, action::test, access);
        this.factory = factory;
        this.action = action;
    }

    /**
     * @param context context the button is shown for
     * @return the button description for that context
     */
    public B create(C context) {
        return factory.apply(context);
    }

    /**
     * Runs the action.
     * @param context context the action runs on
     * @param argument what the action was started with (the button, an event), may be null
     * @return whether the action did its work
     */
    public boolean perform(C context, Object argument) {
        // The return value is the action's own answer; nothing here checks it.
        return action.test(context, argument);
    }
}
