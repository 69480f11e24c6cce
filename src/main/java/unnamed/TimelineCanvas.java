package unnamed;

import java.util.Calendar;

import javax.swing.JScrollPane;

/**
 * The timeline of the main window's list view, or the print preview of one item group (when an item is given).
 */
public class TimelineCanvas extends ModelDefaults {
    /**
     * Null when the canvas shows the whole session rather than one group's print preview.
     */
    private final ItemGroup3 item;

    public TimelineCanvas(AppContext2 app, ItemGroup3 item) {
        super(app);
        this.item = item;
    }

    /** The group this canvas previews (null: the whole session). */
    public ItemGroup3 getItem() {
        return item;
    }

    public Calendar getCalendar() {
        return getViewStart();
    }

    public Object getPaintState() {
        return getSelection();
    }

    /** Shows unit steps, starting offset units from date. */
    public void alignTo(Calendar date, Formatter unit, int offset) {
        // The step unit is set before the cursor moves, and the single repaint below shows both
        // changes.
        schedule.frequency = unit;
        setCursorDate(addUnits(date, unit, offset).getTime());
        repaint();
    }

    /** Shows this canvas in scrollView. */
    public void attachTo(JScrollPane scrollView) {
        // The pane shows the canvas first; then the canvas keeps the pane it sits in.
        scrollView.setViewportView(this);
        setScrollPane(scrollView);
    }

    public int getContentHeight() {
        return getPreferredHeight();
    }
}
