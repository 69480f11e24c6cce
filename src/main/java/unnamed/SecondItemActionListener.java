/*
 * Each action feeds the Archive captured at construction to the stored consumer. The event is
 * ignored, and the Owner3 reference is stored but not read here.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Consumer;

class SecondItemActionListener implements ActionListener {
    final Owner3 owner;
    private final Consumer consumer;
    private final Archive item;
    SecondItemActionListener(Owner3 owner, Consumer consumer, Archive item) {
        this.owner = owner;
        this.consumer = consumer;
        this.item = item;
    }
    @Override
    public void actionPerformed(ActionEvent ignored) {
        consumer.accept(item);
    }
}
