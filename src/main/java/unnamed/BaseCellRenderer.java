package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdesktop.swingx.treetable.MutableTreeTableNode;

public class BaseCellRenderer extends DefaultTreeCellRenderer {
   static final Font labelFont;
   static final Color background;
   static final Color foreground;
   private static final Icon closedIcon;
   private static final Icon openIcon;
   Settings3 converter_;
   List<String> keys_;
   String valueKey_;
   int width_;
   DraggableTreeTable treeContext_;
   protected Border labelBorder_;
   protected Border panelBorder_;
   private static final String[] strings;

   @Override
   public Component getTreeCellRendererComponent(JTree jTree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      super.getTreeCellRendererComponent(jTree, value, leaf, expanded, leaf, row, hasFocus);
      var mutableTreeTableNode = (MutableTreeTableNode)value;
      var node = (NodeData)mutableTreeTableNode.getUserObject();
      var component = buildComponent(node);
      decorate(node, component);
      return component;
   }

   public BaseCellRenderer(final DraggableTreeTable dragTree_,
                           final Settings3 converter, final List<String> keys, final String valueKey, final int width) {
      labelBorder_ = BorderFactory.createEmptyBorder(-1, 0, 0, 0);
      panelBorder_ = BorderFactory.createEmptyBorder(-1, 0, 0, 0);
      converter_ = converter;
      keys_ = keys;
      valueKey_ = valueKey;
      width_ = width;
      treeContext_ = dragTree_;
      setOpenIcon(openIcon);
      setClosedIcon(closedIcon);
   }

   protected JComponent buildComponent(final NodeData node) {
      var box = Box.createHorizontalBox();
      box.setOpaque(false);
      String[] stringPool = DraggableTreeTable.getStringPool();
      int i = 0;
      // with a string pool present the first key is handled before the bound is checked
      boolean checkBound = stringPool == null;

      while (true) {
         if (checkBound && i >= keys_.size()) {
            break;
         }

         String key = keys_.get(i);

         try {
            Object value = node.getValue(key);
            if (value != null) {
               ImageIcon icon = converter_.getOf(key, Settings3.class).getOf(value, ImageIcon.class);
               if (icon != null) {
                  JLabel iconLabel = new JLabel(icon);
                  if (i > 0) {
                     box.add(Box.createHorizontalStrut(5));
                  }

                  box.add(iconLabel);
               }
            }
         } catch (Exception ignored) {
         }

         ++i;
         checkBound = true;
      }

      int height = getHeight();
      if (height == 0) {
         height = 25;
      }

      try {
         Object value = node.getValue(valueKey_);
         if (value != null) {
            JLabel nameLabel = new JLabel(value.toString());
            nameLabel.setPreferredSize(new Dimension(width_, height));
            if (box.getComponentCount() > 0) {
               box.add(Box.createHorizontalStrut(5));
            }

            box.add(nameLabel);
         }
      } catch (Exception e) {
         String messageFormatted = MessageFormat.format(strings[4], valueKey_, node.getClass().getName());
         AppLog.LOG.error(messageFormatted);
      }

      return box;
   }

   private void decorate(NodeData node, JComponent component) {
      renderContent(node, component);
   }

   protected void applyIcon(NodeData node, JLabel label, String key) {
      Object value = null;
      boolean valueDefined;
      ImageIcon icon = null;

      try {
         value = node.getValue(key);
         valueDefined = true;
         var converterGroup = (Settings3)converter_.get(key);
         icon = converterGroup != null ? converterGroup.getOf(value, ImageIcon.class) : null;
      } catch (Exception e) {
         valueDefined = false;
      }

      if (value != null && valueDefined && icon != null) {
         label.setIcon(icon);
         label.setVisible(true);
         return;
      }

      label.setVisible(false);
   }

   protected void addStatusWidgets(CellState state, JComponent component) {
      String[] stringPool = DraggableTreeTable.getStringPool();
      if (state.progressVisible) {
         var progressBar = new JProgressBar(0, 100);
         progressBar.setValue(state.progress);
         progressBar.setString(state.text);
         progressBar.setStringPainted(true);
         progressBar.setForeground(Color.GREEN);
         component.add(progressBar, strings[3]);
         if (stringPool == null) {
            return;
         }
      }

      var caption = new JLabel(" ");

      caption.setPreferredSize(new Dimension(width_, 0));
      caption.setBorder(labelBorder_);
      caption.setFont(state.font);
      caption.setBackground(BaseCellRenderer.background);
      caption.setForeground(state.foreground);
      caption.setText(state.text);
      component.add(caption, strings[0]);
   }

   private void renderContent(final NodeData node, JComponent component) {
      var state = new CellState();

      try {
         if (Feature.TOUCH_SCREEN.isEnabled() && node.getElement() instanceof ItemList) {
            state.font = state.font.deriveFont(UiConstants.TOUCH_FONT_SIZE);
         }

         Object value = node != null ? node.getValue(valueKey_) : null;
         if (value != null) {
            state.text = value.toString();
         }

         customizeState(state, node);
      } catch (Exception e) {
         AppLog.LOG.error(e);
      }

      addStatusWidgets(state, component);
   }

   protected void customizeState(CellState state, NodeData node) {
   }

   // decodes the string table
   static {
      String[] decoded = new String[5];
      int count = 0;
      String encoded = "";
      int encodedLength = ""
            .length();
      char chunkLength = '\u0006';
      int position = -1;

      decoding:
      while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
         int key = 73;
         ++position;
         String chunk = encoded.substring(position, position + chunkLength);
         int stage = -1;

         while (true) {
            char[] chars = chunk.toCharArray();
            int index = 0;

            do {
               int mask;
               switch (index % 7) {
                  case 0:
                     mask = 113;
                     break;
                  case 1:
                     mask = 38;
                     break;
                  case 2:
                     mask = 43;
                     break;
                  case 3:
                     mask = 77;
                     break;
                  case 4:
                     mask = 57;
                     break;
                  case 5:
                     mask = 52;
                     break;
                  default:
                     mask = 81;
                     break;
               }

               chars[index] = (char)(chars[index] ^ (key ^ mask));
               ++index;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();

            if (stage == 0) {
               if ((position += chunkLength) >= encodedLength) {
                  break decoding;
               }

               chunkLength = encoded.charAt(position);
            } else {
               if ((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  continue decoding;
               }

               encoded = "";
               encodedLength = ""
                     .length();
               chunkLength = '\u0006';
               position = -1;
            }

            key = 108;
            ++position;
            chunk = encoded.substring(position, position + chunkLength);
            stage = 0;
         }
      }

      strings = decoded;
      labelFont = (new JLabel(" ")).getFont();
      background = (new JLabel(" ")).getBackground();
      foreground = (new JLabel(" ")).getForeground();
      closedIcon = strings[1] == null ? null : (Icon)UIManager.get(strings[1]); // the table is empty: the icon stays unset
      openIcon = strings[2] == null ? null : (Icon)UIManager.get(strings[2]); // the table is empty: the icon stays unset
   }
}
