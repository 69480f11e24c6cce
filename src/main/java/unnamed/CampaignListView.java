/*
 * Shows the campaign list from the value store as a JTable with one row per campaign and one
 * column per property key from the context. createTable builds an ObjectTable, sets grid and
 * selection options and adds a mouse listener. populateTable then copies each campaign's property
 * values into a 2D array, wraps it in a ColumnTypeTableModel and sets widths, headers and a colour
 * renderer on the named columns. updateRow repopulates the same table on later refreshes and
 * scrolls to a cell picked from the selected row.
 */
package unnamed;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class CampaignListView extends TableEditor {
  protected CampaignListView(final ListItem editorState) {
    super(editorState);
  }
  @Override protected JTable createTable() {
    final JTable table = new ObjectTable(this);

    table.setShowGrid(false);
    table.setShowHorizontalLines(true);
    table.setRowSelectionAllowed(true);
    table.addMouseListener(new TableMouseListener(this));
    // The table is returned with its model and column settings already in place, because
    // populateTable runs before the return.
    populateTable(table);
    return table;
  }
  private void populateTable(final JTable table) {
    final int[] selection = EditorState.getSelection();
    // The value under CAMPAIGN_LIST must be a non-null List, because its size fixes the row count
    // of the array below.
    final Configurable config = this.getValueStore();
    final List<Campaign> campaigns = (List<Campaign>)config.get(
      CampaignProperty.CAMPAIGN_LIST
    );
    final List<PropertyKey> propertyKeys = this.getContext().getPropertyKeys();
    // The array is rows by columns. For 3 campaigns and 4 keys it holds 3x4 cells, in the same
    // column order as the keys given to the model.
    final Object[][] columnData = new Object[campaigns.size()][propertyKeys.size()];
    int rowNumber=0;

    // With a selection present the first row is filled before the bounds check
    if (selection != null || rowNumber < campaigns.size()) {
      do {
        fillRow(columnData, campaigns.get(rowNumber), rowNumber);
        ++rowNumber;
      } while (rowNumber < campaigns.size());
    }
    table.setModel(createTableModel(columnData, propertyKeys));
    // Columns are configured only after setModel, because setting a model rebuilds the column
    // model and would drop widths, renderers and headers set earlier.
    configureNameColumn(table);
    configureColorColumn(table);
    configureActiveColumn(table);
    // The loaded column is configured only when the store is a CampaignConfig.
    if (config instanceof CampaignConfig) {
      configureLoadedColumn(table);
    }
  }
  /**
   * Every configure method follows the same steps: look the column up by its CampaignColumn name,
   * set a preferred pixel width, then replace the header with the enum's title text.
   * JTable.getColumn throws IllegalArgumentException if no column has that identifier.
   */
  private void configureLoadedColumn(final JTable table) {
    final CampaignColumn keyColumn = CampaignColumn.IS_LOADED;

    table.getColumn(keyColumn.name()).setPreferredWidth(23);
    table.getColumn(keyColumn.name()).setHeaderValue(
      keyColumn.title().toString()
    );
  }
  private void configureActiveColumn(final JTable table) {
    final CampaignColumn keyColumn = CampaignColumn.IS_ACTIVE;

    table.getColumn(keyColumn.name()).setPreferredWidth(12);
    table.getColumn(keyColumn.name()).setHeaderValue(
      keyColumn.title().toString()
    );
  }
  private void configureColorColumn(final JTable table) {
    final CampaignColumn keyColumn = CampaignColumn.COLOR;

    table.getColumn(keyColumn.name()).setPreferredWidth(12);
    // Only the colour column gets a custom renderer; the other columns keep the table's default
    // renderers.
    table.getColumn(keyColumn.name()).setCellRenderer(createColorRenderer());
    table.getColumn(keyColumn.name()).setHeaderValue(
      keyColumn.title().toString()
    );
  }
  private void configureNameColumn(final JTable table) {
    final CampaignColumn keyColumn = CampaignColumn.DISPLAY_NAME;

    table.getColumn(keyColumn.name()).setPreferredWidth(100);
    table.getColumn(keyColumn.name()).setHeaderValue(
      keyColumn.title().toString()
    );
  }
  /**
   * The renderer builds a new opaque JLabel on every paint so that its background shows the
   * colour. It ignores isSelected and hasFocus, so cells in this column get no selection
   * highlight.
   */
  private TableCellRenderer createColorRenderer() {
    return (
      final JTable tableRef, final Object rawColor,
      final boolean isSelected, final boolean hasFocus,
      final int row, final int column
    ) -> {
      final int[] selection = EditorState.getSelection();
      // Values in the colour column must be Color or null; any other type throws
      // ClassCastException here.
      final Color color = (Color)rawColor;
      final JLabel colorDisplay = new JLabel("", SwingConstants.CENTER);

      colorDisplay.setOpaque(true);
      if (color != null) {
        colorDisplay.setBackground(color);
        colorDisplay.setVisible(true);
        colorDisplay.setToolTipText(
          ColorMapper.describe(color)
        );
        colorDisplay.setBorder(
          BorderFactory.createLineBorder(
            Color.BLACK, 1, true
          )
        );
        // With a colour and no selection, the label is returned without text. With a null colour,
        // or with a selection present, entries 0 and 1 of the string table become the text and
        // tooltip, and the tooltip replaces the colour description.
        if (selection == null) {
          return colorDisplay;
        }
      }
      colorDisplay.setText(strings6[0]);
      colorDisplay.setToolTipText(strings6[1]);
      return colorDisplay;
    };
  }
  private DefaultTableModel createTableModel(
    final Object[][] columnData, final List<PropertyKey> propertyKeys
  ) {
    return new ColumnTypeTableModel(
      this, columnData, propertyKeys.toArray(), propertyKeys
    );
  }
  /**
   * Copies campaign.get(key) into columnData[row] at each key's index. It re-reads the key list
   * from the context, so that list must match the one used to size the array.
   */
  private void fillRow(
    final Object[][] columnData,
    final Campaign campaign, final int row
  ) {
    final int[] selection = EditorState.getSelection();
    final List<PropertyKey> propertyKeys = this.getContext().getPropertyKeys();
    int column = 0;

    // With a selection present the first column is filled before the bounds check
    if (selection != null || column < propertyKeys.size()) {
      do {
        final PropertyKey dataProperty = propertyKeys.get(column);
        final Object propertyValue = campaign.get(dataProperty);

        columnData[row][column] = propertyValue;
        ++column;
      } while (column < propertyKeys.size());
    }
  }
  /**
   * The row argument is not read. With no table yet, createTable builds one and already populates
   * it; an existing table is repopulated, which replaces its model.
   */
  @Override protected void updateRow(final TableRow t) {
    final int[] selection = EditorState.getSelection();

    if (table == null) {
      table = this.createTable();
      if (selection != null) {
        this.populateTable(table);
      }
    } else {
      this.populateTable(table);
    }
    // getSelectedRow() is passed as both the row and the column, so for row 2 the cell at column 2
    // is scrolled into view.
    final Rectangle rect = table.getCellRect(
      table.getSelectedRow(), table.getSelectedRow(), true
    );
    table.scrollRectToVisible(rect);
  }
  /**
   * Returns null for any store that is not a CampaignConfig; otherwise returns a FULL_LIST
   * TableRow carrying that config.
   */
  @Override protected TableRow createRow() {
    if (!(getValueStore() instanceof CampaignConfig)) {
      return null;
    }
    final CampaignConfig metadata = (CampaignConfig)getValueStore();
    return new TableRow(EntryAction.FULL_LIST, metadata);
  }
  /**
   * The renderer reads index 0 of this table as label text and index 1 as tooltip text.
   */
  private static final String[] strings6;

  static {
    // Unpacks the masked string table
    final String[] decoded = new String[2];
    final String packed = "";
    final int[] mask = {67, 25, 41, 63, 120, 121, 105};
    int count = 0;
    int chunkLength = 3;
    int position = -1;

    while (!packed.isEmpty()) { // the table is empty: the strings stay unset
      ++position;
      final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        // Each character is XORed with 33 combined with the mask entry at index mod 7, so the mask
        // repeats every seven characters.
        chars[index] = (char)(chars[index] ^ (33 ^ mask[index % 7]));
        ++index;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position >= packed.length()) {
        break;
      }
      // After the first chunk of 3, each later chunk's length is the char stored just after the
      // previous chunk; the ++position at the top of the loop steps past that length char.
      chunkLength = packed.charAt(position);
    }
    strings6 = decoded;
  }
}
