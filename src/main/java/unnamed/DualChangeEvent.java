/*
 * Change event that carries two ChangeSource references alongside its source.
 */
package unnamed;

import javax.swing.event.ChangeEvent;

public class DualChangeEvent extends ChangeEvent {
    private static final long serialVersionUID = 6335272121504158369L;
    public final ChangeSource first;
    public final ChangeSource second;
    /**
     * The constructor takes second before first, so callers must pass them in that order.
     */
    public DualChangeEvent(Object source, ChangeSource second, ChangeSource first) {
        super(source);
        this.first = first;
        this.second = second;
    }
}
