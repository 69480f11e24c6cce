/*
 * Renders a tree cell as a panel holding a status indicator, one icon label per key, an optional
 * level badge, and the caption or progress bar added by the base class. buildComponent creates the
 * indicator and the hidden labels, then fills them from the node through updateHeader,
 * addLevelBadge and updateLabels. applyIcon is overridden so that clipboard nodes get an icon
 * composed from their flags, which is then cached in the key's converter group. customizeState and
 * applyState turn the flagged and incomplete states and task progress into the font, colour and
 * progress values on the CellState that the base class renders.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class TreeNodeRenderer extends BaseCellRenderer {
   /**
    * Set by the constructor and handed to every StatusIndicator this renderer builds.
    */
   ImageIcon placeholderIcon_ = null;
   private static final String[] strings;

   @Override
   protected JComponent buildComponent(final NodeData node) {
      var component = new JPanel(new BorderLayout());
      component.setOpaque(true);
      var iconPanel = new JPanel();
      iconPanel.setOpaque(false);
      var imageLabels = new ArrayList();
      var statusIndicator = new StatusIndicator(this, placeholderIcon_);
      // The indicator takes slot 0 of imageLabels, which moves each key's label to index i + 1 in
      // updateLabels.
      imageLabels.add(statusIndicator);
      iconPanel.add(statusIndicator);
      keys_.iterator().forEachRemaining((key) -> {
         var imageLabel = new JLabel(new ImageIcon());
         imageLabel.setVisible(false);
         imageLabel.setBorder(new EmptyBorder(2, 0, 0, 0));
         imageLabels.add(imageLabel);
         iconPanel.add(imageLabel);
      });
      component.add(iconPanel, strings[2]);
      iconPanel.setBorder(new EmptyBorder(-3, 0, 0, 0));
      setBorder(labelBorder_);
      updateHeader(node, statusIndicator);
      addLevelBadge(node, component);
      updateLabels(node, imageLabels);
      component.setOpaque(false);
      return component;
   }

   private void addLevelBadge(NodeData node, JComponent component) {
      if (node != null) {
         var treeElement = node.getElement();
         if (treeElement instanceof TagTreeWrapper) {
            var tagWrapper = (TagTreeWrapper)treeElement;
            var element = tagWrapper.getNode();
            if (element instanceof ProjectSettings) {
               var settings = (ProjectSettings)element;
               var level = settings.getCampaign();
               // Campaigns are compared by reference, so the badge appears only when the settings
               // hold the same campaign object the session reports as current.
               if (Session.currentCampaign() == level) {
                  var infoLabel = new JLabel(IconLoader.getIcon(strings[1], strings[4], 12));
                  component.add(infoLabel, strings[8]);
                  infoLabel.setVisible(true);
                  infoLabel.setBorder(new EmptyBorder(0, 5, 0, 5));
               }
            }
         }
      }

   }

   private void updateLabels(final NodeData node, List<JLabel> imageLabels) {
      String[] stringPool = DraggableTreeTable.getStringPool();
      int i = 0;
      boolean checkBound = stringPool == null;

      while (true) {
         if (checkBound && i >= keys_.size()) {
            return;
         }

         String key = keys_.get(i);
         // The index is shifted by one because slot 0 holds the status indicator. With keys [a,
         // b], key a fills label 1 and key b fills label 2.
         JLabel imageLabel = imageLabels.get(i + 1);
         applyIcon(node, imageLabel, key);
         ++i;
         checkBound = true;
      }
   }

   private void updateHeader(final NodeData node, final StatusIndicator statusIndicator) {
      // The indicator stays hidden unless the element is an AugmentedContainer that has a task.
      statusIndicator.setVisible(false);
      TreeElement element;

      if (node != null && (element = node.getElement()) instanceof AugmentedContainer) {
         var task = ((AugmentedContainer)element).getTask();
         if (task != null) {
            statusIndicator.setFillColor(task.getFillColor());
            // The border is drawn only when this task is the session's active task, compared by
            // reference.
            statusIndicator.setBordered(Session.getActiveTask() == task);
            statusIndicator.setHighlighted(task.isHighlighted());
            statusIndicator.setActive(true);
            statusIndicator.setVisible(true);
         }
      }

   }

   @Override
   protected void applyIcon(NodeData node, JLabel label, String key) {
      Object value = null;
      boolean valueDefined;
      ImageIcon icon = null;
      Settings3 converterGroup = null;

      try {
         value = node.getValue(key);
         valueDefined = true;
         converterGroup = (Settings3)converter_.get(key);
         icon = converterGroup != null ? converterGroup.getOf(value, ImageIcon.class) : null;
      } catch (Exception e) {
         valueDefined = false;
      }

      if (value != null && valueDefined && icon != null) {
         label.setIcon(resolveIcon(node, value, icon, converterGroup));
         label.setVisible(true);
         return;
      }

      label.setVisible(false);
   }

   /**
    * For clipboard nodes, builds a cache key by appending one suffix for each set flag to the
    * value, in a fixed order: clipboard, local tree, shared-to-local, local-to-shared, tags. For
    * example, a clipboard value with tags gets two suffixes. The first time a given key is seen,
    * the icon is composed from the base icon and the key text and stored in converterGroup, so
    * later cells with the same flag combination reuse it. All other nodes keep the base icon.
    */
   private ImageIcon resolveIcon(NodeData node, Object value, ImageIcon icon, Settings3 converterGroup) {
      if (node.getElement() instanceof ClipboardNode) {
         var clipNode = (ClipboardNode)node.getElement();
         var inClipboard = clipNode.isInClipboard();
         var localTree = clipNode.isLocalTree();
         var sharedToLocal = clipNode.isSharedToLocal();
         var localToShared = clipNode.isLocalToShared();
         var hasTags = clipNode.getTags().isNotEmpty();

         if (inClipboard) {
            value = value + strings[6];
         }

         if (localTree) {
            value = value + strings[0];
         }

         if (sharedToLocal) {
            value = value + strings[5];
         }

         if (localToShared) {
            value = value + strings[7];
         }

         if (hasTags) {
            value = value + strings[3];
         }

         // converterGroup cannot be null here, because applyIcon only calls this method when the
         // icon came from that group.
         var storedIcon = converterGroup.getOf(value, ImageIcon.class);
         if (storedIcon == null) {
            converterGroup.put(value, IconLoader.composeIcon(icon, value.toString()));
            storedIcon = converterGroup.getOf(value, ImageIcon.class);
         }

         icon = storedIcon;
      }

      return icon;
   }

   @Override
   protected void customizeState(CellState state, final NodeData node) {
      if (node == null) {
         return;
      }

      TreeElement treeElement = node.getElement();
      // Starts false. applyState returns true only when it reaches the checks that find the
      // container incomplete or its task unfinished.
      boolean incomplete = false;
      Campaign currentCampaign = Session.currentCampaign();
      if (applyState(treeElement, state, incomplete, currentCampaign)) {
         // Style 1 is Font.BOLD, so incomplete containers get a bold caption.
         state.font = labelFont.deriveFont(1);
      }

      // This check runs after the bold step, so the current campaign's project settings end up
      // bold at 15 point, replacing the plain bold font.
      if (treeElement instanceof TagTreeWrapper tagWrapper && tagWrapper.getNode() instanceof ProjectSettings settings
            && currentCampaign == settings.getCampaign()) {
         state.font = labelFont.deriveFont(1, 15.0F);
      }
   }

   /**
    * When there is no string pool, a flagged container is coloured red if its campaign is the
    * current one and orange otherwise, and the method returns false at once, skipping the
    * incomplete and task checks. When a pool is present, control continues past the colouring:
    * orange replaces red, and the remaining checks still run.
    */
   private boolean applyState(TreeElement treeElement, CellState state, boolean incomplete, Campaign currentCampaign) {
      String[] stringPool = DraggableTreeTable.getStringPool();
      if (treeElement instanceof AugmentedContainer augmentedContainer) {
         if (augmentedContainer.isFlagged()) {
            state.font = labelFont.deriveFont(1);
            if (augmentedContainer.getCampaign() == currentCampaign) {
               state.foreground = Color.RED;
               if (stringPool == null) {
                  return incomplete;
               }
            }

            state.foreground = Color.ORANGE;
            if (stringPool == null) {
               return incomplete;
            }
         }

         if (augmentedContainer.isIncomplete()) {
            incomplete = true;
         }

         // A task that is not finished marks the container incomplete and shows its progress. For
         // example, progress 75 on an unfinished task gives a bold caption and a bar at 75.
         if (augmentedContainer.getTask() != null) {
            if (!augmentedContainer.getTask().isFinished()) {
               incomplete = true;
            }

            state.progress = augmentedContainer.getTask().getProgress();
            state.progressVisible = !augmentedContainer.getTask().isFinished();
         }
      }

      return incomplete;
   }

   public TreeNodeRenderer(DraggableTreeTable dragTree_, Settings3 converter, List<String> keys, String valueKey, ImageIcon placeholderIcon, int width) {
      super(dragTree_, converter, keys, valueKey, width);
      placeholderIcon_ = placeholderIcon;
   }

   // decodes the string table
   static {
      // Each chunk is XORed char by char with key ^ a mask chosen by position modulo 7. The first
      // chunk of a pass uses key 21 and the next one uses 103, and each chunk's length is taken
      // from the char just before it.
      String[] decoded = new String[9];
      int count = 0;
      String encoded = "";
      int encodedLength = ""
            .length();
      char chunkLength = '\b';
      int position = -1;

      decoding:
      while (true) {
         if (encoded.isEmpty()) break; // the table is empty: the strings stay unset
         int key = 21;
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
                     mask = 41;
                     break;
                  case 1:
                     mask = 38;
                     break;
                  case 2:
                     mask = 89;
                     break;
                  case 3:
                     mask = 78;
                     break;
                  case 4:
                     mask = 46;
                     break;
                  case 5:
                     mask = 64;
                     break;
                  default:
                     mask = 93;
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
               encodedLength = "".length();
               chunkLength = '\t';
               position = -1;
            }

            key = 103;
            ++position;
            chunk = encoded.substring(position, position + chunkLength);
            stage = 0;
         }
      }

      strings = decoded;
   }
}
