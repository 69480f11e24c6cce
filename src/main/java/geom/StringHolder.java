package geom;

/**
 * Holds a static {@code String} tag.
 */
public class StringHolder
{
  /**
   * The stored tag.
   */
  private static String tag;

  static
  {
    // The tag is null at class load, so this assignment never happens and the tag starts as null.
    if (StringHolder.getTag() != null)
    {
      StringHolder.setTag("Pwqcu");
    }
  }

  /*
   * Not instantiable.
   */
  private StringHolder() { }

  public static void setTag(final String tag) { StringHolder.tag = tag; }

  public static String getTag()
  {
    return StringHolder.tag;
  }
}
