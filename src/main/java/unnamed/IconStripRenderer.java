/*
 * Renders a tree cell as a panel whose icon strip holds one label per configured key, and shows
 * each label only when the inherited applyIcon finds an image for that key's value on the node.
 * The panel is built in two passes. The first creates a hidden placeholder label for each key. The
 * second walks the keys again by index and lets applyIcon fill and reveal the matching label.
 * customizeState copies a tagged item's task progress into the shared cell state, and the base
 * class turns that into a progress bar.
 */
package unnamed;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class IconStripRenderer extends BaseCellRenderer {
   private static final String panelConstraint;

   public IconStripRenderer(DraggableTreeTable dragTree_, Settings3 converter, List<String> keys, String valueKey, int width) {
      super(dragTree_, converter, keys, valueKey, width);
   }

   @Override
   protected JComponent buildComponent(final NodeData node) {
      String[] stringPool = DraggableTreeTable.getStringPool();
      JComponent component = new JPanel(new BorderLayout());
      component.setOpaque(true);
      var iconPanel = new JPanel();
      iconPanel.setOpaque(false);
      // Labels are added in key order, so the label at index i belongs to keys_.get(i) in the
      // second pass.
      var imageLabels = new ArrayList();
      Iterator<String> keyIterator = keys_.iterator();
      boolean checkNext = stringPool == null;

      while (true) {
         if (checkNext && !keyIterator.hasNext()) {
            break;
         }

         // The key's value is not used here; this loop only creates one hidden label per key.
         keyIterator.next();
         var label = new JLabel(new ImageIcon());
         label.setVisible(false);
         imageLabels.add(label);
         iconPanel.add(label);
         checkNext = true;
      }

      component.add(iconPanel, panelConstraint);
      iconPanel.setBorder(panelBorder_);
      setBorder(labelBorder_);
      int i = 0;
      boolean checkBound = stringPool == null;

      while (true) {
         if (checkBound && i >= keys_.size()) {
            // Opacity is turned off only once every label has been filled, so the returned panel
            // does not paint its own background.
            component.setOpaque(false);
            return component;
         }

         var key = keys_.get(i);
         JLabel imageLabel = (JLabel)imageLabels.get(i);
         applyIcon(node, imageLabel, key);
         ++i;
         checkBound = true;
      }
   }

   @Override
   protected void customizeState(CellState state, final NodeData node) {
      if (node == null) {
         return;
      }

      // Only a tag-wrapped Item that has a task changes the state. For example, a task at progress
      // 40 that is not done gives progress 40 and a visible bar.
      if (node.getElement() instanceof TagTreeWrapper wrapper && wrapper.getNode() instanceof Item item) {
         var task = item != null ? item.getTask() : null;
         if (task != null) {
            state.progress = task.getProgress();
            state.progressVisible = !task.isDone();
         }
      }
   }

   // decodes the panel constraint
   static {
      char[] chars = "".toCharArray();
      int index = 0;

      // Each char is XORed with 65 ^ a mask picked by its position modulo 7, so positions 0 and 7
      // share the same mask.
      while (index < chars.length) { // the table is empty: the string stays unset
         int mask;
         switch (index % 7) {
            case 0:
               mask = 91;
               break;
            case 1:
               mask = 68;
               break;
            case 2:
               mask = 28;
               break;
            case 3:
               mask = 126;
               break;
            case 4:
               mask = 41;
               break;
            case 5:
               mask = 12;
               break;
            default:
               mask = 34;
               break;
         }

         chars[index] = (char)(chars[index] ^ (65 ^ mask));
         ++index;
      }

      panelConstraint = (new String(chars)).intern();
   }
}
