package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of items that a pick offers together: a pick on one of them lists every item of the folder
 * in the pick menu ({@link PickDispatcher}), each once.
 */
public class ItemFolder {

    private final List<Node7> items = new ArrayList<>();

    /** Lists the folder's items in a menu of picked items, leaving out those already listed. */
    public void addMenuEntries(EntryGroup menu) {
        for (Node7 item : items) {
            // An item already among the menu's owners is skipped, so each item of the folder is
            // listed once.
            if (!menu.getOwners().contains(item)) {
                item.addMenuEntries(menu);
            }
        }
    }
}
