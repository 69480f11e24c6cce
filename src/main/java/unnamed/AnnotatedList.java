/*
 * Keeps an ordered list of MutablePoint4 items alongside an optional key-value store in a
 * Settings3 that is created on the first put. Until a value has been put, get(key) returns null.
 */
package unnamed;

import geom.MutablePoint4;
import java.util.ArrayList;

public class AnnotatedList {
    private ArrayList<MutablePoint4> items = null;
    private Settings3 map = null;

    public void put(Object key, Object value) {
        if (map == null) map = new Settings3();
        map.put(key, value);
    }

    public Object get(Object key) {
        return map != null ? map.get(key) : null;
    }

    /**
     * Returns the list field itself, so changes made through the result show up in this object,
     * and the reverse.
     */
    public ArrayList<MutablePoint4> getItems() {
        return items;
    }

    
    public AnnotatedList() {
    	items = new ArrayList<>();
    }
    
    public void setItems(ArrayList<MutablePoint4> items) {
        this.items = items;
    }
    
    public void add(MutablePoint4 item) {
    	this.items.add(item);
    }
    
    public MutablePoint4 get(int index) {
    	return this.items.get(index);
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }
}
