/*
 * Function from one value to a result that may throw IOException.
 */
package unnamed;

import java.io.IOException;

@FunctionalInterface
public interface IOFunction<T,R> {

  R apply(T t) throws IOException;

}
