/*
 * Observable that hands its one fixed Widget to every registered observer whenever notifyListeners
 * is called.
 */
package unnamed;

import java.util.Observable;

class ChangeNotifier extends Observable {
    private final Widget data;

    public ChangeNotifier(Widget data) {
        this.data = data;
    }

    void notifyListeners() {
        // Without setChanged first, notifyObservers would return without calling any observer.
        setChanged();
        notifyObservers(data);
    }
}
