/*
 * Callback taking one value whose body may throw IOException.
 */
package unnamed;

import java.io.IOException;

@FunctionalInterface
public interface IOConsumer<T> {

  void accept(T t) throws IOException;
}
