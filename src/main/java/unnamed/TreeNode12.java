/*
 * Holds one tree node that wraps an optional ItemGroup2 record and links to a parent and a lazily
 * created child list, with all children sharing the parent's NodeTreeModel. Children are attached
 * through addChild or addChildNode, which also set the child's back-reference to its parent.
 * findChild locates a record by identity, first among the direct children and then through their
 * subtrees, and removeChild detaches what it finds. serialize turns the node's shape items and
 * then its subtrees into a SceneNode tree, logging and skipping any child that throws.
 */
package unnamed;

import annotations.Exported;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 树结点
 */
public class TreeNode12 implements TreeElement {
    /** 树结点 */
    private ItemGroup2 node = null;

    /** 关系模型 */
    private NodeTreeModel kind;

    /** 父结点 */
    private TreeNode12 parent;

    /** 子树 */
    private ArrayList<TreeNode12> children;

    /**
     * 获取关系模型
     * @return 关系模型
     */
    public NodeTreeModel getKind(){ return kind; }

    /**
     * 获取结点的子项
     * @return 子项数组
     */
    public ArrayList<TimelineBar> getItems(){
        // Returns a new list holding the record's shapes, so adding or removing through it leaves
        // the record's own collection unchanged; null means no record is set, which serialize
        // checks for.
        if(node != null){
            return new ArrayList<>(node.getShapes());
        }
        else{
            return null;
        }
    }

    /**
     * 在结点上检索值
     * @param mem 检索表达式
     * @return 检索结果
     */
    @Exported
    public Object evaluate(String mem){
        Object searchObj;

        // A node without a record, such as a freshly constructed one, yields null for any
        // expression.
        if(this.node == null){
            return null;
        }

        if(this.node instanceof Evaluator){
            // split("") turns the expression into one-character strings, e.g. "ab" becomes
            // {"a","b"}.
            searchObj = node.getProperty(TreeNode12.strings[1], mem.split(""));
        }
        else{
            searchObj = Cache.resolve(mem, this.node);
        }

        return searchObj;
    }

    /**
     * 检索结果的字符串
     * @param mem 检索表达式
     * @return 字符串
     */
    @Exported
    public Object evaluateToString(String mem){
        Object obj = evaluate(mem);
        // A null search result becomes an empty string, so callers never receive null from this
        // method.
        if(obj == null){
            return new String("");
        }

        return obj.toString();
    }

