package unnamed;

import java.util.ArrayList;
import java.util.List;

/** What a paint pass of the timeline found and keeps: the picked and hovered rows, the mouse event, the selection. */
public class PaintState {
    public Object picked;
    public Object hovered;
    public BaseNode anchorNode;
    public int eventId;
    public int mode;
    public List<Interval> selection;
    public ArrayList<Interval> matches;
}
