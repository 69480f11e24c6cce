/*
 * Consumer subtype that redeclares accept, usable wherever Consumer is expected.
 */
package unnamed;

import java.util.function.Consumer;

@FunctionalInterface
public interface ItemConsumer<T> extends Consumer<T> {

  void accept(T item);

}
