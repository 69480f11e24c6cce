/*
 * Event source contract whose default methods keep listeners in the static ListenerRegistry, keyed
 * by the source, and deliver events to them. fireType and fireWithChangeSet build an EditEvent and
 * pass it to dispatch. dispatch stamps the source on the event and calls each listener until one
 * stops propagation. supports checks a mode against the per-factory list from getTypesFor.
 */
package unnamed;

public interface EventSource {
    TransformMode[] getSupportedTypes();

    default TransformMode[] getTypesFor(AppearanceFactory factory) {
        return getSupportedTypes();
    }


    @Deprecated
    void notifyChange(TransformMode type, Settings3 changeSet);

    /**
     * Returns false for a null list; modes are compared by identity.
     */
    default boolean supports(TransformMode type, AppearanceFactory factory) {
        TransformMode[] supportedTypes = getTypesFor(factory);
        if(supportedTypes == null)
            return false;
        for (TransformMode t : supportedTypes) {
            if (t == type)
                return true;
        }
        return false;
    }

    default void addListener(EditListener listener) {
        ListenerRegistry.addListener(this, listener);
    }

    default void removeListener(EditListener listener) {
        ListenerRegistry.removeListener(this, listener);
    }

    /**
     * The wrapper listener is returned so the caller can later pass it to removeListener. ANYTHING
     * matches every event type.
     */
    default EditListener addRunnableListener(EventType3 type, Runnable action) {
        EditListener el = new EditListener() {
            @Override
            public void onEvent(EditEvent e) {
                if (type == EventType3.ANYTHING || e.getType() == type)
                    action.run();
            }
        };
        addListener(el);
        return el;
    }

    /**
     * Like addRunnableListener, but it forwards the whole event to the given listener instead of
     * running an action.
     */
    default EditListener addFilteredListener(EventType3 type, EditListener source) {
        EditListener el = new EditListener() {
            @Override
            public void onEvent(EditEvent e) {
                if (type == EventType3.ANYTHING || e.getType() == type)
                    source.onEvent(e);
            }
        };
        addListener(el);
        return el;
    }




    default void clearListeners() {
        ListenerRegistry.clearListeners(this);
    }

    // fire event
    default void dispatch(EditEvent pass) {
        // Any source set on the event before this call is replaced by this source.
        pass.setSource(this);
        pass.resetPropagation();

        for (EditListener listener : ListenerRegistry.getListeners(this)) {
            listener.onEvent(pass);

            // A listener that calls stopPropagation keeps all later listeners from seeing the
            // event.
            if (!pass.isPropagating())
                break;
        }
    }

    // fire an event with an empty change set
    default void fireType(EventType3 type) {
        dispatch(new EditEvent(type, this));
    }

    /**
     * A null change set falls back to the constructor that creates an empty one.
     */
    default void fireWithChangeSet(EventType3 type, Settings3 changeSet) {
        if(changeSet == null)
            dispatch(new EditEvent(type, this));
        else
            dispatch(new EditEvent(type, this, changeSet));
    }

}
