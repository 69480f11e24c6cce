package unnamed;

import java.util.EventListener;

/** Listens to the changes of a tree of rename options or files. */
public interface TreeListener extends EventListener {
    void onFailure(TreeEvent event);

    void onAdded(TreeEvent event);

    void onRemoved(TreeEvent event);

    void onChanged(TreeEvent event);

    void onLoadFailed(TreeEvent event);
}
