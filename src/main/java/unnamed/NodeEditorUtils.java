/*
 * Static helpers for a property editor. createEditor picks a Swing editor for an item: it asks an
 * optional factory hook first, then switches on a code that getTypeOrdinalMap assigns to each
 * PropertyType. parseSettings fills two settings maps and an id list from key/value lines, and
 * createLabel, createComponent and createPanel build labelled Swing panels. confirmAndApply asks a
 * selection group for its changed nodes and documents and confirms with the user. It then uses
 * splitNodes to keep only entries with no ancestor in the set, and hands them to applyChanges,
 * which commits or applies each one. Shown and matched text comes from the messages table, filled
 * once in the static initializer.
 */
package unnamed;

import annotations.NotNull;

import java.awt.Font;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class NodeEditorUtils
{
  /**
   * Layout used by createPanel; built in the static initializer from messages entries 2, 10 and 3,
   * so it depends on the table being filled first.
   */
  public static final LayoutConfig panelLayout;
  /**
   * Optional hook consulted before the built-in switch in createEditor; null means only the
   * built-in editors are used.
   */
  private static Function<ButtonItem, ComponentBinding<?>> componentFactory;
  /**
   * Lazily built cache from PropertyType ordinal to the case codes used in createEditor; volatile
   * so a reader sees either null or a fully filled array.
   */
  private static volatile int[] typeOrdinalMap;

  static
  {
    // Message strings are stored XOR-encoded in two packed blocks; each chunk is preceded by its length.
    String[] decoded = new String[18];
    // Number of strings decoded so far; also the next free slot in the 18-entry table.
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // Length of the first chunk; every later chunk length is read from the character just before
    // that chunk.
    int chunkLength = '/';
    // Starts at -1 because each pass first increments pos to step over the length character.
    int pos = -1;
    int key = 95;
    boolean lastBlock = false;
    while (!packed.isEmpty()) { // the table is empty: the strings stay unset
      pos++;
      decoded[count++] = decode(packed.substring(pos, pos + chunkLength), key);
      // After a chunk, pos lands on the next length character; while still inside the block, that
      // character becomes the next chunk length and the loop continues.
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      // Reaching the end of the second block stops decoding; reaching the end of the first
      // switches to the second block.
      if (lastBlock) {
        break;
      }
      // the second block uses its own key
      lastBlock = true;
      packed = "";
      packedLength = packed.length();
      chunkLength = 6;
      pos = -1;
      key = 94;
    }
    // Assigned only after decoding so that messages is set exactly once, as a final field must be.
    messages = decoded;
    componentFactory = null;
    // Must come after messages is set, because the layout reads table entries.
    panelLayout = new LayoutConfig(decoded[2], decoded[10], decoded[3]);
  }

  private static final String[] messages;

  /**
   * XORs each character with key ^ mask, where mask cycles through seven fixed values by position
   * (j % 7). Applying it twice with the same key restores the input. The result is interned, so
   * equal decoded strings share one instance.
   */
  private static String decode(String chunk, int key)
  {
    char[] chars = chunk.toCharArray();
    for (int j = 0; j < chars.length; j++) {
      int mask;
      switch (j % 7) {
      case 0:
        mask = 37;
        break;
      case 1:
        mask = 82;
        break;
      case 2:
        mask = 24;
        break;
      case 3:
        mask = 34;
        break;
      case 4:
        mask = 87;
        break;
      case 5:
        mask = 69;
        break;
      default:
        mask = 122;
        break;
      }
      chars[j] = (char) (chars[j] ^ (key ^ mask));
    }
    return new String(chars).intern();
  }

  /**
   * Replaces the hook for every later createEditor call; passing null falls back to the built-in
   * switch alone.
   */
  public static void setCoreEditorFactory(Function<ButtonItem, ComponentBinding<?>> factory) {
    componentFactory = factory;
  }

  private static Node7 resolveNode(BasePanel panel)
  {
    // The panel is only checked for null; otherwise the node comes from the session, not from the
    // panel.
    return panel == null ? null : Session.getCurrentNode();
  }

  /**
   * For each public method of cls whose name is in methodNames, it looks up the method with the
   * same parameters on baseCls, under the name given by ReflectionNameMapper. It returns false as
   * soon as that method is declared by the same class as cls's method. It also returns false if
   * any lookup fails, and true when no name matches, including when methodNames is empty.
   */
  public static <T> boolean hasNoOverrides(Class<T> cls, Class<? extends T> baseCls, String... methodNames)
  {
    try
    {
      for (Method m : cls.getMethods()) {
        String name = m.getName();
        Class<?>[] params = m.getParameterTypes();
        for (String target : methodNames) {
          if ((name.equals(target)) && 
            (baseCls.getMethod(ReflectionNameMapper.mapMethodName(name, baseCls, params), params).getDeclaringClass() == m.getDeclaringClass()))
          {
            return false;
          }
        }
      }
    }
    catch (NoSuchMethodException|SecurityException e) {
      return false;
    }

    return true;
  }

  /**
   * Returns the hook's editor when the hook gives a non-null one. Otherwise it switches on the
   * item's type code; for example, BOOLEAN maps to 42 and gets a BooleanEditor. Codes with no
   * case, such as ENUMERATION (12) or COLOR (35), log an error and return null.
   */
  static ComponentBinding<?> createEditor(ButtonItem item) {
    ComponentBinding<?> result = null;
    PropertyType type = item.getType();

    if (componentFactory != null) {
      result = componentFactory.apply(item);
      if (result != null) {
        return result;
      }
    }
    switch (getTypeOrdinalMap()[type.ordinal()]) {
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 10:
      // PickerEditor needs a FieldContext, so other items are wrapped in a new one built from
      // their owner, name, value and options.
      if ((item instanceof FieldContext)) {
        result = new PickerEditor((FieldContext)item);
      } else {
        FieldContext wrapper = new FieldContext(item.owner, item.getName(), item.getValue(), item.options);
        result = new PickerEditor(wrapper);
      }
      break;
    case 14:
    case 15:
    case 17:
    case 18:
    case 19:
    case 21:
    case 22:
    case 24:
    case 25:
    case 26:
      result = new TupleEditor(item);
      break;
    case 16:
    case 20:
      result = new PropertyPanel(item, new ValuePresenter(AxisKind.W), null);
      break;
    case 28:
      // Cases 28 to 30 cast to ListItem, so an item of another class with one of these types
      // throws ClassCastException.
      result = new VertexListView((ListItem)item);
      break;
    case 29:
      result = new ListEditor((ListItem)item);
      break;
    case 30:
      result = new CampaignListView((ListItem)item);
      break;
    case 31:
      result = new ArrayPropertyPanel<>(item);
      break;
    case 33:
    case 34:
      result = new MatrixEditor(item);
      break;
    case 36:
    case 37:
    case 38:
    case 39:
    case 40:
    case 41:
      result = new TextEditor(item);
      break;
    case 42:
      result = new BooleanEditor(item);
      break;
    case 45:
      result = new EmptyEditor(item);
      break;
    default:
      // The message reads item.getValue().getClass(), so an item with a null value throws
      // NullPointerException here instead of being logged.
      Log.logger.error(messages[14] + item.getName() + " " + type + messages[9] + item.getValue().getClass().getSimpleName());
    }

    return result;
  }

  /**
   * Clears all three outputs first, so the result holds only entries from these lines. Each line
   * has its tabs removed and is split into segments, and each segment is split into a key and
   * value parts. A line adds an entry only when it sets the id, label and tooltip keys; cleanup is
   * optional and defaults to false.
   */
  public static void parseSettings(String[] lines, Settings3 cleanUps, Settings3 tooltips, List<String> definitions) {
    cleanUps.clear();
    tooltips.clear();
    definitions.clear();

    for (String line : lines) {
      String id = null;
      String label = null;
      String tooltip = null;
      boolean cleanup = false;
      for (String segment : line.replace("\t", "").trim().split("")) {
        String[] pair = segment.trim().split("");
        // A segment without at least a key and one value part is skipped.
        if (pair.length < 2)
          continue;
        String key = pair[0].trim();
        StringBuilder builder = new StringBuilder(pair[1]);
        if (pair.length > 2) {
          // Parts after the second are appended to the value, so nothing after the first separator
          // is dropped.
          for (int p = 2; p < pair.length; p++) {
            builder.append("" + pair[p]);
          }
        }
        String value = builder.toString().trim();
        // Switching on the hash and then checking equals matches the key against the message
        // strings without a chain of string comparisons. If a key repeats in one line, its last
        // value wins.
        switch (key.hashCode()) {
        case 97427706:
          if (key.equals(messages[6])) {
            id = value;
          }
          break;
        default:
          break;
        case  -891422895:
          if (key.equals(messages[15]))
            label = value;
          break;
        case 1602416228:
          if (key.equals(messages[7]))
            cleanup = messages[11].equalsIgnoreCase(value);
          break;
        case -1221270899:
          if (key.equals(messages[16])) {
            tooltip = value;
          }
          break;
        }
      }
      if ((id == null) || (label == null) || (tooltip == null)) {
        continue;
      }
      cleanUps.putWithNote(id, label, Boolean.valueOf(cleanup));
      tooltips.put(id, tooltip);
      // The id is appended on every qualifying line, so a repeated id appears more than once in
      // definitions.
      definitions.add(id);
    }
  }

  public static JLabel createLabel(String text)
  {
    JLabel label = new JLabel(text);
    Font font = label.getFont();
    // Alignment 2 is SwingConstants.LEFT; style 0 below is Font.PLAIN, with a size one point below
    // the label's default.
    label.setHorizontalAlignment(2);
    label.setFont(new Font(messages[1], 0, font.getSize() - 1));
    return label;
  }

  public static ComponentBinder createDefaultSpec()
  {
    return new ComponentBinder(null, null, null, ValueSpinner.class, Integer.valueOf(4), null);
  }

  public static JComponent createComponent(Item6 item) {
    JComponent component = item.getComponent();
    // An item with no component is shown as a placeholder label, built from a message prefix and
    // the item name and also logged at debug level.
    if (component == null) {
      String name = messages[4] + item.getName();
      Log.logger.debug(name);
      return new JLabel(name);
    }
    return component;
  }

  public static JComponent createPanel(Item6[] definitions) {
    JPanel panel = new JPanel();
    EmptyBorder emptyBorder = new EmptyBorder(5, 5, 5, 5);
    EtchedBorder etchedBorder = new EtchedBorder();
    // Etched line outside, with 5 pixels of empty padding on every side inside it.
    CompoundBorder compoundBorder = new CompoundBorder(etchedBorder, emptyBorder);
    panel.setLayout(panelLayout.createLayout());
    panel.setBorder(compoundBorder);
    panel.setOpaque(true);
    panel.setVisible(true);
    for (Item6 info : definitions) {
      // Null entries are skipped, so the array may contain gaps.
      if (info != null) {
        panel.add(createComponent(info));
      }
    }
    return panel;
  }

  public static void confirmAndApply(@NotNull SelectionGroup group)
  {
    List<Node7> nodes = new ArrayList();
    List<Document3> documents = new ArrayList();
    // Fills nodes and documents with pending changes; the returned flag picks between the confirm
    // path and applying the group's leaves and groups directly.
    boolean proceed = group.collectChanges(nodes, documents);
    if ((proceed) && (nodes.isEmpty()) && (documents.isEmpty())) {
      JFrame parent = AppContext3.getInstance().getMainFrame();
      // The plural message is chosen when more than one item is selected; option type 2 below is
      // JOptionPane.WARNING_MESSAGE.
      String message = group.getSelection().size() > 1 ? Message2.format(messages[17], new Object[0]) : Message2.format(messages[5], new Object[0]);
      JOptionPane.showMessageDialog(parent, message, Message2.format(messages[12], new Object[0]), 2);
      return;
    }
    if (proceed) {
      JFrame parent = AppContext3.getInstance().getMainFrame();
      String message = group.getSelection().size() > 1 ? Message2.format(messages[0], new Object[0]) : Message2.format(messages[8], new Object[0]);
      // Option type 0 is YES_NO_OPTION, and a result of 0 is YES_OPTION; any other answer,
      // including closing the dialog, applies nothing.
      int result = JOptionPane.showConfirmDialog(parent, message, Message2.format(messages[13], new Object[0]), 0);
      if (result != 0) {
        return;
      }
      // Nodes and documents are merged into one Archive list so that splitNodes can test ancestry
      // across both kinds.
      List<Archive> pending = Stream.concat(
        nodes.stream().map(g -> (Archive) g), 
        documents.stream())
        .toList();
      List resultNodes = new ArrayList();
      List resultDocuments = new ArrayList();
      splitNodes(resultNodes, resultDocuments, pending);
      applyChanges(resultNodes, resultDocuments);
    } else {
      // Without the confirm path, the group's own leaves and groups are applied with no dialog and
      // no ancestry filtering.
      applyChanges(group.getLeaves(), group.getGroups());
    }
  }

  /**
   * Keeps non-null archives whose parent chain contains no other member of the list. If A is the
   * parent of B and both are listed, only A is kept, and B is handled through it. Kept entries are
   * appended, not replacing what the output lists already hold, and entries that are neither
   * Document3 nor Node7 are dropped.
   */
  public static void splitNodes(List<Node7> nodes, List<Document3> documents, List<Archive> archives)
  {
    List orphaned = (List)archives.stream()
      .filter(entry -> (entry != null) && (isOrphan(entry.getParent(), archives)))
      .toList();

    documents.addAll((Collection)orphaned.stream()
      .filter(item -> item instanceof Document3)
      .map(Document3.class::cast)
      .collect(Collectors.toCollection(ArrayList::new)));

    nodes.addAll((Collection)orphaned.stream()
      .filter(document -> document instanceof Node7)
      .map(Node7.class::cast)
      .collect(Collectors.toCollection(ArrayList::new)));
  }

  /**
   * Walks up the parent chain. Reaching null means no listed ancestor (true), while meeting a
   * listed archive, compared with equals, gives false.
   */
  private static boolean isOrphan(Archive n, List<Archive> archives) {
    if (n == null)
      return true;
    if (archives.contains(n))
      return false;
    if (n.getParent() != null) {
      return isOrphan(n.getParent(), archives);
    }

    return true;
  }

  /**
   * Returns false, without doing anything, for null or empty input. Otherwise it commits the
   * archived and deferred entries in one call, then applies the remaining nodes and documents one
   * by one. It returns false when the commit saves fewer or more entries than it was given; in
   * that case nothing else is applied.
   */
  public static boolean applyChanges(@NotNull List<Node7> nodes, @NotNull List<Document3> documents) {
    if ((nodes == null) || (documents == null)) {
      return false;
    }
    if ((nodes.isEmpty()) && (documents.isEmpty())) {
      return false;
    }
    List<Node7> archived = new ArrayList();
    List<Node7> fbxNodes = new ArrayList();
    List<Document3> deferred = new ArrayList();
    List<Document3> errored = new ArrayList();
    AppContext3 project = AppContext3.getInstance();

    for (Node7 node : nodes) {
      // A node is committed if it is marked, linked, a WrapperItem, or has an index other than -1
      // while being both bound and resolved; any other node is applied directly.
      if ((node.isMarked()) || (node.getLink() != null) || (
        (node.getIndex() != -1) && (node.isBound()) && (node.isResolved())) || ((node instanceof WrapperItem)))
      {
        archived.add(node);
      }
      else fbxNodes.add(node);
    }

    int saved;
    for (Document3 node : documents) {
      if ((node.isGroup()) || (node.getKind() == ItemKind.DacElements.value()) || (node.getKind() == ItemKind.TagElements.value())) {
        // Groups and the two element kinds expand only when open or loaded: their children are
        // applied as documents and their child nodes as nodes. A closed one contributes nothing
        // here.
        if ((node.isOpen()) || (node.isLoaded())) {
          node.forEachChild(child -> errored.add(child));
          fbxNodes.addAll(node.getChildNodes());
        }
      }
      else if ((node.getOwner() != null) || (node.isMarked()) || (node.isLocked())) {
        deferred.add(node);
      } else {
        errored.add(node);
      }
    }

    saved = 0;
    // Nothing to commit leaves saved at 0, which equals the empty total, so the apply steps still
    // run.
    if (archived.size() + deferred.size() > 0) {
      saved = project.commit(archived, deferred);
    }
    if (saved != deferred.size() + archived.size())
      return false;
    if (fbxNodes.size() > 0) {
      for (Node7 node : fbxNodes) {
        project.applyNode(node);
      }
    }
    if (errored.size() > 0) {
      for (Document3 doc : errored) {
        project.applyDocument(doc);
      }

    }

    // Runs over the input documents, not the expanded lists, and refreshes only the DacElements
    // and TagElements kinds after everything else is applied.
    for (Document3 doc : documents) {
      if ((doc.getKind() != ItemKind.DacElements.value()) && (doc.getKind() != ItemKind.TagElements.value())) continue;
      project.refresh(doc, false, true);
    }

    return true;
  }

  /**
   * Builds the array once and caches it. Two threads on the first call may each build an identical
   * array, and either one is returned. Any constant not listed keeps code 0, which reaches
   * createEditor's default branch.
   */
  static int[] getTypeOrdinalMap()
  {
    int[] result = typeOrdinalMap;
    if (result != null) {
      return result;
    }
    result = new int[PropertyType.values().length];
    try {
      // Each assignment sits in its own try, so a constant missing from PropertyType at run time
      // leaves only that slot at 0, and the rest of the map is still built.
      result[PropertyType.ANGLE.ordinal()] = 4;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.ANGLE3.ordinal()] = 17;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.ANGLE3_INVARIANT.ordinal()] = 21;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.BOOLEAN.ordinal()] = 42;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.BUTTON.ordinal()] = 43;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.CAMPAIGN_LIST.ordinal()] = 30;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.COLOR.ordinal()] = 35;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.DIRECTION3.ordinal()] = 16;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.DIRECTION3_INVARIANT.ordinal()] = 20;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.DISPLACEMENT2_LITERAL.ordinal()] = 24;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.DISPLACEMENT3.ordinal()] = 15;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.DISPLACEMENT3_INVARIANT.ordinal()] = 19;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.DISPLACEMENT3_LITERAL.ordinal()] = 22;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.EMPTY.ordinal()] = 45;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.ENUMERATION.ordinal()] = 12;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.FOLDER_PATH.ordinal()] = 41;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.GENERIC_LIST.ordinal()] = 31;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.HYPERPATH.ordinal()] = 39;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.INTEGER.ordinal()] = 6;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.LENGTH.ordinal()] = 1;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.LENGTH_SMALL.ordinal()] = 11;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.MATRIX3.ordinal()] = 33;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.MATRIX4.ordinal()] = 34;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.MOUSE_BUTTON.ordinal()] = 44;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.NONE.ordinal()] = 46;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.PATH.ordinal()] = 40;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.PERCENTAGE.ordinal()] = 8;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.PERCENTAGE_SIMPLE.ordinal()] = 9;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.PIPE_DIAM.ordinal()] = 10;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.POSITION.ordinal()] = 13;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.POSITION3.ordinal()] = 14;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.POSITION3_INVARIANT.ordinal()] = 18;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.PROVIDER_LIST.ordinal()] = 29;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.QUATERNION.ordinal()] = 27;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.SCALAR_LIST.ordinal()] = 32;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.SCALE.ordinal()] = 7;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.STRING.ordinal()] = 36;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.STRING_LOG.ordinal()] = 38;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.STRING_MULTILINE.ordinal()] = 37;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.SURFACE.ordinal()] = 2;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.TIME.ordinal()] = 5;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.TUPLE2_INT.ordinal()] = 26;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.TUPLE2_LITERAL.ordinal()] = 25;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.TUPLE3_LITERAL.ordinal()] = 23;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.UNKNOWN.ordinal()] = 47;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.VERTEX_LIST.ordinal()] = 28;
    }
    catch (NoSuchFieldError ignored) {
    }
    try { result[PropertyType.VOLUME.ordinal()] = 3;
    }
    catch (NoSuchFieldError ignored) {
    }
    // Published only after every slot is filled, so readers of the volatile field never see a
    // partly built map.
    typeOrdinalMap = result;return result;
  }
}
