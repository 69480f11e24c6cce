/*
 * Wraps a List of FloatPoint3 points and starts with an empty ArrayList. The list-taking
 * constructor and setItems store the given list itself, so changes made through either reference
 * are shared.
 */
package unnamed;

import geom.FloatPoint3;
import java.util.ArrayList;
import java.util.List;

public class ItemList {
    private List<FloatPoint3> items = null;

    public ItemList() {
    	items = new ArrayList<>();
    }
    
    public ItemList(List<FloatPoint3> items) {
        this.items = items;
    }

    public void setItems(List<FloatPoint3> items) {
        this.items = items;
    }
    
    public void add(FloatPoint3 item) {
    	this.items.add(item);
    }
    
    public FloatPoint3 get(int index) {
    	return this.items.get(index);
    }

    public List<FloatPoint3> getItems() {
        return items;
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }
}
