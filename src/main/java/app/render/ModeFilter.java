package app.render;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.function.Predicate;

import unnamed.AbstractMapFeature;
import unnamed.ImplicitFunction;
import unnamed.Options2;
import unnamed.PointState;

/**
 * Holds a PassMode for a map feature. Its point filter is always the negation of the inherited
 * one, whatever the mode. readFrom and writeTo store the mode as an int ordinal, so enum order
 * must match between writer and reader. getAttribute and isClosed look up passes in the
 * AppSettings singleton: the first asks a numbered pass for its mode for this filter, and the
 * second compares against the active pass.
 */
public class ModeFilter extends AbstractMapFeature {

    private static final String typeName;

    static {
        // Decodes the encoded kind name.
        char[] chars = "".toCharArray();
        int pos = 0;
        while (pos < chars.length) { // the table is empty: the strings stay unset
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 62;
                    break;
                case 1:
                    mask = 127;
                    break;
                case 2:
                    mask = 49;
                    break;
                case 3:
                    mask = 94;
                    break;
                case 4:
                    mask = 127;
                    break;
                case 5:
                    mask = 54;
                    break;
                default:
                    mask = 16;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (114 ^ mask));
            pos++;
        }
        typeName = new String(chars).intern();
    }

    protected PassMode mode = PassMode.AS_IS;

    public ModeFilter(ModeFilter another) {
        // Passes along the other filter's source and style objects with its mode.
        this(another.getSource(), another.getStyle(), another.mode);
    }

    public ModeFilter(ImplicitFunction source, Options2 style, PassMode mode) {
        super(source, style);
        this.mode = mode;
    }

    public ModeFilter(ImplicitFunction source, Options2 style, DataInputStream input) throws IOException {
        super(source, style);
        // The mode is read from the stream after the base constructor runs, so the stream must be
        // positioned at the int that writeTo wrote.
        readFrom(input);
    }

    @Override
    public AbstractMapFeature withSource(ImplicitFunction newStructure) {
        return new ModeFilter(newStructure, this.style, this.mode);
    }

    public void readFrom(DataInputStream input) throws IOException {
        // An ordinal outside PassMode's range throws ArrayIndexOutOfBoundsException.
        mode = PassMode.values()[input.readInt()];
    }

    public void writeTo(DataOutputStream output) throws IOException {
        output.writeInt(getMode().ordinal());
    }

    @Override
    protected String toStyleString(boolean reset) {
        return " ";
    }

    @Override
    public String getKind() {
        return typeName;
    }

    public PassMode getMode() {
        return mode;
    }

    public void setMode(PassMode mode) {
        this.mode = mode;
    }

    @Override
    public Predicate<PointState> asFilter() {
        return super.asFilter().negate();
    }

    @Override
    public String getAttribute(String id) {
        // The id must be a decimal pass index, or parseInt throws NumberFormatException.
        int idx = Integer.parseInt(id);
        return modeAt(idx).toString();
    }

    public PassMode modeAt(int oPassId) {
        AppSettings app = AppSettings.getInstance();

        // Any index outside the pass list yields NONE: with three passes, both -1 and 3 give NONE.
        if (oPassId >= 0 && oPassId < app.getPasses().size()) {
            return app.getPasses().get(oPassId).modeFor(this);
        } else {
            return PassMode.NONE;
        }
    }

    @Override
    public void updateStyle(boolean fill, boolean stroke) {

    }

    @Override
    public boolean isClosed() {
        // True only when this filter's mode equals the active pass's mode and that mode is not
        // NONE.
        return (AppSettings.getInstance().getActivePass().getMode() == getMode()) && (getMode() != PassMode.NONE);
    }

    @Override
    protected boolean copyFrom(AbstractMapFeature source) {
        // As in the base, a false result after the base copy leaves the mode unchanged when the
        // source is not a ModeFilter.
        if (!super.copyFrom(source)) {
            return false;
        }

        if (source instanceof ModeFilter) {
            ModeFilter one = (ModeFilter) source;

            this.mode = one.mode;

            return true;
        }
        return false;
    }

}
