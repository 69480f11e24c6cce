package unnamed;

import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JPanel;

import geom.DoublePoint3;
import geom.DoubleVector3;

/**
 * This panel is used to manage an item's value that has a direction on a 3D vector-based point.
 */
public class PropertyPanel extends TransformPropertyPanel {

    private static final List<PropertyType> supportedTypes2;
    /**
     * The panel handed on to the tool panel
     */
    protected JPanel panel = null;
    /**
     * The presenter handed on to the tool panel
     */
    protected ValuePresenter presenter;
    private static final String[] texts;

    static {
        // Decodes the string table of this class.
        int[] key = {81, 49, 81, 105, 11, 117, 1};
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '@';
        int position = -1;
        int seed = 20;
        boolean lastBlock = false;
        while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (seed ^ key[index % key.length]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0007';
            position = -1;
            seed = 23;
            lastBlock = true;
        }
        texts = decoded;
        supportedTypes2 = CollectionUtil.listOf(new PropertyType[]{PropertyType.DIRECTION3, PropertyType.DIRECTION3_INVARIANT});
    }


    /**
     * creates a new {@link PropertyPanel} with its context item.
     *
     * @param item               a {@link ButtonItem}
     * @param panel              a {@link JPanel}
     * @throws java.lang.IllegalArgumentException this exception is thrown if the given parameter does not describe a
     *                                            {@link PropertyType#DIRECTION3} or {@link PropertyType#DIRECTION3_INVARIANT} property
     */
    protected PropertyPanel(ButtonItem item, JPanel panel) {
        super(item);
        if (!supportedTypes2.contains(item.getType())) {
            throw new IllegalArgumentException(texts[0]);
        }
        this.panel = panel;
    }


    public PropertyPanel(ButtonItem item, ValuePresenter presenter, JPanel panel) {
        this(item, panel);
        this.presenter = presenter;
    }

    @Override
    protected JComponent createComponent() {
        PointToolPanel tool = new PointToolPanel(getEffectiveValue(), true, true, context.getType(), getEnabledState(),panel);
        tool.setLayout(new LayoutConfig(texts[2], texts[1], texts[3]).createLayout());
        tool.setCallback(presenter);
        tool.setTarget(Distances.axisFor(getKey()));
        tool.setDirection((DoubleVector3) convertToValue(fetchValue()));
        tool.addListener((Consumer<DoublePoint3>) this::applyValue);
        editor = tool;

        return editor;
    }


}
