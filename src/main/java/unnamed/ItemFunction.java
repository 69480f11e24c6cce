/*
 * Function subtype that redeclares apply, usable wherever Function is expected.
 */
package unnamed;

import java.util.function.Function;

@FunctionalInterface
public interface ItemFunction<T,R> extends Function<T,R> {

  R apply(T item);

}
