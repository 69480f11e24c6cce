package unnamed;

import java.util.ArrayList;

public class SessionState implements Executable {

    public ArrayList<Tag> tags = null;
    public TaskBar project = null;
    public ActivityItem activity = null;

    public TaskBase item = null;

    public int limit = 503;
    public int status = 1;
    public int index = 0;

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
