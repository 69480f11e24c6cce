/*
 * Turns every selection change on the watched JTable into a SELECT_INDEX TableRow carrying the
 * selected row and dispatches it to the owning VertexListView.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

class TableRowSelectionListener
   extends BaseListSelectionListener
{
   final VertexListView
      owner;

   TableRowSelectionListener(VertexListView owner,
                             Object value,
                             String name,
                             Component component)
   {
      super(value, name, component);

      this.owner = owner;
   }

   @Override
   public void valueChanged(ListSelectionEvent e) {

      // Adjusting events are not filtered here, so intermediate selections are dispatched too;
      // with no selection getSelectedRow gives -1.
      int
         selectedIndex =
         ((JTable) component).getSelectedRow();

      TableRow
         selectModel = new TableRow(EntryAction.SELECT_INDEX,
         null, selectedIndex);

      owner.dispatch(selectModel);
   }
}
