/*
 * Wraps an implicit-function source as a map feature whose behaviour depends on one IsolationMode.
 * With ISOLATE, asFilter passes the inherited point filter through unchanged, and the feature is
 * also the only draggable kind. With EXCLUDE, it passes the negation of that filter. toStyleString
 * reads the mode from the node's stored settings, or writes the mode back into them. withSource
 * and copyFrom carry the mode over to the new or target feature.
 */
package app.render;

import java.util.Map;
import java.util.function.Predicate;

import annotations.NotNull;
import unnamed.AbstractMapFeature;
import unnamed.ImplicitFunction;
import unnamed.LineDrawer;
import unnamed.Node7;
import unnamed.Options2;
import unnamed.PointState;
import unnamed.Settings3;

public class IsolationFilter extends AbstractMapFeature {

    protected IsolationMode isolation;

    /**
     * Filled once by the static block below and read by index as the log-free settings keys and
     * the kind name.
     */
    private static final String[] strings;

    static {
        // Unpacks the encoded string constants: two packed parts, each a run of length-prefixed chunks.
        String[] decoded = new String[4];
        int count = 0;
        String[] parts = { "", "" };
        int[] firstLengths = { '\b', '\u0013' };
        int[] keys = { 16, 126 };
        // Each part is decoded with its own key. The first chunk's length comes from firstLengths,
        // and each later chunk's length is the char just before that chunk.
        for (int part = 0; part < parts.length; part++) {
            String packed = parts[part];
            int chunkLength = firstLengths[part];
            int pos = 0;
            while (!packed.isEmpty()) { // the table is empty: the strings stay unset
                char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
                int at = 0;
                do {
                    int mask;
                    switch (at % 7) {
                        case 0:
                            mask = 4;
                            break;
                        case 1:
                            mask = 77;
                            break;
                        case 2:
                            mask = 10;
                            break;
                        case 3:
                            mask = 63;
                            break;
                        case 4:
                            mask = 66;
                            break;
                        case 5:
                            mask = 120;
                            break;
                        default:
                            mask = 27;
                            break;
                    }
                    chars[at] = (char) (chars[at] ^ (keys[part] ^ mask));
                    at++;
                } while (at < chars.length);
                decoded[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= packed.length()) {
                    break;
                }
                chunkLength = packed.charAt(pos);
                pos++;
            }
        }
        strings = decoded;
    }

    /**
     * Uses the node's getCampaign() result as the second argument and takes the ISOLATE default
     * from the two-argument constructor.
     */
    public IsolationFilter(@annotations.NotNull Node7 node) {
        this(node, node.getCampaign());
    }

    public IsolationFilter(@annotations.NotNull Node7 node, IsolationMode isolation) {
        this(node, node.getCampaign(), isolation);
    }

    public IsolationFilter(@NotNull ImplicitFunction source, @NotNull Options2 style) {
        // ISOLATE is the default mode whenever none is given.
        this(source, style, IsolationMode.ISOLATE);
    }

    public IsolationFilter(@NotNull ImplicitFunction source, @NotNull Options2 style, IsolationMode isolation) {
        super(source, style);
        this.isolation = isolation;
    }

    @Override
    public boolean isDraggable() {
        return isolation == IsolationMode.ISOLATE;
    }

    public void setIsolation(IsolationMode isolation) {
        this.isolation = isolation;
    }

    public IsolationMode getIsolation() {
        return isolation;
    }

    @Override
    public AbstractMapFeature withSource(ImplicitFunction newStructure) {
        return new IsolationFilter(newStructure, style, isolation);
    }

    @Override
    public Predicate<PointState> asFilter() {
        Predicate<PointState> res = super.asFilter();

        // A mode other than ISOLATE or EXCLUDE, such as NONE, falls out of the switch and gets
        // null rather than a predicate.
        switch (getIsolation()) {
            case ISOLATE: {
                return res;
            }
            case EXCLUDE: {
                return res.negate();
            }
        }

        return null;
    }

    @Override
    protected String toStyleString(boolean reset) {

        // Only Node7 sources carry stored settings, so any other source yields an empty style
        // string.
        if (!(getSource() instanceof Node7)) {
            return "";
        }

        Settings3 style = Helpers.readSettings((Node7) getSource(), getKind());

        // When loading, the mode is first reset to ISOLATE. It keeps that value unless a matching
        // settings entry overrides it below.
        if (!reset) {
            isolation = IsolationMode.ISOLATE;
        }
        if (style != null) {

            // On reset, the loaded settings are replaced by a new Settings3 holding two entries
            // with empty values. This happens only when settings were found.
            if (reset) {
                style = new Settings3();
                style.put(strings[0], "");

                style.put(strings[1], "");
            }

            for (Map.Entry<Object, Object> entry : style.entries()) {
                String key = (String) entry.getKey(), value = (String) entry.getValue();

                // The key is compared in lower case. When loading, the value must be a decimal
                // ordinal: "1" selects the second IsolationMode constant. A non-number throws
                // NumberFormatException, and an out-of-range index throws
                // ArrayIndexOutOfBoundsException.
                if (key.toLowerCase().equals(strings[3])) {
                    if (!reset) {
                        isolation = IsolationMode.values()[Integer.parseInt(value)];
                    } else {
                        // When writing, the current mode is stored as its ordinal, so reordering
                        // IsolationMode constants changes what saved values mean.
                        entry.setValue(Integer.toString(isolation.ordinal()));
                    }
                }
            }
        }

        return LineDrawer.format(style);
    }

    @Override
    public String getKind() {
        return strings[2];
    }

    @Override
    public String getAttribute(String modeId) {
        return isolation.getLabel();
    }

    @Override
    public boolean isClosed() {
        return (isolation != IsolationMode.NONE);
    }

    public IsolationMode getIsolationMode() {
        return isolation;
    }

    @Override
    protected boolean copyFrom(AbstractMapFeature source) {
        // A false result can follow a successful base copy when the source is not an
        // IsolationFilter. In that case the base fields are updated but the mode is not.
        if (!super.copyFrom(source)) {
            return false;
        }

        if (source instanceof IsolationFilter) {
            IsolationFilter one = (IsolationFilter) source;

            this.isolation = one.isolation;

            return true;
        }
        return false;
    }

}