    /**
     * 判断是否为叶子结点
     * @return 布尔值
     */
    public boolean isLeaf(){
        // A child list that was never created and one that has been emptied both count as a leaf,
        // because the list is only created on the first addChild.
        if(this.children == null ||
                this.children.size() <= 0){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * 获取父结点
     * @return 树结点
     */
    public TreeNode12 getParent(){
        return this.parent;
    }

    /**
     * 获取子树
     * @return 树结点
     */
    public ArrayList<TreeNode12> getChildren(){
        // The live list is returned, so removeChild and callers can change this node's children
        // through it.
        return this.children;
    }

    /**
     * 设置结点
     * @param node 关系记录
     */
    public void setNode(ItemGroup2 node){
        this.node = node;
    }

    /**
     * 设置父结点
     * @param parent 树结点
     */
    public void setParent(TreeNode12 parent){
        this.parent = parent;
    }

    /**
     * 获取结点
     * @return 关系记录
     */
    public ItemGroup2 getNode(){
        return this.node;
    }

    /**
     * 创建空结点
     * @param type 关系模型
     */
    public TreeNode12(NodeTreeModel type){
        this.node = null;
        this.children = null;
        this.parent = null;

        this.kind = type;
    }

    /**
     * 添加子节点
     * @param node 关系记录
     */
    public void addChildNode(ItemGroup2 node){
        // The new child inherits this node's model rather than taking one from the record.
        TreeNode12 child = new TreeNode12(this.kind);
        child.setNode(node);

        this.addChild(child);
    }

    /**
     * 添加子结点
     * @param node 树结点
     */
    public void addChild(TreeNode12 node){
        if(this.children == null){
            this.children = new ArrayList<TreeNode12>();
        }

        this.children.add(node);
        // Setting the back-reference here keeps getParent consistent with the list, and
        // removeChild relies on that link.
        node.setParent(this);
    }

    /**
     * 查找结点
     * @param endRoot 关系记录
     * @return 树结点
     */
    public TreeNode12 findChild(ItemGroup2 endRoot) {
        Iterator<TreeNode12> i;
        TreeNode12 n;
        String[] r = ItemGroup2.getKeys();
        boolean first;

        if(children == null){
            return null;
        }

        /*
         * 当前结点
         */
        i = children.iterator();
        // 键表非空时首项不先检查 hasNext
        first = r != null;
        while(first || i.hasNext()){
            first = false;
            n = i.next();
            // The match is by reference identity, not equals, so only the very same record object
            // is found.
            if(n.getNode() == endRoot){
                return n;
            }
        }

        /*
         * 子结点
         */
        i = children.iterator();
        first = r != null;
        while(first || i.hasNext()){
            first = false;
            n = i.next();
            // A hit deeper down returns the direct child that contains it, not the matching node
            // itself; e.g. with this → A → B and B holding the record, the result is A.
            if(n.findChild(endRoot) != null) {
                return n;
            }
        }

        return null;
    }

    /**
     * 移除节点
     * @param endRoot 关系记录
     */
    public void removeChild(ItemGroup2 endRoot){
        if(children == null){
            return;
        }

        TreeNode12 target = findChild(endRoot);
        if(target != null){
            // The owner is whatever parent the returned node records, so the node removed is
            // exactly the one findChild returned, together with its whole subtree.
            TreeNode12 owner = target.getParent();
            if(owner != null){
                if(owner.getChildren() != null){
                    owner.getChildren().remove(target);
                }
            }
        }
    }

    /**
     * 序列化为结点树
     * @param sample 是否要执行转码
     * @return 结点树对象
     */
    @Override
    public SceneNode serialize(boolean sample) {
        String[] r = ItemGroup2.getKeys();
        SceneNode root = new SceneNode();
        // The root is owned by a wrapper of this node, and items are added before subtrees, so
        // shape nodes come first in the child order.
        root.setOwner(new NodeData(this));

        /*
         * 导出子项
         */
        ArrayList<TimelineBar> nodes = getItems();
        if(nodes != null){
            Iterator<TimelineBar> it = nodes.iterator();
            boolean first = r != null;
            while(first || it.hasNext()){
                first = false;
                TimelineBar i = it.next();
                try{
                    root.addChild(i.buildNode(false));
                }
                catch(Exception e){
                    // A failing item is logged and skipped so that the rest of the export
                    // continues.
                    Log.logger.error(TreeNode12.strings[0]);
                    Log.logger.error(Log.getStackTrace(e));
                }
            }
        }

        /*
         * 导出子树
         */
        if(children != null){
            Iterator<TreeNode12> it = children.iterator();
            boolean first = r != null;
            while(first || it.hasNext()){
                first = false;
                TreeElement i = it.next();
                try{
                    // Subtrees are serialized with false, so the sample step below runs only at
                    // the top-level call, once on the finished tree.
                    root.addChild(i.serialize(false));
                }
                catch(Exception e){
                    Log.logger.error(TreeNode12.strings[2]);
                    Log.logger.error(Log.getStackTrace(e));
                }
            }
        }

        /*
         * 结点转码
         */
        if (sample) {
            root.size();
        }

        return root;
    }

    /** 字符串常量 */
    private static final String[] strings = new String[3];

    static {
        // 解码字符串表，各项以长度字符开头
        String data = "";
        // The first entry's length comes from this constant; each later length is read from the
        // data itself.
        char length = '\'';
        int index = 0;
        int pos = 0;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            char[] chars = data.substring(pos, pos + length).toCharArray();
            int n = 0;
            do {
                chars[n] = (char) (chars[n] ^ (38 ^ mask(n % 7)));
            } while (++n < chars.length);
            strings[index++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                break;
            }
            length = data.charAt(pos++);
        }
    }

    /**
     * Seven values cycle by character position, chosen with n % 7 in the loop above.
     */
    private static int mask(int i) {
        switch (i) {
            case 0:
                return 68;
            case 1:
                return 107;
            case 2:
                return 94;
            case 3:
                return 102;
            case 4:
                return 24;
            case 5:
                return 78;
            default:
                return 39;
        }
    }
}
