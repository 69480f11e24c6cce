/*
 * Serves one ClipSubject to its Controller as a context-menu source, a variable lookup, a template
 * evaluator and a task listener. The item given to the constructor is the only shared state.
 * Lookups read its attributes or its Card, and buildMenu builds actions that zoom to it, show it
 * in the scene or import its layer. evaluate answers progress, name, size and layer variables and
 * passes any other name to the item. Task events whose worker parameters hold this very item make
 * the owner refresh it. The lookups, the menu and evaluate each return an empty or null result
 * when no item is set.
 */
package unnamed;

import annotations.Exported;

import java.util.ArrayList;
import java.util.List;

@Exported
public class ItemMenuProvider implements ContextListener, ItemProvider, Evaluator, TreeElement, TaskListener
{
  /**
   * Blank text that evaluate returns when no item is set or a progress value is unset; it is
   * assigned at the end of the static block.
   */
  private static final String EMPTY;
  private Controller owner;
  /**
   * Compared by reference in the event handlers and in equals, so a different object with equal
   * content never matches.
   */
  private ClipSubject item;
  private static final String[] keys;
  public Controller getOwner()
  {
    return this.owner;
  }
  public ClipSubject getItem()
  {
    return this.item;
  }
  public boolean isEnabled()
  {
    return true;
  }
  @Exported
  public Object findValue(String varName)
  {
    ClipSubject parent;
    Object attribute;
    attribute = null;
    parent = this.item;
    if ((parent != null))
    {
      attribute = AttributeLookup.find(varName, parent);
    }
    return attribute;
  }
  public Object findText(String varName)
  {
    // Turns a missing attribute into an empty string, so callers of findText receive text rather
    // than null.
    Object attribute;
    attribute = findValue(varName);
    if ((attribute == null))
    {
      return new String("");
    }
    return attribute.toString();
  }
  public Object findObject(String varName)
  {
    // Yields null when either the item or its Card is missing; otherwise it returns the Card's
    // value for the name.
    ClipSubject parent;
    parent = this.item;
    if ((parent == null))
    {
      return null;
    }
    Card displayCard;
    displayCard = parent.getCard();
    if ((displayCard == null))
    {
      return null;
    }
    Object value;
    value = parent.getCard().getValue(varName);
    return value;
  }
  public String findLabel(String varName)
  {
    // Has the same guards as findObject but answers an empty string instead of null.
    ClipSubject parent;
    parent = this.item;
    if ((parent == null))
    {
      return "";
    }
    Card displayCard;
    displayCard = parent.getCard();
    if ((displayCard == null))
    {
      return "";
    }
    String value;
    value = parent.getCard().getText(varName);
    return value;
  }
  public ItemMenuProvider(Controller owner, ClipSubject item)
  {
    super();
    this.owner = owner;
    this.item = item;
  }
  @Override
  public List<MenuEntry> buildMenu(MenuContext parent)
  {
    // Entries are added in a fixed order: zoom first, then the render actions from EntryBuilder,
    // then the scene entry and a separator, then the layer entry. A null item yields an empty
    // list.
    List<MenuEntry> entries;
    entries = new ArrayList<>();
    if ((this.item == null))
    {
      return entries;
    }
    AppContext3 app;
    app = this.item.getApp();
    SceneView scene;
    scene = app.getScene();
    String actionTitle;
    actionTitle = keys[15];
    AttributeMap params;
    ActionProperty displayItem;
    Runnable actionRun;
    String iconPath;
    iconPath = keys[2];
    params = new AttributeMap();
    params.put(keys[16], item);
    // The lambda reads the item field when it runs and casts it to Archive, while app comes from
    // the value read at build time.
    actionRun = () -> app.zoomTo((Archive)item, null, false, RenderSettings.DEFAULT);
    displayItem = new ActionProperty(new Message2(actionTitle), iconPath, actionRun);
    entries.add(displayItem);
    EntryBuilder.addRenderAction((Node7)this.item, false, entries);
    // The scene entry and its separator appear only when scenes are enabled and a scene was found
    // when the menu was built.
    if ((app.isSceneEnabled() && (scene != null)))
    {
      String sceneActionTitle;
      sceneActionTitle = keys[17];
      actionRun = () -> app.showInScene((Archive)item, scene, null);
      iconPath = keys[5];
      displayItem = new ActionProperty(new Message2(sceneActionTitle), iconPath, actionRun);
      entries.add(displayItem);
      entries.add(new SeparatorProperty());
    }
    if (this.item.hasLayer())
    {
      String extractActionTitle;
      extractActionTitle = keys[6];
      actionRun = () -> {
        PointCloudImport importTask;
        // The layer task is built only when the entry is chosen, with 0.5 as its second argument.
        // A null task means no import starts.
        importTask = TaskFactory.buildLayer((Node7)item, 0.5);
        if ((importTask == null))
        {
          return;
        }
        importTask.startImport();
      };
      iconPath = null;
      displayItem = new ActionProperty(new Message2(extractActionTitle), iconPath, actionRun);
      entries.add(displayItem);
    }
    return entries;
  }
  @Override
  public void onCreate(Context event)
  {
    ProgressWorker worker;
    // The worker comes from the event's store. A missing worker, missing parameters or a target
    // other than this item ends the handler without a refresh.
    worker = (ProgressWorker)event.getStore().get(keys[4]);
    if ((worker == null))
    {
      return;
    }
    Settings3 params;
    params = worker.getParams();
    if ((params == null))
    {
      return;
    }
    ClipSubject target;
    target = (ClipSubject)params.get(keys[7]);
    if ((target != this.item))
    {
      return;
    }
    this.owner.refresh(this.item);
  }
  @Override
  public void onChange(Context event)
  {
  }
  @Override
  public void onUpdate(Context event)
  {
    ProgressWorker worker;
    // onUpdate and onOpen use the same check as onCreate but read a different pair of keys from
    // the store and the parameters.
    worker = (ProgressWorker)event.getStore().get(keys[10]);
    if ((worker == null))
    {
      return;
    }
    Settings3 params;
    params = worker.getParams();
    if ((params == null))
    {
      return;
    }
    ClipSubject target;
    target = (ClipSubject)params.get(keys[11]);
    if ((target != this.item))
    {
      return;
    }
    this.owner.refresh(this.item);
  }
  @Override
  public void onOpen(Context event)
  {
    ProgressWorker worker;
    worker = (ProgressWorker)event.getStore().get(keys[10]);
    if ((worker == null))
    {
      return;
    }
    Settings3 params;
    params = worker.getParams();
    if ((params == null))
    {
      return;
    }
    ClipSubject target;
    target = (ClipSubject)params.get(keys[11]);
    if ((target != this.item))
    {
      return;
    }
    this.owner.refresh(this.item);
  }
  @Override
  public void onFinish(Context event)
  {
  }
  @Override
  public void onClose(Context event)
  {
  }
  @Override
  public void onSelect(Context event)
  {
  }
  /****************************************************************************/
  /*                                Evaluator                                 */
  /****************************************************************************/
  @Override
  public Object evaluate(String var, String... params)
  {
    // The name is matched by hash first and then by equals. A hash hit whose text differs breaks
    // out of the switch and goes on to the item's own evaluate.
    if ((this.item == null))
    {
      return EMPTY;
    }
    // variable names are matched by hash first, then by text
    switch (var.hashCode())
    {
      case -1715963411:
      {
        if (!var.equals(keys[9]))
        {
          break;
        }
        double progress;
        // A progress of -1 or 0 counts as unset and gives EMPTY. Otherwise the fraction is scaled
        // to a percentage, so 0.25 passes 25.0 to the format pattern.
        progress = this.item.getBuildProgress();
        return ((((progress != (double)-1.0f) && (progress != 0.0d)) ? String.format(keys[0], (100d * progress)) + "" : EMPTY));
      }
      case 3373707:
      {
        if (!var.equals(keys[1]))
        {
          break;
        }
        return this.item.getName();
      }
      case 3433509:
      {
        if (!var.equals(keys[14]))
        {
          break;
        }
        return this.item.getSize(false);
      }
      case 1074746414:
      {
        if (!var.equals(keys[13]))
        {
          break;
        }
        // The layer flag is returned as the Integer 1 or 0, not as a Boolean.
        return (this.item.hasLayer() ? 1 : 0);
      }
      case 1319700408:
      {
        if (!var.equals(keys[12]))
        {
          break;
        }
        double progress;
        progress = this.item.getProgress();
        // Uses the item's general progress with its own format pattern, while build and export
        // progress share another pattern.
        return ((((progress != (double)-1.0f) && (progress != 0.0d)) ? String.format(keys[3], (100d * progress)) + "" : EMPTY));
      }
      case 1600490637:
      {
        if (!var.equals(keys[8]))
        {
          break;
        }
        double progress;
        progress = this.item.getExportProgress();
        return ((((progress != (double)-1.0f) && (progress != 0.0d)) ? String.format(keys[0], (100d * progress)) + "" : EMPTY));
      }
      default:
        break;
    }
    // Every name not answered above reaches the item with the same params array.
    return this.item.evaluate(var, params);
  }
  /****************************************************************************/
  /*                                  Object                                  */
  /****************************************************************************/
  @Override
  public boolean equals(Object obj)
  {
    if ((obj instanceof ClipSubject))
    {
      // Any ClipSubject counts as equal only when it is the same instance as the wrapped item;
      // other objects fall back to Object identity.
      return (this.item != ((ClipSubject)obj) ? false : true);
    }
    return super.equals(obj);
  }
  /****************************************************************************/
  /*                                   Class                                  */
  /****************************************************************************/
  static
  {
    String[] decoded;
    int count;
    String data;
    int length;
    int chunkLength;
    int pos;
    int key;
    boolean lastPart;
    // Room for 18 strings. Index order matters because every method reads keys by a fixed
    // position.
    decoded = new String[18];
    count = 0;
    data = "";
    length = data.length();
    chunkLength = 4;
    pos = -1;
    key = 104;
    lastPart = false;
    // the table is stored as length-prefixed chunks in two parts, each masked with its part key and a rotating mask
    while (!data.isEmpty()) // the table is empty: the strings stay unset
    {
      char[] chars;
      int index;
      pos++;
      chars = data.substring(pos, pos + chunkLength).toCharArray();
      index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
          case 0:
            mask = 26;
            break;
          case 1:
            mask = 104;
            break;
          case 2:
            mask = 7;
            break;
          case 3:
            mask = 66;
            break;
          case 4:
            mask = 118;
            break;
          case 5:
            mask = 92;
            break;
          default:
            mask = 85;
            break;
        }
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      }
      while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < length)
      {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (lastPart)
      {
        break;
      }
      lastPart = true;
      data = "";
      length = data.length();
      chunkLength = 4;
      pos = -1;
      key = 82;
    }
    keys = decoded;
    // EMPTY is set only after keys, once the table step is done.
    EMPTY = "";
  }
}
