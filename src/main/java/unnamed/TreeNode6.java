/*
 * A node of a NodeTree with a name, a display label, a key and a parent, plus a lazily created
 * child list and its own property bag. addChild links both ways: the child is appended to the
 * list, and its key becomes the parent's name. An item is found by asking the owning tree for the
 * one named like this node. buildTree recursively converts the subtree into SceneNode objects.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class TreeNode6 implements TreeElement
{

  private PropertyBag properties = new PropertyBag(); 
  public PropertyBag getProperties()
  { return properties; }

  public Object getProperty(String key)
  { return properties.getObject(key); }

  public String getStringProperty(String key)
  { return properties.getValue(key); }

  public void setProperty(String key, Object value)
  { properties.put(key, value); }

  private String name; 
  private String label; 
  private String key; 
  private NodeTree tree; 
  private TreeNode6 parent; 
  private List<TreeNode6> children = null;  

  public NodeTree getTree()
  { return tree; } 

  /**
   * Depends on the tree's items having been set, since findItem scans that list.
   */
  public AngleFileUpdater getItem()
  { return tree.findItem(name); } 

  public Object getItemValue(String key)
  { 
    AngleFileUpdater f = getItem(); 
    if (f==null) return null;  
    return ItemValues.get(key, f);
  } 

  public String getSecondLabel()
  { return strings[1]; } 

  public String getName()
  { return this.name; } 

  public String getLabel()
  { return this.label; } 

  public String getKey()
  { return this.key; } 

  public TreeNode6 getParent()
  { return this.parent; } 

  /**
   * Null until the first addChild, so callers must check for null before iterating.
   */
  public List<TreeNode6> getChildren()
  { return this.children; } 

  public void setName(String value)
  { this.name = value; } 

  public void setLabel(String value)
  { this.label = value; } 

  public void setKey(String value)
  { key = value; } 

  public void setParent(TreeNode6 node)
  { 
    this.parent = node;
    // Detaching with null sets the key to the empty string rather than to null.
    if (this.parent != null) this.key = this.parent.getName();
    else this.key = "";
  } 

  public boolean isLeaf()
  { 
    // A missing list and an empty list both count as a leaf.
    if (children != null)
    { 
      if (children.size() > 0) return false; 
    } 
    return true;  
  }

  /**
   * Two-entry table filled once by the static block: entry 0 is logged when a child fails in
   * buildTree, and entry 1 is returned by getSecondLabel.
   */
  private static final String[] strings; 
   // decodes the string table: each entry is XOR-ed with a key that cycles over seven values
   static
   {
     String[] s = new String[2];       
     int index = 0;
     String source = "";
     int length = "".length();
     int count = 39;
     int pos = -1;
     while (!source.isEmpty()) // the table is empty: the strings stay unset
     { 
       char chars[] = source.substring(++pos, pos + count).toCharArray();  
       int j = 0;
       do
       {            
         int k9; 
         switch (j % 7)
         {     
           case 0: 
             k9 = 0x1e; 
             break;              
           case 1: 
             k9 = 0x16; 
             break;      
           case 2: 
             k9 = 0x47; 
             break;      
           case 3: 
             k9 = 0x13; 
             break; 
           case 4: 
             k9 = 0x44; 
             break;       
           case 5: 
             k9 = 8; 
             break;      
           default: 
             k9 = 0x3b; 
             break;    
         }    
         chars[j] = (char)(chars[j] ^ (55 ^ k9));
         j++;
       } 
       while (j < chars.length);

       s[index++] = new String(chars).intern(); 
       if ((pos += count) >= length) break;
       count = source.charAt(pos); 
     } 

     strings = s;
   } 

  public TreeNode6(NodeTree tree)
  { 
   this.parent = null; 
   this.tree = tree; 
  } 

  public void addChild(TreeNode6 node)
  { 
    if (children==null)
      children = new ArrayList<TreeNode6>();  
    children.add(node); 
    node.setParent(this); 
  } 

  public ArrayList<TreeNode6> getAllDescendants()
  { 
    ArrayList<TreeNode6> result = new ArrayList<TreeNode6>();
    if (children != null)
    { 
      // Preorder: each child is followed by all of its descendants, so a child A holding B,
      // followed by a child C, yields A, B, C.
      for (TreeNode6 node : children)
      { 
        result.add(node); 
        ArrayList<TreeNode6> list = node.getAllDescendants();
        if (list.size() > 0)
          for (TreeNode6 node0 : list) result.add(node0); 
      }       
    }
    return result;       
  }

  public boolean matchesName(String name)
  { 
    // A node with no name never matches, and a null query matches only a node whose name is the
    // empty string.
    if (this.name==null) return false;
    else if (name==null)
    {
      if (this.name.equals(""))
        return true; 
      else return false;
    }
    else if (this.name.equals(name)) return true;
    else return false; 
  } 

  public TreeNode6 findDescendant(String name)
  { 
   if (children == null) return null; 
   if (children.size() == 0) return null; 
   // Depth-first, checking each child before its subtree, so the first match in preorder wins.
   for (TreeNode6 node : children)
   { 
     if (node.matchesName(name))
     { 
       return node; 
     } 
     TreeNode6 result = node.findDescendant(name);
     if (result != null) return result; 
   } 
   return null;
  } 

  @Override
  public SceneNode buildTree(boolean updateModel)
  { 
    SceneNode result = new SceneNode();
    result.setOwner(new NodeData(this)); 
    if (children != null)
    { 
      for (final TreeElement c : children)
      { 
        // A child whose build throws is logged and left out, and its siblings are still built.
        try
        { 
          SceneNode n = c.buildTree(false);
          result.addChild(n); 
        } 
        catch (Exception ex)
        { 
          Log.v.error(strings[0]); 
          Log.v.error(Log.describe(ex)); 
        } 
      }  
    }
    // Only the outermost call passes true; the recursive calls pass false, so size() runs once, on
    // the finished tree.
    if(updateModel) result.size(); 
    return result; 
  } 

  /**
   * @see unnamed.TreeElement#accepts(unnamed.TreeElement)
   **/
  @Override
  public boolean accepts(TreeElement value)
  { 
    // Accepts any TreeNode6 and rejects null and every other element type.
    return (value instanceof TreeNode6); 
  } 
}
