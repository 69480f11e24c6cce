package unnamed;

import java.util.ArrayList;

public class SessionState extends PaintState implements Executable {

    public ArrayList<Tag2> tags = null;
    public TaskBar project = null;
    public ActivityItem activity = null;

    public TaskBase item = null;

    public int limit = 503;
    public int status = 1;
    public int index = 0;

    /** The timeline item selected, and the item, project row or trip area under the mouse. */
    public TaskBase selectedItem = null;
    public ActivityItem hoveredItem = null;
    public ProjectRecord hoveredTrack = null;
    public Object hoveredArea = null;
    /** The mouse button and click count of the last press, and how long a press is held before it drags (ms). */
    public int button;
    public int clickCount;
    public int holdTime;

    public SessionState() { }

    @Override
    public void execute() {
        tags = null;
        project = null;
        activity = null;
        limit = 503;
        status = 1;
        index = 0;
    }
}
