/*
 * A calibration item built on ItemList2 that keeps an optional link to another ItemList2 and turns
 * property edits into changes on its page: an image path, two pixel/motor coordinate pairs,
 * altitudes and calibration commands. updateProperty is the hub: it sends each CalibrationPointKey
 * to page setters, altitude helpers or commit steps, then stores the value and reports whether the
 * item is detached. The altitude setters change page ranges before handing off to the superclass.
 * Applying a calibration crops the page and, after a Swing confirmation, moves hand-picked
 * markers. Message texts come from a static table filled when the class loads.
 */
package unnamed;

import annotations.Nullable;

import geom.ClickEvent;
import geom.DoublePoint3;
import geom.FloatPoint3;
import geom.FloatVector2;
import geom.Matrix4;
import geom.Matrix42;
import geom.Point3;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import org.jogamp.vecmath.Point2d;

/**
 * An ItemList2 that may be linked to another ItemList2 and tracks
 * whether it has been detached from that link.
 **/
public class CalibrationPoint extends ItemList2 {

    /**
     * The ItemList2 this point is tied to; null means there is no link, and isDetached then
     * reports true.
     */
    protected @Nullable ItemList2 linked;

    CalibrationPoint()
    {
        super();
    }

    CalibrationPoint(ItemList2 link)
    {
        super();
        // The point is attached to the link through the inherited attachTo before the link is
        // stored.
        this.attachTo(link);
        this.linked = link;
    }

    CalibrationPoint(Context3 context, String string, Page images) {
        super(context, string, images);
        this.linked = null;
    }

    CalibrationPoint(CalibrationPoint calibrationPoint)
    {
        this();
        // The no-argument constructor runs first, so copyFrom works on an empty item and takes
        // both the attachment and the link reference from the source.
        this.copyFrom(calibrationPoint);
    }

    public void copyFrom(CalibrationPoint other)
    {
        super.attachTo(other);
        // Both items end up holding the same linked object, not a copy of it.
        this.linked = other.linked;
    }

    @Override
    public boolean isDetached() {
        // Writes the inherited isDetached field as well as returning it, so a bare call refreshes
        // that field; true when there is no link or isLinkedTo says the link no longer matches.
        return this.isDetached = linked == null || !isLinkedTo(linked);
    }

