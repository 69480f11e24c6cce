package unnamed;

import annotations.NotNull;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class ObjectTable extends JTable {

  private static final long         serialVersionUID = 214361953553552250L;

  TableEditor                       source;
  AtomicInteger                        hoverIndex;

  private final static String []messages;
  static {
    // entries are stored xor-encoded, each behind its length character
    final String[] decoded = new String[2];
    int count = 0;
    final String packed = "";
    final int packedLength = packed.length();
    char entryLength = '\u0005';
    int pos = -1;
    while (!packed.isEmpty()) { // the table is empty: the strings stay unset
      pos++;
      final char[] chars = packed.substring(pos, pos + entryLength).toCharArray();
      int k = 0;
      do {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 58;
            break;
          case 1:
            mask = 116;
            break;
          case 2:
            mask = 79;
            break;
          case 3:
            mask = 10;
            break;
          case 4:
            mask = 38;
            break;
          case 5:
            mask = 69;
            break;
          default:
            mask = 51;
            break;
        }
        chars[k] = (char) (chars[k] ^ (15 ^ mask));
        k++;
      } while (k < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += entryLength) < packedLength) {
        entryLength = packed.charAt(pos);
        continue;
      }
      break;
    }
    messages = decoded;
  }  

  public ObjectTable(TableEditor source) {
    this.source = source;
    this.setUp();
  }

  private void setUp() {
    int[] flag = EditorState.snapshot();
    this.setModel(new StringPairTableModel(this, new Object[][] {}, this.columnNames()));

    final DefaultTableCellRenderer dcr = new DefaultTableCellRenderer();
    dcr.setHorizontalAlignment(SwingConstants.LEFT);
    this.setDefaultRenderer(String.class, dcr);

    // center value column
    final DefaultTableCellRenderer dcrc = new DefaultTableCellRenderer();
    dcrc.setHorizontalAlignment(SwingConstants.CENTER);

    // set width of first column
    if (this.getColumnModel().getColumnCount() > 0) {
      this.getColumnModel().getColumn(0).setPreferredWidth(160);
    }

    // with a flag the second column is set before the count is checked
    for (int i = 1; (i == 1 && flag != null) || i < this.getColumnModel().getColumnCount(); i++) {
      this.getColumnModel().getColumn(i).setPreferredWidth(50);
      this.getColumnModel().getColumn(i).setCellRenderer(dcrc);
    }

    this.addSelectionHandler();
    this.addMouseHandlers();
  }

  /***
   * Returns the column names.
   */
  protected String[] columnNames() {
    final List upper = source.getContext().getItems();
    int[] flag = EditorState.snapshot();
    final String[] names = new String[upper.size()];

    for (int i = 0; (i == 0 && flag != null) || i < names.length; i++) {
      names[i] = ((PropertyKey) upper.get(i)).getLabel().toString();
    }

    return names;
  }

  /***
   * Adds a handler for selection events
   */
  private void addSelectionHandler() {
    this.getSelectionModel().addListSelectionListener(new TableSelectionListener(this, null, messages[0], this));
  }

  /**
   * Returns the nodes at the clicked or hovered row.
   *
   * @param index
   *          the index that was clicked or hovered over
   */

  public @NotNull List<Node7> getNodesAt(int index) {
    final List nodes = new ArrayList<>();
    int[] flag = EditorState.snapshot();

    final AbstractNode node = this.getItemAt(index);
    if (node instanceof Node7) {
      final Node7 h = (Node7) node;
      nodes.add(h);
      if (flag == null) {
        return nodes;
      }

    }
    Log.logger.debug(messages[1]);

    return nodes;
  }

  /**
   * Returns the AbstractNode at the clicked or hovered row.
   *
   * @param index
   *          the index that was clicked or hovered over
   */

  @SuppressWarnings("unchecked")
  public AbstractNode getItemAt(int index) {

    int[] flag = EditorState.snapshot();
    if (this.source.currentModel() instanceof TableRow tr) {
      if (flag != null) {
        return null;
      }

      if (!(tr.value instanceof List)) {
        return null;
      }

      final Configurable o = ((List<Configurable>) tr.value).get(index);
      if (!(o instanceof AbstractNode)) {
        return null;
      }
      return (AbstractNode) o;
    }
    return null;
  }

  /**
   * Adds mouse handlers for table interactions
   */

  protected void addMouseHandlers() {
    this.addMouseListener(new PressHandler(this));

    this.hoverIndex = new AtomicInteger(-1);
    this.addMouseMotionListener(new HoverHandler(this));

  }

  /**
   * Displays the menu popup
   *
   * @param row
   *          the row to display for
   * @param me
   *          the current mouse event
   */
  public void showPopup(int row, MouseEvent me) {

    // shift the mouse event down by 80 pixels
    me.translatePoint(0, 80);

    final List hss = this.getNodesAt(row);
    var hh = hss;
    PickDispatcher.showPickMenu(me.getX(), me.getY(), me.getComponent(), hh, true);
  }

  private boolean handleMoveOutside(MouseEvent me) {

    if (!Flags4.isActive()) {
      return false;
    }

    hoverIndex.set(-1);

    final Point p = me.getLocationOnScreen();
    if (CaptureSource.capture(p.x, p.y)) {
      return true;
    }

    return false;
  }

}
