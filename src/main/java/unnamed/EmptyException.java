/*
 * A runtime exception with only the default constructor, so its message and cause are null.
 */
package unnamed;

public class EmptyException extends RuntimeException{ 
}