    @Override
    public void setLabel(String string, boolean title) {
        // This type does not support labels, styles, hit tests, node creation or emptiness checks;
        // each of these overrides throws UnsupportedOperationException, so callers must not use
        // them on a calibration point.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setStyle(Matrix42 style) {
        if (true) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public boolean containsPoint(float x, float y, float z, boolean includeZ) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Matrix42 createNode(Matrix4 transform, Settings3 settings, boolean visible, boolean hovered, boolean fast) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isEmpty() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void setAltitude(double altitude, boolean valid) {
        // The page range is widened first, so the altitude the superclass receives always lies
        // inside it.
        clampAltitude(altitude);
        super.setAltitude(altitude, valid);
    }

    /**
     * Moves at most one bound per call so the range covers the altitude: with range [0, 10],
     * altitude 12 sets max to 12 and altitude -3 sets min to -3, while 5 changes nothing.
     */
    private void clampAltitude(double altitude) {
        DoubleRange cube_size = page.getSize();
        if (cube_size.getMax() < (altitude))
        {
            cube_size.setMax(altitude);
        }
        else if (cube_size.getMin() > (altitude))
        {
            cube_size.setMin(altitude);
        }
    }

    public void setMinimumAltitude(double altitude, boolean valid) {
        // The value is always stored as the page height, but it becomes the current altitude only
        // when the page dpi is below it.
        page.setHeight(altitude);
        if (page.getDpi() < altitude) {
            super.setAltitude(altitude, valid);
        }
    }


    public void setMaximumAltitude(double altitude, boolean valid) {
        // Mirror of setMinimumAltitude: the value is always stored as the page width, and it
        // becomes the current altitude only when the page dpi is above it.
        page.setWidth(altitude);
        if (page.getDpi() > altitude) {
            super.setAltitude(altitude, valid);
        }
    }

    @Override
    public void setAltitudeValue(double val, boolean updateDimension)
    {
        // This override and the ones after it only forward to ItemList2.
        super.setAltitudeValue(val, updateDimension);
    }

    @Override
    public boolean setTimestamp(Date new_timestamp) {
        return super.setTimestamp(new_timestamp);
    }

    @Override
    public void setDescription(String description) {
        super.setDescription(description);
    }

    @Override
    public void setTags(ArrayList<String> tags) {
        super.setTags(tags);
    }

    @Override
    public void setName(String strname, boolean is_building_restoring) {
        super.setName(strname, is_building_restoring);
    }

    @Override
    public void resetState() {
        super.resetState();
    }

    @Override
    public boolean applyFilter(AbstractNode node) {
        return super.applyFilter(node);
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void setSource(String source) {
        super.setSource(source);
    }

    @Override
    public boolean hasTag(String needle)
    {
        return super.hasTag(needle);
    }

    @Override
    public boolean isSameAs(ItemList2 other) {
        return super.isSameAs(other);
    }

    @Override
    public boolean updateProperty(PropertyKey key, Object value, boolean is_building_restoring) {
        // Keys that are not CalibrationPointKeys go straight to the superclass, and the result is
        // the detached state, not the superclass's return value.
        CalibrationPointKey calibration_point_key = key.getKeyOf(CalibrationPointKey.class);
        if(calibration_point_key == null)
        {
            super.updateProperty(key, value, is_building_restoring);
            return isDetached();
        }

        // The value held for this key before the switch runs; it is what applyValue receives at
        // the end.
        Object clone = valueFor(key);

        Object default_altitude = null;
        Object min_altitude = null;
        Object max_altitude = null;
        // Set by RECALC and the three altitude keys so the stored altitude values read before the
        // change can be written back after applyValue.
        boolean altitudes_saved = false;

        switch (calibration_point_key) {
            case IMAGE_PATH -> {
                Path path = null;
                // A ChangeSource gives its path, a String is wrapped in a ChangeSource that
                // resolves to a Path, and a Path is used as is; any other value leaves path null.
                if (value instanceof ChangeSource source) {
                    path = source.getPath();
                }
                else if (value instanceof String string) {
                    ChangeSource source = new ChangeSource(string, Path.class);
                    path = source.getPath();
                }
                else if (value instanceof Path val_path)
                {
                    path = val_path;
                }
                // Stays -1 when the page has no file, so no dialog is shown and the call below
                // gets true as if the user had declined.
                int confirmation_response = -1;
                if(!CollectionUtil.isNullOrEmpty(page.getFile()))
                {
                    String title = Message2.format(strings[2]);
                    String body = Message2.format(strings[5]);
                    confirmation_response = JOptionPane.showConfirmDialog(AppContext3.getInstance().getMainWindow(), body, title, JOptionPane.YES_NO_OPTION);
                }
                // Swing's OK_OPTION equals YES_OPTION, so the third argument is false only when
                // the user confirmed replacing an existing file.
                page.setFileAndRefresh(path, this, confirmation_response != JOptionPane.OK_OPTION);
                // A new image invalidates both coordinate pairs, so all four are cleared.
                setValue(CalibrationPointKey.PIXEL_COORD_ONE,null);
                setValue(CalibrationPointKey.PIXEL_COORD_TWO,null);
                setValue(CalibrationPointKey.MOTOR_COORD_ONE,null);
                setValue(CalibrationPointKey.MOTOR_COORD_TWO,null);
                if (confirmation_response != JOptionPane.OK_OPTION)
                {
                    // Unless the user confirmed, every target whose candidate is a ScanItem loses
                    // its hand-picked flag; returning true keeps the visit going.
                    visitTargets((target) -> {
                        Candidate candidate;
                        if ((candidate = target.getCandidate()) instanceof ScanItem item)
                        {
                            item.setHandpicked(false);
                        }
                        return true;
                    });
                }
                updateState(true);
            }
            case PIXEL_COORD_ONE -> {
                if (value instanceof DoublePoint3 point) {
                    // Only X and Y of the point are used, narrowed to float, to form the first
                    // crop vector.
                    FloatVector2 new_crop_vector_one = new FloatVector2((float) point.getX(), (float) point.getY());
                    page.setCropVector1(new_crop_vector_one);
                }
            }
            case MOTOR_COORD_ONE -> {
                if (value instanceof DoublePoint3 point) {
                    // The whole point is converted to a FloatPoint3 for the first crop point;
                    // values of other types are ignored but still reach applyValue.
                    FloatPoint3 new_crop_point_one = new FloatPoint3(point);
                    page.setCropPoint1(new_crop_point_one);
                }
            }
            case PIXEL_COORD_TWO -> {
                if (value instanceof DoublePoint3 point) {
                    FloatVector2 new_crop_vector_two = new FloatVector2((float) point.getX(), (float) point.getY());
                    page.setCropVector2(new_crop_vector_two);
                }
            }
            case MOTOR_COORD_TWO -> {
                if (value instanceof DoublePoint3 point) {
                    FloatPoint3 new_crop_point_two = new FloatPoint3(point);
                    page.setCropPoint2(new_crop_point_two);
                }
            }
            case RECALC -> {
                setActive(true);
                // Called only to refresh the detached field as a side effect.
                isDetached();
                altitudes_saved = true;
                default_altitude = valueFor(CalibrationPointKey.DEFAULT_ALTITUDE);
                min_altitude = valueFor(CalibrationPointKey.MINIMAL_ALTITUDE);
                max_altitude = valueFor(CalibrationPointKey.MAXIMAL_ALTITUDE);
            }
            case RESTORE -> {
                resetState();
            }
            case APPLY -> {
                // Passing false crops and moves markers without running the calibrator.
                commitCalibration(false);
                reloadData();
                updateState(true);
            }
            case CURRENT_ALTITUDE -> {
                if(value instanceof Measurement measurement)
                {
                    if(measurement.hasDimension(Dimension2.LENGTH))
                    {
                        // The measurement is read in metres and converted with toInternalUnit; a
                        // value without a length dimension, or one that is not a Measurement,
                        // returns false and nothing is stored.
                        double converted =
                                measurement.getValueIn(LengthUnit.METRE).doubleValue();

                        converted = toInternalUnit(converted);
                        setAltitudeValue(converted, is_building_restoring);
                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {
                    return false;
                }
            }
            case DEFAULT_ALTITUDE, MINIMAL_ALTITUDE, MAXIMAL_ALTITUDE -> {
                if(value instanceof Measurement measurement)
                {
                    if(measurement.hasDimension(Dimension2.LENGTH))
                    {
                        // The three altitude values are captured before any setter runs, so the
                        // setters' side effects on them are undone after applyValue.
                        altitudes_saved = true;
                        default_altitude = valueFor(CalibrationPointKey.DEFAULT_ALTITUDE);
                        min_altitude = valueFor(CalibrationPointKey.MINIMAL_ALTITUDE);
                        max_altitude = valueFor(CalibrationPointKey.MAXIMAL_ALTITUDE);
                        double converted =
                                measurement.getValueIn(LengthUnit.METRE).doubleValue();

                        converted = toInternalUnit(converted);

                        // For example, MINIMAL_ALTITUDE goes to setMinimumAltitude,
                        // MAXIMAL_ALTITUDE to setMaximumAltitude, and DEFAULT_ALTITUDE to
                        // setAltitude, which first widens the page range.
                        switch(calibration_point_key)
                        {
                            case MINIMAL_ALTITUDE -> setMinimumAltitude(converted, is_building_restoring);
                            case MAXIMAL_ALTITUDE -> setMaximumAltitude(converted, is_building_restoring);
                            default -> setAltitude(converted, is_building_restoring);
                        }

                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {
                    return false;
                }
            }
            default -> {
                // Any other calibration key is logged with the class name and key, and returns
                // false without storing a value.
                Log.volumetrics.error(strings[3] + this.getClass().getSimpleName() + strings[6] + key);
                return false;
            }
        }
        applyValue(key, clone, is_building_restoring);
        if(altitudes_saved) {
            setValue(CalibrationPointKey.DEFAULT_ALTITUDE, default_altitude);
            setValue(CalibrationPointKey.MINIMAL_ALTITUDE, min_altitude);
            setValue(CalibrationPointKey.MAXIMAL_ALTITUDE, max_altitude);
        }
        // Every path that reaches here reports the refreshed detached state.
        return isDetached();
    }

    @Override
    protected LocalizableTarget toView(Candidate candidate) {
        return super.toView(candidate);
    }

    @Override
    public boolean attachLink() {
        // With no link a new ItemList2 is built from this point; otherwise the existing link is
        // attached to this point. Both paths always return true.
        if (linked == null) {
            linked = new ItemList2(this);
        }
        else {
            linked.attachTo(this);
        }
        updateState(false);
        return true;
    }

    public boolean detachLink() {
        // Having no link is only logged, and the call still returns true.
        if (linked == null) {
            Log.volumetrics.error(strings[4] + this.describe());
            return true;
        }
        attachTo(linked);
        updateState(false);
        return true;
    }

    /** Applies the crop and adjusts the hand-picked markers.
     * If requested in the params, forwards the request to the calibrator to recalculate
     * @param recalc - true if the calibrator should be run afterwards
     * @return - false if there is no page or the calibration could not be done
     */
    private boolean commitCalibration(boolean recalc)
    {
        if(page == null)
        {
            return false;
        }
        // The crop is applied before markers are moved, and recalc decides whether the calibrator
        // then runs on the page.
        page.applyCrop();
        adjustMarkerHeights();
        if(!recalc)
        {
            return true;
        }

        // The calibrator runs only if canCalibrate agrees; otherwise the failure is logged and
        // false is returned.
        if(getCalibrator().canCalibrate(true))
        {
            return getCalibrator().calibrate(page);
        }
        Log.volumetrics.error(strings[7]);
        return false;
    }

    private void adjustMarkerHeights()
    {
        // Notify the user that the handPickedmarkers will be updated
        // Then launch a confirmation dialog
        List<ScanItem> items_to_update = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        for(Candidate candidate : getCandidates())
        {
            // Each candidate's item must be a ScanItem, or this cast fails.
            ScanItem item = (ScanItem)candidate.getItem();
            if(item.isHandpicked())
            {
                items_to_update.add(item);
                String name = item.getDisplayName();
                String bullet_point = strings[8];
                // Each hand-picked item adds one line to the list shown in the dialog.
                stringBuilder.append(bullet_point).append(name).append("\n");
            }
        }

        // With no hand-picked items no dialog is shown and nothing changes.
        if(items_to_update.size() > 0) {
            String message = Message2.format(strings[1], new String(stringBuilder));
            String title = Message2.format(strings[0]);
            boolean go_ahead = JOptionPane.showConfirmDialog(AppContext3.getInstance().getMainWindow(), message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
            // Don't do anything if the user doesn't agree
            if(go_ahead)
            {
                for(ScanItem item : items_to_update)
                {
                    Point2d center_pixel_coord = item.getPixelPosition();
                    // The marker's pixel position is turned into motor coordinates by the page
                    // transform.
                    DoublePoint3 center_motor_coord = getPage().transformPoint(center_pixel_coord.getX(), center_pixel_coord.getY());

                    // Used when there is no campaign; otherwise the campaign's default height
                    // replaces it.
                    double height_from_floor = 1.7;
                    Campaign campaign = getCampaign();
                    if(campaign != null)
                    {
                        height_from_floor = campaign.getDefaultHeight().doubleValue();
                    }
                    // For example, a page dpi of 2.0 with no campaign gives a Y of 3.7.
                    double altitude = getPage().getDpi() + height_from_floor;

                    center_motor_coord.setY(altitude);
                    // The transformed point must be a ClickEvent, or this cast fails.
                    ClickEvent click_event = (ClickEvent)center_motor_coord;
                    item.loadFrom(click_event);
                }
            }
        }
    }

    /**
     * Message texts used by dialogs and logs, read by index from 0 to 8.
     */
    private static final String[] strings;

    // Decodes the string table
    static {
        String[] values = new String[9];
        int offset = 0;
        String encoded = "";
        int length = encoded.length();
        // The first part's length is the numeric value of this char; each later part's length is
        // read from the char just after the previous part.
        char partLength = '6';
        int position = -1;
        int key = 13;
        boolean secondBlock = false;

        while (!encoded.isEmpty()) {
            position++;
            String part = encoded.substring(position, position + partLength);
            char[] buf = part.toCharArray();
            int c = 0;
            do {
                int mask;
                switch (c % 7) {
                    case 0:
                        mask = 74;
                        break;
                    case 1:
                        mask = 114;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 56;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 47;
                        break;
                }

                // Each char is XORed with the block key combined with a mask that repeats every
                // seven chars.
                buf[c] = (char) (buf[c] ^ (key ^ mask));
                c++;
            } while (c < buf.length);

            // Parts are interned into values in the order they are read, across both blocks.
            values[offset++] = new String(buf).intern();
            position += partLength;
            if (position < length) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }

            // When the first block is used up, decoding restarts on a second block with its own
            // key and starting length, and it stops once that block is used up.
            encoded = "";
            length = encoded.length();
            partLength = 'S';
            position = -1;
            key = 46;
            secondBlock = true;
        }

        strings = values;
    }

}
