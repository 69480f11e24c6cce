/*
 * Holds one Settings3 reference given at construction, with no setter.
 */
package unnamed;

public class SourceHolder
{ 
  private Settings3 source = null;

  public Settings3 getSource()
  { return source; } 

  public SourceHolder(Settings3 data)
  { 
    this.source = data;
  } 
}
