package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SceneNode {
    private NodeData owner = null;
    private List<SceneNode> children = null;
    private List<NodeData> items = null;
    private int cachedSize = -1;
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[6];
        int count = decodeAll("", '\t', 120, decoded, 0);
        decodeAll("", '\u0004', 69, decoded, count);
        STRINGS = decoded;
    }

    // Splits length-prefixed entries (the first length is passed in) and decodes each of them
    private static int decodeAll(String data, char firstLength, int key, String[] out, int count) {
        int pos = 0;
        int length = firstLength;
        while (true) {
            if (data.isEmpty()) return count; // the table is empty: the strings stay unset
            out[count++] = decode(data.substring(pos, pos + length), key);
            pos += length;
            if (pos >= data.length()) {
                return count;
            }
            length = data.charAt(pos);
            pos++;
        }
    }

    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 88;
                    break;
                case 1:
                    mask = 42;
                    break;
                case 2:
                    mask = 85;
                    break;
                case 3:
                    mask = 6;
                    break;
                case 4:
                    mask = 51;
                    break;
                case 5:
                    mask = 30;
                    break;
                default:
                    mask = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public NodeData getOwner() {
        return owner;
    }

    /** The data of the row (its owner). */
    public NodeData getData() {
        return owner;
    }

    public List<NodeData> getItems() {
        return items;
    }

    public List<SceneNode> getChildren() {
        return children;
    }

    public SceneNode() {
        this.children = new CopyOnWriteArrayList<>();
        this.items = new CopyOnWriteArrayList<>();
    }

    public void reset() {
        String[] pool = DraggableTreeTable.getStringPool();
        owner = null;
        if (null != items) {
            items.clear();
        }
        if (null != children) {
            // with a pool set, the first element is read without a hasNext check
            Iterator<SceneNode> iterator = children.iterator();
            for (boolean first = null != pool; first || iterator.hasNext(); first = false) {
                SceneNode child = iterator.next();
                if (null != child || null != pool) {
                    child.reset();
                }
            }
        }
    }

    public void setOwner(NodeData owner) {
        this.owner = owner;
    }

    public void addItem(NodeData item) {
        if (null == item) {
            return;
        }
        items.add(item);
    }

    public void removeItem(NodeData item) {
        if (items.contains(item)) {
            items.remove(item);
        }
    }

    public void clearItems() {
        items.clear();
    }

    public void clearChildren() {
        children.clear();
    }

    public void addChild(SceneNode child) {
        if (null == child) {
            return;
        }
        children.add(child);
    }

    public void addChildAt(int pos, SceneNode child) {
        if (null == child) {
            return;
        }
        children.add(pos, child);
    }

    public void removeChild(SceneNode child) {
        if (children.contains(child)) {
            children.remove(child);
        }
    }

    @Override
    public SceneNode clone() {
        String[] pool = DraggableTreeTable.getStringPool();
        SceneNode node = new SceneNode();
        node.setOwner(this.owner);
        if (null != items) {
            Iterator<NodeData> itemIterator = items.iterator();
            for (boolean first = null != pool; first || itemIterator.hasNext(); first = false) {
                NodeData item = itemIterator.next();
                if (null != item || null != pool) {
                    node.addItem(item.clone());
                }
            }
        }
        if (null != children) {
            Iterator<SceneNode> childIterator = children.iterator();
            for (boolean first = null != pool; first || childIterator.hasNext(); first = false) {
                SceneNode child = childIterator.next();
                if (null != child || null != pool) {
                    node.addChild(child.clone());
                }
            }
        }
        return node;
    }

    public SceneNode findByOwnerValue(Object value) {
        String[] pool = DraggableTreeTable.getStringPool();
        Iterator<NodeData> itemIterator = items.iterator();
        for (boolean first = null != pool; first || itemIterator.hasNext(); first = false) {
            NodeData item = itemIterator.next();
            if (null != item || null != pool) {
                if (item.getElement() == value) {
                    return this;
                }
            }
        }
        Iterator<SceneNode> childIterator = children.iterator();
        for (boolean first = null != pool; first || childIterator.hasNext(); first = false) {
            SceneNode child = childIterator.next();
            if (null != child || null != pool) {
                if (null != child.getOwner()) {
                    if (child.getOwner().getElement() == value) {
                        return this;
                    }
                } else {
                    if (value == null) {
                        return this;
                    }
                }
                SceneNode r = child.findByOwnerValue(value);
                if (null != r) {
                    return r;
                }
            }
        }
        return null;
    }

	public SceneNode findByOwner(TreeElement p) {
		String[] pool = DraggableTreeTable.getStringPool();
		if (null != getOwner()) {
			if (getOwner().getElement() == p) {
				return this;
			}
		}
		Iterator<NodeData> itemIterator = items.iterator();
		for (boolean first = null != pool; first || itemIterator.hasNext(); first = false) {
			NodeData d = itemIterator.next();
			if (null != d || null != pool) {
				if (d.getElement() == p) {
					return this;
				}
			}
		}
		Iterator<SceneNode> childIterator = children.iterator();
		for (boolean first = null != pool; first || childIterator.hasNext(); first = false) {
			SceneNode child = childIterator.next();
			if (null != child && (null != child.getOwner() || null != pool)) {
				if (child.getOwner().getElement() == p) {
					return child;
				}
				SceneNode r = child.findByOwner(p);
				if (null != r) {
					return r;
				}
			}
		}
		return null;
	}

	public PropertyTreeNode buildTree(String[] keys) {
		String[] pool = DraggableTreeTable.getStringPool();
		PropertyTreeNode rootNode = new PropertyTreeNode(this.getOwner(), keys);
		Iterator<NodeData> itemIterator = this.getItems().iterator();
		for (boolean first = null != pool; first || itemIterator.hasNext(); first = false) {
			NodeData property = itemIterator.next();
			PropertyTreeNode n = new PropertyTreeNode(property, keys);
			rootNode.add(n);
		}
		Iterator<SceneNode> childIterator = this.getChildren().iterator();
		for (boolean first = null != pool; first || childIterator.hasNext(); first = false) {
			SceneNode child = childIterator.next();
			PropertyTreeNode r = child.buildTree(keys);
			if (null != r) {
				rootNode.add(r);
			}
		}
		return rootNode;
	}

	public synchronized int size() {
		String[] pool = DraggableTreeTable.getStringPool();
		if (cachedSize != -1) {
			return cachedSize;
		}
		int length = null != items ? items.size() : 0;
		length += null != children ? children.size() : 0;
		Iterator<SceneNode> childIterator = children.iterator();
		for (boolean first = null != pool; first || childIterator.hasNext(); first = false) {
			SceneNode child = childIterator.next();
			if (null != child) {
				length += child.size();
			}
		}
		cachedSize = length;
		return length;
	}

    public int getCachedSize() {
        return cachedSize;
    }

    public void describeTo(List<String> strings, boolean editMode, int spaceCount) {
        String[] pool = DraggableTreeTable.getStringPool();
        String border = "";
        for (int i = 0; (null != pool && i == 0) || i < spaceCount; i++) {
            border += " ";
        }
		if (null == owner) {
			strings.add(border + STRINGS[2]);
			return;
		}
        String dataStr;
        try {
            dataStr = owner.getValue(STRINGS[4]).toString();
        } catch (Exception e) {
            dataStr = STRINGS[1];
        }
        strings.add(border + dataStr);
        for (int i = 0; i < 3; i++) {
            border += " ";
        }
        if (editMode && !CollectionUtil.isEmpty(items)) {
            Iterator<NodeData> itemIterator = items.iterator();
            for (boolean first = null != pool; first || itemIterator.hasNext(); first = false) {
                NodeData item = itemIterator.next();
                if (null != item || null != pool) {
                    String i_dataStr;
                    try {
                        i_dataStr = item.getValue(STRINGS[5]).toString();
                    } catch (Exception e) {
                        i_dataStr = STRINGS[3];
                    }
                    strings.add(border + STRINGS[0] + i_dataStr);
                }
            }
        }
        if (!CollectionUtil.isEmpty(children)) {
            Iterator<SceneNode> childIterator = children.iterator();
            for (boolean first = null != pool; first || childIterator.hasNext(); first = false) {
                SceneNode child = childIterator.next();
                if (null != child || null != pool) {
                    child.describeTo(strings, editMode, spaceCount + 3);
                }
            }
        }
    }
}
