/*
 * Builds a toolbar panel whose buttons act on one project: creating, editing, importing,
 * synchronizing, configuring, exporting the item list as CSV, opening the output folder and
 * scanning. The constructor stores the project and then calls buildButtons, which runs one builder
 * per button in a fixed order. Each builder loads an image list and a message from the static text
 * table, then wires a click listener that reads the stored project. Some builders return early or
 * disable their button depending on feature switches, privileges or the project's item list.
 */
package unnamed;

import annotations.NotNull;

import java.util.List;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JToolBar;

public class ActionToolBar extends BasePanel2 {

  private static final long serialVersionUID = 1L;

  /**
   * Filled by the builders below; when a builder returns early, the field it would set stays null.
   */
  private JButton createButton;
  private JButton editButton;
  private JButton syncButton;
  private JButton importButton;
  private JButton configButton;
  private JButton exportCsvButton;
  private JButton openOutputButton;
  private JButton scanButton;
  /**
   * Assigned once in the constructor, before any builder runs, and read by every click listener
   * when the click happens.
   */
  @NotNull
  private Campaign project;
  /**
   * Table of 21 texts, indexed by the builders for image lists, messages, path segments and launch
   * targets.
   */
  private static final String[] STRINGS;

  static {
    // Two packed blocks of length-prefixed entries, each block with its own key
    String[] strings = new String[21];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char entryLength = '\u001a';
    int pos = -1;
    // The first block uses this key; the second block switches to its own key below.
    int key = 27;
    boolean lastBlock = false;
    while (!packed.isEmpty()) { // the table is empty: the strings stay unset
      pos++;
      // pos sits on the previous length character (or at -1 before the first entry), so the
      // increment moves to the entry's first character.
      strings[count++] = decode(packed.substring(pos, pos + entryLength), key);
      // After an entry, the character at pos gives the next entry's length; the loop continues
      // while this stays inside the block.
      if ((pos += entryLength) < packedLength) {
        entryLength = packed.charAt(pos);
        continue;
      }
      if (lastBlock) {
        break;
      }
      // At the end of the first block the loop resets its cursor and length and reads the second
      // block; lastBlock ends the loop after that block.
      packed = "";
      packedLength = "".length();
      entryLength = '#';
      pos = -1;
      key = 24;
      lastBlock = true;
    }
    STRINGS = strings;
  }

  /**
   * Expects at least one character, since the do-while touches index 0 before checking the length.
   */
  private static String decode(String encoded, int key) {
    char[] chars = encoded.toCharArray();
    int index = 0;
    do {
      int mask;
      // The mask cycles over seven values by position; for example, index 8 gives 8 % 7 = 1, so
      // that character is XORed with key ^ 34.
      switch (index % 7) {
        case 0:
          mask = 57;
          break;
        case 1:
          mask = 34;
          break;
        case 2:
          mask = 42;
          break;
        case 3:
          mask = 51;
          break;
        case 4:
          mask = 15;
          break;
        case 5:
          mask = 32;
          break;
        default:
          mask = 53;
          break;
      }
      chars[index] = (char) (chars[index] ^ (key ^ mask));
    } while (++index < chars.length);
    // Interned, so equal texts share one instance.
    return new String(chars).intern();
  }

  public ActionToolBar(AppContext5 owner, int maxState, Campaign project) {
    super(owner, maxState);
    // Must be set before buildButtons, because addExportButton and the path lookups read the
    // project while building.
    this.project = Objects.requireNonNull(project);
    buildButtons();
  }

  /**
   * The call order fixes the left-to-right button order; the config and open-output builders each
   * add a separator first.
   */
  @Override
  public final boolean buildButtons() {
    addCreateButton();
    addEditButton();
    addImportButton();
    addSyncButton();
    addConfigButton();
    addExportButton();
    addOpenOutputButton();
    addScanButton();
    return true;
  }

  private void addCreateButton() {
    final List images = ButtonFactory.loadImages(new String[]{
        STRINGS[6]});
    createButton = ButtonFactory.createButton(
        Message2.EMPTY, images, getButtonStyle(),
        null, null, new Message2(STRINGS[16]), getButtonSize());
    createButton.addActionListener(e -> {
      Message2 msg = new Message2(STRINGS[13]);
      AppContext4.getInstance().open(project, msg);
    });
    add(createButton);
  }

  private void addEditButton() {
    final List images = ButtonFactory.loadImages(new String[]{
        STRINGS[0]});
    editButton = ButtonFactory.createButton(
        Message2.EMPTY, images, getButtonStyle(),
        null, null, new Message2(STRINGS[17]), getButtonSize());
    editButton.addActionListener(e -> AppContext4.getInstance().edit(project));
    add(editButton);
  }

