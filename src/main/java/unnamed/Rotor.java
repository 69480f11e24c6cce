/*
 * Holds four grid slots, an offset and several optional text attributes, all set from strings.
 * Numeric fields start at Integer.MIN_VALUE, and the numeric setters pass that same value to
 * NumberParser. Most string setters turn an empty value into null. rotate builds a Track from new
 * IntPoints made from the slots, optionally shifting their x positions by a Candidate's angle, and
 * loads them into a grid of the given resolution.
 */
package unnamed;

import geom.IntPoint;
import java.util.ArrayList;
import java.util.List;

class Rotor {
    final IntPoint[] slots;
    int offset;
    String title;
    String subtitle;
    String caption;
    String tooltip;
    String note;
    String icon;
    String link;

    private static final String logTag;

    static {
        String v = "";
        char[] s = v.toCharArray();
        // Each character is XORed with k and with a key chosen by its index modulo 7.
        for (int i = 0, k = 9; i < s.length; i++) {
            s[i] ^=
                    k ^
                            switch (i % 7) {
                                case 0 -> 12;
                                case 1 -> 103;
                                case 2 -> 15;
                                case 3 -> 81;
                                case 4 -> 48;
                                case 5 -> 54;
                                default -> 7;
                            };
        }
        logTag = new String(s).intern();
    }

    Rotor() {
        slots = new IntPoint[4];
        // Integer.MIN_VALUE marks the offset and, below, each slot coordinate as unset.
        offset = Integer.MIN_VALUE;
        title = null;
        subtitle = null;
        caption = null;
        tooltip = null;
        note = null;
        icon = null;
        link = null;
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new IntPoint();
            slots[i].x = Integer.MIN_VALUE;
            slots[i].y = Integer.MIN_VALUE;
        }
        // Constructing a Rotor while FlowState is marked replaces CheckLookup's keys with a
        // one-element array holding null.
        if (FlowState.isMarked()) {
            CheckLookup.setKeys(new String[1]);
        }
    }

    /**
     * index must be 0 to 3, or the array access throws ArrayIndexOutOfBoundsException.
     */
    public IntPoint slot(int index) {
        return slots[index];
    }

    public int getSlotX(int index) {
        return slot(index).x;
    }

    public int getSlotY(int index) {
        return slot(index).y;
    }

    public void setSlotX(int index, String value) {
        slot(index).x = NumberParser.parse(value, Integer.MIN_VALUE).intValue();
    }

    public void setSlotY(int index, String value) {
        slot(index).y = NumberParser.parse(value, Integer.MIN_VALUE).intValue();
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(String value) {
        offset = NumberParser.parse(value, Integer.MIN_VALUE).intValue();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        title = "".equals(value) ? null : value;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String value) {
        subtitle = "".equals(value) ? null : value;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String value) {
        caption = "".equals(value) ? null : value;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String value) {
        tooltip = "".equals(value) ? null : value;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String value) {
        note = "".equals(value) ? null : value;
    }

    public String getDisplayName() {
        // Falls back to the tooltip when no caption is set; the result is null if both are unset.
        return getCaption() != null ? getCaption() : getTooltip();
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String value) {
        icon = CollectionUtil.isEmpty(value) ? null : value;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String value) {
        link = CollectionUtil.isEmpty(value) ? null : value;
    }

    public Track rotate(boolean showOffset, Candidate place, int spatialResolution) {
        List<IntPoint> dst = new ArrayList<>(slots.length);
        for (IntPoint src : slots) {
            dst.add(new IntPoint(src));
        }
        if (showOffset) {
            Candidate met = place;
            int resolution = spatialResolution;
            // shift the x positions by the angle mapped onto the resolution
            int done = (int) (resolution * (180 + 180 * (met.getAngle() / Math.PI)) / 360);
            // The angle in radians maps linearly onto the resolution. With resolution 360, angle
            // π/2 gives 360 * (180 + 90) / 360 = 270, and angle 0 gives 180. Only an angle below
            // -π yields a negative value, which gets one resolution added.
            if (done < 0) done += resolution;
            // Logs the shift as a fraction of the resolution, for example 270 / 360 = 0.75.
            Log.logger.info(logTag, met.getName(), (double) done / resolution);
            for (int i = 0; i < dst.size(); i++) {
                // Continuing the example, a slot x of 100 becomes (100 + 270) % 360 = 10; Java's %
                // keeps the sign of the left operand, so a negative sum stays negative.
                dst.get(i).x = (slots[i].x + done) % spatialResolution;
            }
        }
        Track result = new Track();
        result.loadGrid(dst, spatialResolution, place);
        return result;
    }
}
