package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.lang.reflect.Method;

/**
 * The data of one row of a tree table: the object the row shows, and what it reads of it. A row is
 * also what a drag of that row carries.
 */
public class NodeData implements Transferable, Cloneable {
    /**
     * A JVM-local flavor carries the object itself, so a drop works only inside this JVM.
     */
    public static final DataFlavor FLAVOR =
            new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + NodeData.class.getName(), "row");
    /**
     * The same flavor object, so both names match in isDataFlavorSupported.
     */
    public static final DataFlavor DATA_FLAVOR = FLAVOR;

    private final Object value;
    private final Object source;

    public NodeData(Object value) {
        this(value, null);
    }

    public NodeData(Object value, Object source) {
        this.value = value;
        this.source = source;
    }

    /** The object this row shows. */
    public Object getValue() {
        return value;
    }

    public Object getPayload() {
        return value;
    }

    public Object getObject() {
        return value;
    }

    public Object getSource() {
        return source;
    }

    public TreeElement getElement() {
        return value instanceof TreeElement ? (TreeElement) value : null;
    }

    public TreeElement getTreeElement() {
        return getElement();
    }

    /**
     * The value a column key names: what the row object's own getValue(String) gives, else what it
     * works out as an {@link Evaluator}, else what {@link Cache#lookup} reads of it.
     */
    public Object getValue(String key) {
        // A null row object or key gives null without any lookup.
        if (value == null || key == null) {
            return null;
        }
        // A getValue(String) on the row object itself wins over Evaluator and the generic lookup.
        Cache own = new Cache("getValue", value);
        Method m = own.find(value, key);
        if (m != null) {
            return own.build(key);
        }
        if (value instanceof Evaluator evaluator) {
            return evaluator.evaluate(key);
        }
        return Cache.lookup(key, value);
    }

    public Object getProperty(String key) {
        return getValue(key);
    }

    public boolean isValid() {
        return value != null;
    }

    /** Only rows of tree elements may be dragged. */
    public boolean isDraggable() {
        // Rows with a null value are never draggable.
        return value instanceof TreeElement;
    }

    /** Whether this row passes the filter (every row passes no filter). */
    public boolean matches(Command command) {
        return command == null || command.matches(this);
    }

    @Override
    public NodeData clone() {
        // Shallow: the clone shares the same value and source objects.
        return new NodeData(value, source);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {FLAVOR};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return FLAVOR.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        // Hands over this row, not a copy, so the drop target shares it with the source.
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
