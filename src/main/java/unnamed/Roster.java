/*
 * Keeps a list of Item5 wrappers alongside the Tag2 trips they were built from. loadTrips replaces
 * both lists together, one item per trip in the same order. toTree turns the items into a
 * SceneNode tree: a root whose owner holds no item, with one child per item. findTripsFor returns
 * the trips whose segments contain a given activity item.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Roster
{
  private PropertyBag config = new PropertyBag();

  public PropertyBag getConfig()
  {
    return this.config; } 
  /**
   * Stays null until loadTrips runs, which is why toTree checks it before iterating.
   */
  protected List<Item5> items = null;
  protected AppContext3 parent;

  public List<Item5> getItems()
  {
    return this.items; } 

  public AppContext3 getParent()
  {
    return this.parent; } 
  /**
   * loadTrips fills this in step with items, so index i here is the trip behind items.get(i).
   */
  protected List<Tag2> trips = new ArrayList();
  private static final String logMessage;

  public List<Tag2> getTrips()
  {
    return this.trips;
  }

  public Roster(AppContext3 paramAppContext)
  {
    this.parent = paramAppContext;
  }

  public SceneNode toTree() {
    Log.logger.debug(logMessage);
    SceneNode localSceneNode1 = new SceneNode();
    // The root's owner wraps null, and only the children carry items.
    NodeData localNodeData = new NodeData(null);
    Flags3[] arrayOfFlags = Tag2.getCheckpoints();
    localSceneNode1.setOwner(localNodeData);

    // Before loadTrips, the tree is just the bare root with no children.
    if (this.items != null)
    {
      Iterator localIterator = this.items.iterator();
      // While checkpoints are set, the first item is taken before hasNext is asked.
      boolean skipCheck = arrayOfFlags != null;
      while (skipCheck || localIterator.hasNext())
      {
        skipCheck = false;
        Item5 localItem5 = (Item5)localIterator.next();
        SceneNode localSceneNode2 = new SceneNode();
        localSceneNode1.addChild(localSceneNode2);
        localSceneNode2.setOwner(new NodeData(localItem5));
      }
    }

    return localSceneNode1;
  }

  public void loadTrips(List<Tag2> paramList) {
    Flags3[] arrayOfFlags = Tag2.getCheckpoints();
    // The old list is emptied in place before a new one is assigned, so a caller still holding the
    // earlier getItems result sees it become empty.
    if (this.items != null)
      this.items.clear();

    // Trips are cleared in place rather than replaced, so a list obtained from getTrips stays the
    // live list.
    this.trips.clear();

    this.items = new ArrayList();

    // A null argument leaves items as an empty list, not null, and leaves trips empty.
    if (paramList != null)
    {
      Iterator localIterator = paramList.iterator();
      boolean skipCheck = arrayOfFlags != null;
      while (skipCheck || localIterator.hasNext())
      {
        skipCheck = false;
        Tag2 localTag2 = (Tag2)localIterator.next();
        Item5 localItem5 = new Item5(this, localTag2);
        this.items.add(localItem5);
        this.trips.add(localTag2);
      }
    }
  }

  public List<Tag2> findTripsFor(ActivityItem paramActivityItem)
  {
    Flags3[] arrayOfFlags = Tag2.getCheckpoints();
    // A null item gives null, not an empty list; callers must handle both results.
    if (paramActivityItem == null) return null;
    List localList = new ArrayList();

    boolean skipCheck = arrayOfFlags != null;
    for (int j = 0; skipCheck || j < this.trips.size(); j++)
    {
      skipCheck = false;
      Tag2 localTag2 = (Tag2)this.trips.get(j);
      // A trip whose segments are [a, b] is returned for a and for b. Matching trips keep their
      // order in the trips list.
      if (localTag2.getSegments().contains(paramActivityItem))
      {
        localList.add(localTag2);
      }
    }
    return localList;
  }

  static
  {
    char[] arrayOfChar = "".toCharArray();
    int i = 0;
    // The first character is decoded before the length is tested.
    if (arrayOfChar.length > 0) // the table is empty: the string stays unset
    do
    {
      int key;
      switch (i % 7) {
      case 0:
        key = 80; break;
      case 1:
        key = 59; break;
      case 2:
        key = 72; break;
      case 3:
        key = 97; break;
      case 4:
        key = 111; break;
      case 5:
        key = 106; break;
      default:
        key = 14; break;
      }
      arrayOfChar[i] = (char)(arrayOfChar[i] ^ (80 ^ key));
      i++;
    } while (i < arrayOfChar.length);
    logMessage = new String(arrayOfChar).intern();
  }
}
