/*
 * Pairs a TreeElement with a value, both fixed at construction, and carries a tag and a data
 * object that callers may set later; nothing in this class reads them.
 */
package unnamed;

public class NodeBinding
{ 
  private TreeElement node = null;
  private Object value = null;
  private Object tag = null;
  private Object data = null;

  public TreeElement getNode()
  { return node; }

  public Object getValue()
  { return value; }

  public Object getTag()
  { return tag; }

  public Object getData()
  { return data; }

  public void setTag(Object value)
  { this.tag = value; }

  public void setData(Object value)
  { this.data = value; }

  public NodeBinding(TreeElement node, Object value)
  {
   this.node = node;
   this.value = value; 
  } 

}
