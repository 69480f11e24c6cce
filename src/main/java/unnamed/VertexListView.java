/*
 * Shows the vertices of a Disc value store as a three-column table: index, formatted position, and
 * distance from the previous vertex. createTable builds an empty StringTripleTableModel with
 * looked-up headings, renderers, a copy menu fed by getVertexAt and a selection listener.
 * updateRow reads the vertices, closed flag and selected index and passes them to the static
 * updateDistanceTable. That method resizes the model to the vertex count, rewrites the rows, sizes
 * the panel, scrolls to the selection and returns the summed segment length.
 */
package unnamed;

import geom.Coordinate;
import geom.FloatPoint3;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.List;
import java.util.function.IntFunction;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class VertexListView extends TableEditor {
  protected VertexListView(final ListItem editorState) {
    super(editorState);
    // Only VERTEX_LIST properties are accepted; any other type fails at construction.
    if (editorState.getType() != PropertyType.VERTEX_LIST)
      throw new IllegalArgumentException(strings7[4]);
  }
  @Override protected JTable createTable() {
    final JTable table = new JTable();

    final String pointHeadingPrefix = BundledMessage.lookupOrDefault(strings7[5]);
    // The point heading joins the looked-up prefix, string table entry 0 and the default unit's
    // symbol.
    final String pointHeading =
      pointHeadingPrefix + strings7[0] +
      LengthUnit.getDefault().getSymbol() + "";
    final String distanceHeading = BundledMessage.lookupOrDefault(strings7[6]);
    final TableModel tableModel = new StringTripleTableModel(
      this, new Object[][] {},
      new String[] { "", pointHeading, distanceHeading }
    );

    table.setModel(tableModel);
    final DefaultTableCellRenderer centred = new DefaultTableCellRenderer();
    centred.setHorizontalAlignment(SwingConstants.CENTER);
    // The centred renderer applies to String-class columns; column 2's own right-aligned renderer
    // takes precedence over it.
    table.setDefaultRenderer(String.class, centred);
    final DefaultTableCellRenderer rightAlign = new DefaultTableCellRenderer();
    rightAlign.setHorizontalAlignment(SwingConstants.RIGHT);
    table.getColumnModel().getColumn(0).setPreferredWidth(23);
    table.getColumnModel().getColumn(1).setPreferredWidth(195);
    table.getColumnModel().getColumn(2).setPreferredWidth(61);
    table.getColumnModel().getColumn(2).setCellRenderer(rightAlign);
    // The copy menu takes vertices through getVertexAt, and its label is formatted with the PIVOT
    // unit's symbol rather than the default unit's.
    final IntFunction<FloatPoint3> pointProvider = this::getVertexAt;
    final String unitSymbol = LengthUnit.PIVOT.getSymbol();
    final String copyLabel = CollectionUtil.format(strings7[2], new Object[] { unitSymbol });
    CopyMenu.addTableMenu(
      table, pointProvider,
      copyLabel
    );
    table.getSelectionModel().addListSelectionListener(
      new TableRowSelectionListener(this, null, strings7[1],table)
    );
    return table;
  }
  private FloatPoint3 getVertexAt(final int index) {
    // The vertex is fetched with the same false flag that updateRow passes to getVertices, then
    // transformed by applyLeftPoint.
    return TransformUtils.applyLeftPoint(
      getEditorModel().getPointAt(
        index,
        false
       )
    );
  }
  private Disc getEditorModel() {
    // A value store that is not a Disc throws ClassCastException here.
    return (Disc)this.getValueStore();
  }
  @Override protected void updateRow(final TableRow row) {
    // Any exception is logged with its stack trace and not rethrown, so the table may be left with
    // only some rows rewritten.
    try {
      final Disc model = getEditorModel();
      final int selectedIndex = model.getSelectedIndex();
      final List<FloatPoint3> posList = model.getVertices(false);
      updateDistanceTable(
        table, scrollPane, panel,
        model.getAppContext(), posList, model.isClosed(),
        selectedIndex, model.getRenderContext()
      );
    } catch (final Exception error) {
      Log.logger.error(strings7[3] + Log.stackTraceOf(error));
    }
  }
  public static float updateDistanceTable(
    final JTable table, final JScrollPane scrollPane, final JPanel panel,
    final AppContext3 appContext, final List<FloatPoint3> posList,
    final boolean isClosed, final int selectedIndex,
    final Context3 context
  ) {
    final int[] selection = EditorState.getSelection();
    // The passed table must use a DefaultTableModel, because rows are added and removed in place.
    final DefaultTableModel model = (
      (DefaultTableModel)table.getModel()
    );

    // An empty list returns 0 before any row is removed, so earlier rows remain.
    if (CollectionUtil.isEmpty((Collection)posList)) {
      return 0.0F;
    }
    final int rowHeight = 20;
    final int topMargin = 34;
    // The distance text stays at formatted zero until a previous point exists, so an open path
    // shows zero on its first row. A closed path measures vertex 0 from the last vertex.
    String displayedDistance = CollectionUtil.formatValue(Float.valueOf(0.0F));
    final int posCount = posList.size();
    FloatPoint3 previousPoint = null;

    if (isClosed) {
      previousPoint = posList.get(posCount - 1);
    }
    // With a selection present the last row is removed before the bounds check
    int row = model.getRowCount() - 1;
    if (selection != null || row >= posCount) {
      do {
        model.removeRow(row);
        --row;
      } while (row >= posCount);
    }
    final Session session = Session.current();
    final LengthUnit sessionRoot = session.getUnits();
    float lengthAcc = 0.0F;

    for (int vertex = 0; vertex < posCount; ++vertex) {
      final FloatPoint3 point = posList.get(vertex);

      // Without a selection, a null point is skipped and previousPoint stays unchanged, so the
      // next segment is measured from the last non-null point.
      if (point != null || selection != null) {
        final String fittedText = FeatureFlags2.describe(
          point, context.getFormat(), sessionRoot
        ).replace(" " + LengthUnit.getDefault().getSymbol(),"");
        final String settledIndexText = String.valueOf(1 + vertex);
        if (previousPoint != null) {
          final float segmentLength = (float)Distances.distance(
            (Coordinate)point, (Coordinate)previousPoint
          );
          // Each segment adds to lengthAcc, the return value, and the cell shows the segment
          // formatted in METRE.
          lengthAcc += segmentLength;
          displayedDistance = CollectionUtil.formatValue(
            Float.valueOf(segmentLength), LengthUnit.METRE
          );
        }
        boolean needsUpdate = true;
        // A row is appended only when the model has no row for this vertex yet; existing rows are
        // overwritten through setValueAt, so the model is reused across updates.
        if (model.getRowCount() <= vertex) {
          model.addRow(
            new Object[] {
              settledIndexText,
              fittedText,
              displayedDistance
            }
          );
          // With a selection present the new row is written again below
          needsUpdate = selection != null;
        }
        if (needsUpdate) {
          model.setValueAt(settledIndexText, vertex, 0);
          model.setValueAt(fittedText, vertex, 1);
          model.setValueAt(displayedDistance, vertex, 2);
        }
        previousPoint = point;
      }
    }
    // The panel height is 34 plus 20 per row, capped at five rows: 3 vertices give 94 and 9
    // vertices give 134.
    final int distanceRows = posList.size() > 5? 5 : posList.size();
    final int panelHeight = topMargin + rowHeight * distanceRows;
    final Rectangle panelRect = panel.getBounds();

    panel.setPreferredSize(new Dimension(panelRect.width, panelHeight));
    // The panel and scroll pane get the same bounds, at the panel's current origin and width.
    panel.setBounds(
      panelRect.x, panelRect.y, panelRect.width, panelHeight
    );
    scrollPane.setBounds(
      panelRect.x, panelRect.y, panelRect.width, panelHeight
    );
    // An out-of-range index such as -1 leaves the table selection and scroll position unchanged.
    if (selectedIndex >= 0 && selectedIndex < posList.size()) {
      table.setRowSelectionInterval(selectedIndex, selectedIndex);
      final Rectangle cellRect = table.getCellRect(
        selectedIndex, 0, true
      );
      cellRect.setLocation(cellRect.x,cellRect.y);
      table.scrollRectToVisible(cellRect);
    }
    panel.updateUI();
    return lengthAcc;
  }
  /**
   * Returns null when the store holds no Disc; otherwise returns a FULL_LIST TableRow with the
   * Disc's point list.
   */
  @Override protected TableRow createRow() {
    final Disc disc = getEditorModel();

    if (disc == null)
      return null;
    return new TableRow(
      EntryAction.FULL_LIST, disc.getPointList(false)
    );
  }
  /**
   * Entries 0 to 6 are read by the constructor, createTable and updateRow.
   */
  private static final String[] strings7;

  static {
    // Unpacks the two masked string tables
    final String[] decoded = new String[7];
    final String[] packedParts = {"", ""};
    final int[] firstLengths = {10, 18};
    final int[] keys = {110, 76};
    final int[] mask = {94, 89, 98, 40, 71, 70, 115};
    int count = 0;

    // The two packed strings are decoded in turn into one array. Each has its own first chunk
    // length and XOR key but shares the seven-entry mask, and count keeps running across both.
    for (int part = 0; part < packedParts.length; ++part) {
      final String packed = packedParts[part];
      int chunkLength = firstLengths[part];
      int position = -1;

      while (!packed.isEmpty()) { // the table is empty: the strings stay unset
        ++position;
        final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
        int index = 0;
        do {
          chars[index] = (char)(chars[index] ^ (keys[part] ^ mask[index % 7]));
          ++index;
        } while (index < chars.length);
        decoded[count++] = new String(chars).intern();
        position += chunkLength;
        if (position >= packed.length()) {
          break;
        }
        chunkLength = packed.charAt(position);
      }
    }
    strings7 = decoded;
  }
}
