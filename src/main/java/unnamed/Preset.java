/*
 * Holds a label and three integers. It can be built from explicit values, from the defaults 1, 5
 * and 10, or by copying another IntTriple2. self() swaps the preset for the first ScaleSize
 * constant whose three values equal its own, so a custom preset that matches a built-in size
 * resolves to that constant.
 */
package unnamed;

public final class Preset
  implements IntTriple2
{
  private String name;
  private int first;
  private int second;
  private int third;
  /**
   * Every preset built from plain integers, including the no-argument one, starts with this label.
   */
  private static final String defaultLabel;

  static
  {
    char[] arrayOfChar = "".toCharArray();
    int i = 0;
    while (i < arrayOfChar.length) // the table is empty: the label stays empty
    {
      int key;
      switch (i % 7) {
      case 0:
        key = 31; break;
      case 1:
        key = 122; break;
      case 2:
        key = 110; break;
      case 3:
        key = 110; break;
      case 4:
        key = 25; break;
      case 5:
        key = 58; break;
      default:
        key = 20; break;
      }
      arrayOfChar[i] = (char)(arrayOfChar[i] ^ (84 ^ key));
      i++;
    }
    defaultLabel = new String(arrayOfChar).intern();
  }

  public Preset()
  {
    this(1, 5, 10);
  }

  public Preset(int paramInt1, int paramInt2, int paramInt3) {
    setLabel(defaultLabel);

    setFirst(paramInt1);
    setSecond(paramInt2);
    setThird(paramInt3);
  }

  /**
   * The label and the three values are read once through the interface getters, so later setter
   * calls on the source do not reach this copy.
   */
  public Preset(IntTriple2 paramIntTriple)
  {
    setLabel(paramIntTriple.getLabel());

    setFirst(paramIntTriple.getFirst());
    setSecond(paramIntTriple.getSecond());
    setThird(paramIntTriple.getThird());
  }

  @Override
  public String getLabel()
  {
    return this.name;
  }

  @Override
  public void setLabel(String paramString)
  {
    this.name = paramString;
  }

  @Override
  public int getFirst()
  {
    return this.first;
  }

  @Override
  public void setFirst(int paramInt)
  {
    this.first = paramInt;
  }

  @Override
  public int getSecond()
  {
    return this.second;
  }

  @Override
  public void setSecond(int paramInt)
  {
    this.second = paramInt;
  }

  @Override
  public int getThird()
  {
    return this.third;
  }

  @Override
  public void setThird(int paramInt)
  {
    this.third = paramInt;
  }

  @Override
  public String toString()
  {
    return Message2.format(this.name, new Object[0]);
  }

  @Override
  public IntTriple2 self()
  {
    // This result only decides whether the loop below skips its first bound test.
    Flags4[] arrayOfFlags = SettingsDialog2.getLookup();

    // Constants are scanned in declaration order, so if two share the same values, the earlier one
    // is returned.
    ScaleSize[] arrayOfIntTriple1; int j = (arrayOfIntTriple1 = ScaleSize.values()).length;
    // While flags are set, the first entry is read before the bound is tested.
    boolean skipCheck = arrayOfFlags != null;
    for (int k = 0; skipCheck || k < j; k++)
    {
      skipCheck = false;
      IntTriple2 localIntTriple = arrayOfIntTriple1[k];

      int n = localIntTriple.getFirst() == getFirst() ? 1 : 0;
      int i1 = localIntTriple.getSecond() == getSecond() ? 1 : 0;
      int i2 = localIntTriple.getThird() == getThird() ? 1 : 0;

      // The label plays no part in the match: a preset (1, 5, 10) with any label returns the
      // constant whose getters give 1, 5 and 10.
      if ((n != 0) && (i1 != 0) && (i2 != 0)) {
        return localIntTriple;
      }
    }
    // When no constant matches all three values, the preset itself is returned unchanged.
    return this;
  }
}
