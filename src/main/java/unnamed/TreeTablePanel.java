/*
 * Keeps a draggable tree table in step with image events: moved, created, changed and deleted
 * events reload it, and selection events repaint it unless loading is suspended. It also selects
 * the row that holds a given item group and switches the application's tabbed pane to a stored
 * tab. It builds a chooser dialog from the controller's visible projects and their visible
 * segments. On a mouse press it selects the clicked row's diagram in the session and, for the
 * accepted buttons, opens a context menu at the press point.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

import geometry.Point22;

public class TreeTablePanel extends DraggableTreeTable implements ImageListener, SelectionListener, ActionListener {

   // The owner.
   private NodeTreeModel owner;

   // True if the update is currently suspended.
   private boolean suspended;

   /** {@inheritDoc} */
   @Override
   public void setLoading(boolean state) {
      // Only onSelected checks this flag; the reload handlers run whether or not loading is
      // suspended.
      suspended = state;
   }

   /** {@inheritDoc} */
   @Override
   public boolean isLoading() {
      return suspended;
   }

   // Index of the matching column key, or -1.
   private int selectedIndex;

   public int getSelectedIndex() {
      return selectedIndex;
   }

   /**
    * Constructor.
    *
    * @param owner providing the root node
    * @param model of the tree table
    * @param columns column names
    */
   public TreeTablePanel(NodeTreeModel owner, FilteredTreeTableModel model, String[] columns, Settings3 columnsMenuStream, boolean allowDrag, int allowedType, Settings3 resize, Settings3 order, ArrayList<Settings3> columnsCache, Settings3 drop) {
      super(model, columnsMenuStream, allowDrag, allowedType, resize, order, columnsCache, drop);
      this.owner = null;
      this.suspended = false;
      // Starts at -1 so that it stays -1 when no column key matches.
      this.selectedIndex = -1;
      String[] keys = ItemGroup2.getKeys();

      String[] columnKeys = model.getColumnKeys();
      if (columnKeys != null) {
         // With keys present the first entry is read before the bound check.
         for (int ord = 0; (keys != null && ord == 0) || ord < columnKeys.length; ord++) {
            // The loop does not stop at a match, so with duplicate matching keys the last index
            // wins.
            if (columnKeys[ord].equals(LOOKUP_NAMES[1])) {
               selectedIndex = ord;
            }
         }
      }
      // owner stays null until this assignment, and createRootNode dereferences it, so the root
      // node can only be built once the constructor has finished.
      this.owner = owner;
   }

   static {
      final String[] constants = new String[4];
      int idx = 0;
      // Each segment's length is stored in the char right before it.
      String encval = "";
      int len = encval.length();
      int i = -1, key = 7;
      while (!encval.isEmpty()) { // the table is empty: the strings stay unset
         constants[idx++] = encval.substring(++i, i + key);
         if ((i += key) >= len) {
            break;
         }
         key = encval.charAt(i);
      }
      final int firstBlock = idx;
      i = -1;
      encval = "";
      len = encval.length();
      key = 15;
      while (!encval.isEmpty()) { // the table is empty: the strings stay unset
         constants[idx++] = encval.substring(++i, i + key);
         if ((i += key) >= len) {
            break;
         }
         key = encval.charAt(i);
      }

      // Each entry is XORed char by char with 75 for entries from the first table or 28 for those
      // from the second, mixed with a value chosen by the char's index modulo 7, and is then
      // interned.
      for (int pos = 0; pos < idx; pos++) {
         char[] decbuf = constants[pos].toCharArray();
         int mask = pos < firstBlock ? 75 : 28;
         int j = 0;
         do {
            decbuf[j] ^= mask ^ (j % 7 == 0 ? 27 : (j % 7 == 1 ? 83 : (j % 7 == 2 ? 42 : (j % 7 == 3 ? 32 : (j % 7 == 4 ? 72 : (j % 7 == 5 ? 74 : 75))))));
         } while (++j < decbuf.length);
         constants[pos] = new String(decbuf).intern();
      }

      // Entry 0 is the tab key used by selectRowFor, entry 1 is the column key matched in the
      // constructor, entry 3 is the dialog's selected name, and keyString holds entry 2.
      LOOKUP_NAMES = constants;
      keyString = constants[2];
   }

   private static final String keyString;

   private static final String[] LOOKUP_NAMES;

   /** {@inheritDoc} */
   @Override
   public void actionPerformed(ActionEvent event) {
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onMoved(ImageEvent event) {
      // Structural changes rebuild the table rather than patching single rows.
      this.reload();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onSelected(ImageEvent event) {
      // While loading is suspended, selection changes are ignored; they are not queued.
      if (isLoading()) {
         return;
      }

      this.repaint();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onCreated(ImageEvent event) {
      this.reload();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onChanged(ImageEvent event) {
      this.reload();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onDeleted(ImageEvent event) {
      this.reload();
   }

   /**
    * Selects the tree node for the specified diagram.
    *
    * @param app application context
    * @param node to select
    */
   public void selectItem(AppContext2 app, Node7 node) {
      if (node == null || app == null) {
         return;
      }

      // Resolves the node to its item group through the session and lets selectRowFor find the
      // row.
      ItemGroup2 step = app.getSession().lookupGroup(node);
      selectRowFor(app, step);
   }

   /**
    * Selects the tree node for the specified step.
    *
    * @param app application context
    * @param step to select
    */
   public void selectRowFor(AppContext2 app, ItemGroup2 step) {
      String[] keys = ItemGroup2.getKeys();
      if (step == null || app == null) {
         return;
      }

      app.getSession();
      // Only rows that are currently visible are scanned, so a step under a collapsed parent is
      // not found. Matching compares node identity, not equality.
      for (int row = 0; (keys != null && row == 0) || row < this.getRowCount(); row++) {
         TreePath path = this.getPathForRow(row);
         PropertyTreeNode propNode = (PropertyTreeNode) path.getLastPathComponent();
         NodeData property = propNode.getEntity();
         if (property.getValue() instanceof TreeNode12 && ((TreeNode12) property.getValue()).getNode() == step) {
            this.setRowSelectionInterval(row, row);
            this.expandPath(path);
            // With keys null the first match ends the scan; otherwise scanning goes on and each
            // later match replaces the selection.
            if (keys == null) {
               break;
            }
         }
      }
      HashMap tabIndexes = app.getTabIndexes();
      // The tab map must hold an Integer under this key, because a missing entry unboxes null and
      // throws NullPointerException.
      app.getTabbedPane().setSelectedIndex((Integer) tabIndexes.get(LOOKUP_NAMES[0]));
   }

   /**
    * Shows a selection dialog for the specified node.
    *
    * @param controller used that contains the projects
    * @param node item to show in the dialog
    */
   public void showTreeDialog(ActivityTreeController controller, Node7 node) {
      // The root wraps an empty DataSection, and all project entries are added beneath it.
      TreeNodeTableModel model = new TreeNodeTableModel(new ChooserEntry(new DataSection(), false, false));
      String[] keys = ItemGroup2.getKeys();
      ChooserEntry parent = model.getRootNode();
      if (keys != null) {
         FeatureFlags.enabled = !FeatureFlags.isEnabled();
      }
      // Invisible projects are skipped along with all their segments. A visible project with no
      // visible segments is still added, with no children.
      for (int i = 0; (keys != null && i == 0) || i < controller.getProjects().size(); i++) {
         TaskBar project = (TaskBar) controller.getProjects().get(i);
         if (project.isVisible()) {
            ChooserEntry projectEntry = new ChooserEntry(project, project.accept(node), false);
            for (int j = 0; (keys != null && j == 0) || j < project.getSegments().size(); j++) {
               TimelineBar resource = (TimelineBar) project.getSegments().get(j);
               if (resource.isVisible()) {
                  ChooserEntry resourceEntry = new ChooserEntry(resource, resource.hasAssignmentFor(node), true);

                  projectEntry.getChildren().add(resourceEntry);
               }
            }

            parent.getChildren().add(projectEntry);
         }
      }
      String selectedName = LOOKUP_NAMES[3];
      // This local shadows the owner field; it stays null when no application is running, so the
      // dialog then has no parent frame.
      JFrame owner = null;
      if (AppContext3.getApp() != null) {
         owner = AppContext3.getApp().getFrame();
      }
      SelectionDialog dialog = new SelectionDialog(owner, model, selectedName);
      JXTreeTable tree = dialog.getTree();
      // The listener gets this panel, the dialog's tree, the controller and the node, so clicks in
      // the dialog can act on them.
      tree.addMouseListener(new TreeTableMouseListener3(this, tree, controller, node));
      dialog.setAlwaysOnTop(true);
      dialog.setVisible(true);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void mousePressed(MouseEvent event) {
      String[] keys = ItemGroup2.getKeys();
      super.mousePressed(event);
      Point22 point = new Point22(event.getX(), event.getY());
      // Uses the table's selected row, not the row under the pointer; when nothing is selected the
      // path is null and the method returns.
      int row = this.getSelectedRow();
      this.getSelectedColumn();
      TreePath path = this.getPathForRow(row);
      if (path == null) {
         return;
      }

      PropertyTreeNode propNode = (PropertyTreeNode) path.getLastPathComponent();
      NodeData property = propNode.getEntity();
      TreeNode12 node = null;
      if (property.getValue() instanceof TreeNode12) {
         node = (TreeNode12) property.getValue();
         // The archive is selected for every button, before the button check below.
         if ((Object) node.getNode().getDiagram() instanceof Node7 selected) {
            Session session = Session.getInstance();
            session.selectArchive(selected);
         }
      }

      // Right button always goes on to the menu; left button only does when keys is non-null; any
      // other button returns.
      switch (event.getButton()) {
         case MouseEvent.BUTTON1:
            if (keys != null) {
               break;
            }
            return;

         case MouseEvent.BUTTON3:
            break;

         default:
            return;
      }

      if (node != null) {
         // The menu is placed at the press point in the coordinates of the component that received
         // the event.
         MenuContext menu = new MenuContext(event.getComponent(), node.getNode().getDiagram(), (int) point.x, (int) point.y);
         // Show the context menu
         menu.show();
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected SceneNode createRootNode() {
      // The tree's root is the view supplied by the owning model.
      return owner.getView();
   }
}
