/*
 * Helpers that narrow a stream to the elements of one class, typed as that class.
 */
package unnamed;

import java.util.function.Predicate;
import java.util.stream.Stream;

public class StreamTypes {

  /**
   * Filters before casting, so the cast never fails; null elements are dropped because
   * isInstance(null) is false.
   */
  public static <RESULT extends INPUT, INPUT> Stream<RESULT> ofType(Stream<INPUT> source, Class<RESULT> resultClass){

    return (Stream<RESULT>) source.filter(instanceOf(resultClass)).map(resultClass::cast);
  }


  /**
   * Wraps Class.isInstance as a Predicate for use in filter calls.
   */
  public static <RESULT extends INPUT, INPUT> Predicate<INPUT> instanceOf(Class<RESULT> resultClass){

    return resultClass::isInstance;
  }
}
