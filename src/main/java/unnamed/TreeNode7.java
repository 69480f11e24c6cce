/*
 * Builds a tree of page nodes for a task document, where each node may hold one DataSection page
 * and links to its parent and children. addChild and addPageNode grow the tree and set parent
 * links; findNode and removeNode search it by page identity, and buildTree mirrors it into a
 * SceneNode hierarchy that also lists each page's sub sections and their shapes. evaluate forwards
 * an expression either to the page itself or to Cache.
 */
package unnamed;

import annotations.Exported;

import java.util.ArrayList;

public class TreeNode7 implements TreeElement {

    /**
     * Created lazily by addChild, so both null and empty mean a leaf.
     */
    private ArrayList<TreeNode7> children;
    private TreeNode7 parent;
    private TaskTreeModel document;
    private DataSection page = null;

    public TaskTreeModel getDocument() {
        return document;
    }

    public ArrayList<Actor> getShapes() {
        return page != null ? page.getShapes() : null;
    }

    /**
     * Evaluates a function against the page of this node.
     * Pages that are Evaluators handle the request themselves,
     * any other page is passed to Cache together with the function.
     */
    @Exported
    public Object evaluate(String function) {

        if (page == null) {
            return null;
        }
        if (page instanceof Evaluator) {
            // The function text is split and passed as the arguments, with the fixed LOOKUP_KEY as
            // the property name.
            return page.getProperty(LOOKUP_KEY, function.split(""));
        } else {
            return Cache.evaluate(function, page);
        }
    }

    @Exported
    public Object evaluateText(String function) {

        // A null result, including the case of a node without a page, becomes an empty string.
        Object val = evaluate(function);
        if (val == null) {
            return new String("");
        } else {
            return val.toString();
        }
    }

    public boolean isLeaf() {
        return (children != null && children.size() > 0) ? false : true;
    }

    public TreeNode7 getParent() {
        return parent;
    }

    public ArrayList<TreeNode7> getChildren() {
        return children;
    }

    public void setPage(DataSection v) {
        page = v;
    }

    public void setParent(TreeNode7 v) {
        parent = v;
    }

    public DataSection getPage() {
        return page;
    }

    public TreeNode7(TaskTreeModel doc) {
        page = null;
        children = null;
        parent = null;
        document = doc;
    }

    /**
     * For each child, its own subtree is built before its sub sections are added, so under a
     * child's scene node the nested page nodes come first, then one node per sub section, each
     * holding one node per shape. Every child must have a page, since its sub sections are read
     * without a null check.
     */
    public void buildTree(SceneNode node) {

        if (children == null) {
            return;
        }

        for (TreeNode7 n : children) {
            // Create a node to hold the child's page
            SceneNode chnode = new SceneNode();
            node.addChild(chnode);
            // attach a NodeData object describing the page
            NodeData data = new NodeData(n.getPage());
            chnode.setOwner(data);
            // build the tree for this child node
            n.buildTree(chnode);

            ArrayList<DataSection> poList = n.getPage().getSubSections();
            for (DataSection po : poList) {
                // Create a node to hold a sub section of the page
                SceneNode ponode = new SceneNode();
                chnode.addChild(ponode);
                // attach a NodeData object describing the sub section
                NodeData poNodeData = new NodeData(po);
                ponode.setOwner(poNodeData);

                ArrayList<Actor> shapeList = po.getShapes();
                for (Actor sha : shapeList) {
                    // Create a node to hold a shape of the sub section
                    SceneNode shnode = new SceneNode();
                    ponode.addChild(shnode);
                    // attach a NodeData object describing the shape
                    NodeData shpNodeData = new NodeData(sha);
                    shnode.setOwner(shpNodeData);
                }
            }
        }
    }

    public void addPageNode(DataSection page) {
        TreeNode7 node = new TreeNode7(document);
        node.setPage(page);

        addChild(node);
    }

    public void addChild(TreeNode7 child) {
        if (children == null) {
            children = new ArrayList<>();
        }

        children.add(child);
        child.setParent(this);
    }

    /**
     * Compares pages by reference. Direct children are checked before any subtree is searched, so
     * a matching child wins over a deeper match; the receiver's own page is never tested.
     */
    public TreeNode7 findNode(DataSection ds) {

        if (children == null) {
            return null;
        }

        for (TreeNode7 node : children) {
            if (node.getPage() == ds) {
                return node;
            }
        }

        for (TreeNode7 node : children) {
            TreeNode7 foundNode = node.findNode(ds);
            if (foundNode != null) {
                return foundNode;
            }
        }
        return null;
    }

    /**
     * Detaches the first node found for the page from its parent's list, taking its whole subtree
     * with it; the detached node keeps its parent reference.
     */
    public void removeNode(DataSection ds) {

        if (children == null) {
            return;
        }

        TreeNode7 nodeToDelete = findNode(ds);
        if (nodeToDelete != null) {
            TreeNode7 parent = nodeToDelete.getParent();
            if (parent != null && parent.getChildren() != null) {
                parent.getChildren().remove(nodeToDelete);
            }
        }
    }

    /**
     * Always returns null.
     */
    public ArrayList<AttributeMap> findItems(Object criteria) {
        return null;
    }

    private static final String LOOKUP_KEY;

    static {
        // decode LOOKUP_KEY
        char[] chars = "".toCharArray();
        int key = 11;
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char)(chars[index] ^ key ^ (index % 7 == 0?52:index % 7 == 1?9:index % 7 == 2?72:index % 7 == 3?104:index % 7 == 4?106:index % 7 == 5?15:63));
        }
        LOOKUP_KEY = new String(chars).intern();
    }
}
