package unnamed;

/**
 * <p>
 * Source of a pattern list's operator name
 * </p>
 */
public interface Pattern2 {

   String getText();

   int getLength();
}
