/*
 * Declares 23 callbacks, each taking a DialogEvent, in groups for lifecycle, persistence,
 * selection, structural edits, expansion, view operations and validation. None has a default body,
 * so an implementer must supply all of them, even as empty methods.
 */
package unnamed;

import java.util.EventListener;

/**
 * EventListener is a marker with no methods, so all behaviour comes from the callbacks below.
 */
public interface MREventListener extends EventListener {

    public abstract void onStart(DialogEvent event);
    public abstract void onStop(DialogEvent event);
    public abstract void onPause(DialogEvent event);
    public abstract void onResume(DialogEvent event);

    public abstract void onSave(DialogEvent event);
    public abstract void onLoad(DialogEvent event);
    public abstract void onClose(DialogEvent event);
    public abstract void onOpen(DialogEvent event);

    public abstract void onSelect(DialogEvent event);
    public abstract void onDeselect(DialogEvent event);
    public abstract void onChange(DialogEvent event);

    public abstract void onAdd(DialogEvent event);
    public abstract void onRemove(DialogEvent event);
    public abstract void onRename(DialogEvent event);
    public abstract void onMove(DialogEvent event);

    public abstract void onExpand(DialogEvent event);
    public abstract void onCollapse(DialogEvent event);

    public abstract void onSort(DialogEvent event);
    public abstract void onFilter(DialogEvent event);
    public abstract void onRefresh(DialogEvent event);
    public abstract void onReset(DialogEvent event);

    public abstract void onValidate(DialogEvent event);
    public abstract void onError(DialogEvent event);
}
