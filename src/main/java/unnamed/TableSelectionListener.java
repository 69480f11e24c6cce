/*
 * Sends the selected row of the watched JTable to the owning ObjectTable's source as a
 * SELECT_INDEX TableRow with no payload object.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

/**
 * <p>
 * Posts the selected table row once the selection has settled
 * </p>
 */
class TableSelectionListener
   extends BaseListSelectionListener {

   final ObjectTable
      owner;

   TableSelectionListener(ObjectTable owner,
                          Object value,
                          String name,
                          Component component)
   {
      super(value, name, component);

      this.owner = owner;
   }

   @Override
   public void valueChanged(ListSelectionEvent e) {

      // Skipping adjusting events means a drag across several rows posts only the final row.
      if (e.getValueIsAdjusting()) {
         return;
      }

      // Gives -1 when the selection was cleared, and that -1 is posted unchanged.
      int
         selectedIndex =
         ((JTable) component)
            .getSelectedRow();

      TableRow
         selectModel =
         new TableRow(EntryAction.SELECT_INDEX,
            null, selectedIndex);

      owner.source.post(selectModel);
   }
}
