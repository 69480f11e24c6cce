package geom;

/**
 * Holds a static flag.
 */
public class FlagHolder
{
  /**
   * The stored flag, set in the static initializer.
   */
  private static boolean ready;

  static
  {
    // The flag starts false, so loading the class always sets it to true.
    if (!FlagHolder.isReady()) { FlagHolder.setReady(true); }
  }

  /*
   * Not instantiable.
   */
  private FlagHolder() { }

  public static void setReady(final boolean ready)
  {
    // Static and shared, so any caller can clear the flag for all readers.
    FlagHolder.ready = ready;
  }

  public static boolean isReady() { return FlagHolder.ready; }

  /**
   * Returns whether or not the flag is unset.
   * @return is the flag <em>not</em> set.
   */
  public static boolean isNotReady()
  {
    // Always the opposite of isReady.
    return (FlagHolder.isReady() == false);
  }
}
