/*
 * Tree-table node wrapping a NodeData entity, with one column for each property name in a fixed
 * array. Cell values come from the entity's getProperty; any exception is logged and null is
 * returned. getDelegate exposes the entity's TreeElement, which allPermitted uses to check
 * acceptance against a list of nodes, while isUnder tests whether the node or an ancestor is in
 * such a list.
 */
package unnamed;

import annotations.NotNull;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;
import org.jdesktop.swingx.treetable.MutableTreeTableNode;
import org.jdesktop.swingx.treetable.TreeTableNode;

public class PropertyTreeNode extends AbstractMutableTreeTableNode
{
    private String[] propertyNames;

    public PropertyTreeNode(NodeData userObject, String[] propertyNames)
    {
        super(userObject);

        // The array is cloned so that later changes to the caller's array cannot shift the
        // columns; a null array gives zero columns.
        this.propertyNames = (propertyNames != null ? propertyNames.clone() : new String[0]);
    }

    public TreeElement getDelegate()
    {
        NodeData entity = getEntity();
        return (entity != null ? entity.getTreeElement() : null);
    }

    public int getColumnCount()
    {
        return propertyNames.length;
    }

    public Object getValueAt(int column)
    {
        NodeData entity = getEntity();
        Object value = null;
        try
        {
            // A null entity or an out-of-range column throws here, and that exception is caught
            // below, so the cell shows null.
            value = entity.getProperty(propertyNames[column]);
        }
        catch (Exception ex)
        {
            Log.logger.error(ex);
        }

        return value;
    }

    // Children are kept in a thread-safe list
    @Override
    protected List<MutableTreeTableNode> createChildrenList()
    {
        return new CopyOnWriteArrayList<MutableTreeTableNode>();
    }

    public NodeData getEntity()
    {
        return (NodeData)getUserObject();
    }

    public boolean isUnder(@NotNull List<PropertyTreeNode> nodes)
    {
        // Walks up through PropertyTreeNode parents and stops with false at the root or at the
        // first parent of another type.
        if (nodes.contains(this))
            return true;
        else
        {
            TreeTableNode parent = getParent();
            if (parent instanceof PropertyTreeNode)
                return ((PropertyTreeNode)parent).isUnder(nodes);
            else
                return false;
        }
    }

    public boolean allPermitted(@NotNull List<PropertyTreeNode> nodes)
    {
        // An empty list yields true; with a non-empty list this delegate must not be null.
        TreeElement delegate = getDelegate();
        for (Iterator it = nodes.iterator(); it.hasNext();)
        {
            PropertyTreeNode node = (PropertyTreeNode)it.next();

            if (!delegate.accepts(node.getDelegate()))
            {
                return false;
            }
        }

        return true;
    }
}