  private void addImportButton() {
    // Without the MSCREATOR feature no import button is added.
    if (!Feature2.MSCREATOR.isEnabled()) {
      return;
    }
    final List images = ButtonFactory.loadImages(new String[]{
        STRINGS[19]});
    syncButton = ButtonFactory.createButton(
        Message2.EMPTY, images, "",
        null, null, new Message2(STRINGS[14]), getButtonSize());
    syncButton.addActionListener(e -> ItemList2.importFrom((Options2) project));
    add(syncButton);
  }

  private void addSyncButton() {
    final AppContext3 boss = AppContext3.getInstance();
    // Skipped when no instance exists or when it is neither privileged nor has MSCREATOR enabled;
    // for example, an unprivileged user with the feature on still gets the button.
    if (boss == null || !boss.isPrivileged() && !Feature2.MSCREATOR.isEnabled()) {
      return;
    }
    final List images = ButtonFactory.loadImages(new String[]{
        STRINGS[1]});
    syncButton = ButtonFactory.createButton(
        Message2.EMPTY, images, "",
        null, null, new Message2(STRINGS[3]), getButtonSize());
    syncButton.addActionListener(e -> project.synchronize());
    add(syncButton);
  }

  private void addConfigButton() {
    add(new JToolBar.Separator());

    final List images = ButtonFactory.loadImages(new String[]{
        STRINGS[5]});
    configButton = ButtonFactory.createButton(
        Message2.EMPTY, images, getButtonStyle(),
        null, null, new Message2(STRINGS[9]), getButtonSize());
    configButton.addActionListener(e -> {
      ButtonDialog bd = project.createConfigDialog();
      getEditor().showDialog(bd);
    });
    add(configButton);
  }

  private void addExportButton() {
    // The item list is read once here and captured by the listener.
    ItemList2 itemList = project.getModel().getItemList();
    if (itemList == null) {
      return;
    }
    Message2 msg = new Message2(STRINGS[4]);
    final List images = ButtonFactory.loadImages(new String[]{
        STRINGS[15]});
    exportCsvButton = ButtonFactory.createButton(
        Message2.EMPTY, images, getButtonStyle(),
        null, null, msg, getButtonSize());
    exportCsvButton.addActionListener(e -> exportToCsv(itemList, msg));
    add(exportCsvButton);
  }

  private void addScanButton() {
    Message2 msg = new Message2(STRINGS[10]);
    final List images = ButtonFactory.loadImages(new String[]{
        STRINGS[12]});
    scanButton = ButtonFactory.createButton(
        Message2.EMPTY, images, "",
        null, null, msg, getButtonSize());
    // Both paths are resolved once at build time, so later changes to the work path are not seen
    // by the listener.
    String sInputPath = project == null ? "" : project
        .getWorkPath(false).resolve(STRINGS[8]).toAbsolutePath()
        .toString();
    String sOpPath = project == null ? "" : project
        .getWorkPath(false).resolve(STRINGS[2]).toAbsolutePath()
        .toString();
    scanButton.addActionListener(e -> {
      // The launch parameters alternate a config key and its value.
      String[] params = new String[]{ConfigKey.FOLDER_INPUT_PATH.getKey(),
          sInputPath, ConfigKey.FOLDER_OUTPUT_PATH.getKey(), sOpPath};
      CollectionUtil.launch(STRINGS[11], params);
    });
    // The button is added even when disabled.
    scanButton.setEnabled(!FeatureFlags.isRestricted()
        && Feature2.MSCREATOR_SCAN.isEnabled());
    add(scanButton);
  }

  private void addOpenOutputButton() {
    add(new JToolBar.Separator());

    Message2 msg = new Message2(STRINGS[7]);
    final List images = ButtonFactory.loadImages(new String[]{
        STRINGS[20]});
    openOutputButton = ButtonFactory.createButton(
        Message2.EMPTY, images, "",
        null, null, msg, getButtonSize());
    String sOpPath = project == null ? "" : project
        .getWorkPath(true).toAbsolutePath().toString();
    openOutputButton.addActionListener(e -> {
      String[] params = new String[]{ConfigKey.FOLDER_OUTPUT_PATH.getKey(),
          sOpPath};
      CollectionUtil.launch(STRINGS[18], params);
    });
    openOutputButton.setEnabled(!FeatureFlags.isRestricted()
        && Feature2.MSCREATOR_SCAN.isEnabled());
    add(openOutputButton);
  }

  /**
   * Static, so it can be called without a toolbar instance.
   */
  public static void exportToCsv(ItemList2 itemList, Message2 msg) {
    Exporter3.export(FileAcceptor.CSV, itemList, msg);
  }
}
