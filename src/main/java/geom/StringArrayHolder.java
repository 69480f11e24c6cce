package geom;

/**
 * Holds a static {@code String} array.
 */
public class StringArrayHolder
{
  /**
   * Array of {@code String}s that holds the values.
   */
  private static String[] values;

  /**
   * The field is still null at class load, so this branch never runs and the values stay null
   * until setValues is called.
   */
  static
  {
    if (StringArrayHolder.getValues() != null)
    {
      StringArrayHolder.setValues(new String[5]);
    }
  }

  /*
   * Not instantiable.
   */
  private StringArrayHolder() { }

  public static void setValues(final String[] values)
  {
    // The array is stored by reference, so later changes by the caller are visible to all readers.
    StringArrayHolder.values = values;
  }

  public static String[] getValues() { return StringArrayHolder.values; }
}
