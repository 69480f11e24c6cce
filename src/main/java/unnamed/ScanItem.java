/*
 * Wraps a delegate Candidate and keeps a working copy of its values: constructors copy from the
 * delegate, saveToDelegate pushes edits back, and applyToDelegate or attachDelegate pull them in
 * again. Table values are served through valueFor, which tries the candidate columns first, then
 * the survey columns, then the base class. Imported table rows go through loadFields, where
 * header-specific handling sets properties, the pixel position and the handpicked flag before the
 * generic field setter runs. Publishing converts an unconverted item by color mode and commits its
 * container, and exportTo then copies or moves the file into an output folder and marks it
 * published.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import geom.ClickEvent;
import geom.Matrix4;

import imaging.Resolution;

import transformer.Session;

import java.awt.Color;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.jogamp.vecmath.Point2d;

/**
 * A Candidate that syncs its values with a delegate Candidate
 */
public class ScanItem extends Candidate
{

    /**
     * Delegated Candidate
     */
    @NotNull
    final Candidate delegate;
    /**
     * A list of all columns that may be sent from program
     * This list is stored on prevision to improve performances
     */
    private List<PropertyKey> columns;
    /**
     * true if the candidate was handpicked
     */
    private boolean handpicked = false;
    /**
     * If this Candidate was created from a HandPick, store the position of the pixel that created the link
     */
    private Point2d pixelPosition;
    /**
     * The tiler that converted this scan's image
     */
    private ImageTiler tiler;
    /**
     * Lookup table filled once by the static block below; every header name, property name, format
     * pattern and log fragment in this class is read from it by index, so an index must stay
     * within the 58 slots allocated there.
     */
    private static final String[] strings;

    // Decodes the string table used by this class
    static
    {
        // Fixed capacity of 58 entries; decoding walks the data in length-prefixed segments and
        // appends each decoded piece at the next free index.
        String[] decoded = new String[58];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\u0012';
        int position = -1;
        int key = 104;
        boolean lastSegment = false;
        while (!data.isEmpty()) // the table is empty: the strings stay unset
        {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 54;
                        break;
                    case 1:
                        mask = 120;
                        break;
                    case 2:
                        mask = 113;
                        break;
                    case 3:
                        mask = 11;
                        break;
                    case 4:
                        mask = 64;
                        break;
                    case 5:
                        mask = 18;
                        break;
                    default:
                        mask = 47;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < dataLength)
            {
                partLength = data.charAt(position);
                continue;
            }
            if (lastSegment)
            {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = '\f';
            position = -1;
            key = 30;
            lastSegment = true;
        }
        // Published only after the loop finishes, so the final field is assigned exactly once.
        strings = decoded;
    }

    public ScanItem()
    {
        this(new Candidate());
    }

    public ScanItem(@NotNull Candidate delegate)
    {
        // The delegate is assigned before copyFrom runs, so this object starts as a copy of the
        // delegate's values.
        this.delegate = Objects.requireNonNull(delegate);
        copyFrom(delegate);
        //The list of columns to return is created once here
        //If columns are added or change, this list must be created again!
        columns = new ArrayList<>();
        columns.add(LocationProperty.LOC_ID);
        columns.add(BaseProperty.NAME);
        columns.add(LocationProperty.LOC_STATUS);
        // Columns are listed in a fixed order: id, name and status, then every CandidateColumn in
        // declaration order, then the comment, then every SurveyColumn; streamColumns returns them
        // in this order.
        columns.addAll(Arrays.asList(CandidateColumn.values()));
        columns.add(BaseProperty.COMMENT);
        columns.addAll(Arrays.asList(SurveyColumn.values()));
        postInit();
    }
    public ScanItem(@NotNull Path path)
    {
        this();
        // checkPath is true only when both this object and the delegate accept the path; when
        // either rejects it, the file is parsed, otherwise the delegate is applied.
        if (!checkPath(path, false))
        {
            parse(path);
        }
        else applyToDelegate(null);

        postInit();
    }

    @Override
    public boolean applyToDelegate(GroupedLog log)
    {
        // Values are copied back only when the delegate reports success; on failure this object
        // keeps its current values and false is returned.
        if (delegate.applyToDelegate(log))
        {
            //Reload the values from the delegate
            copyFrom(delegate);
            return true;
        }
        return false;
    }

    @Override
    public boolean checkPath(@Nullable Path location, boolean inPublication)
    {
        return super.checkPath(location, inPublication) && delegate.checkPath(location, inPublication);
    }

    @Override
    public boolean equals(Object o)
    {
        if (!super.equals(o))
        {
            return false;
        }
        if (o instanceof ScanItem)
        {
            // Delegates are compared by identity, so two items with equal data but separate
            // delegate instances are not equal; hashCode mixes in the delegate to stay consistent
            // with this.
            if (delegate == ((ScanItem) o).delegate)
                return true;

        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(super.hashCode(), delegate);
    }

    public boolean saveToDelegate()
    {
        // Pushes this object's values into the delegate; attachDelegate below goes the other way,
        // and both always return true.
        delegate.copyFrom(this);
        return true;
    }

    public boolean attachDelegate()
    {
        copyFrom(delegate);
        return true;
    }

    /**
     * Returns the value for the given key, or an empty string when there is none.
     *
     * @param key
     * @return
     */
    @Override
    public Object valueFor(PropertyKey key)
    {
        // A value is taken from the first source that yields non-null: candidate columns, then
        // survey columns, then the base class. A key with no value anywhere becomes an empty
        // string, never null.
        Object val = null;

        CandidateColumn colID = key.as(CandidateColumn.class);
        if (colID != null)
        {
            val = readColumn(colID);
        }
        if (val == null)
        {
            SurveyColumn colID2 = key.as(SurveyColumn.class);
            if (colID2 != null)
            {
                val = readSurveyColumn(colID2);
            }
        }

        if (val == null)
        {
            val = super.valueFor(key);
        }
        return val != null ? val : "";
    }


    @Nullable
    private Object readColumn(CandidateColumn colID)
    {
        Object val = null;
        switch (colID)
        {
            case TYPE:
                // Panoramic takes precedence over secondary when both flags are set; the third
                // label is used only when neither is.
                val = isPanoramic() ? strings[4] : isSecondary() ? strings[51] : strings[28];
                break;
            case PATH:
            case FILENAME:
            case EXTENSION:
                // An unconverted item is described by its original file and any other state by its
                // JSON file; a null path leaves all three columns null.
                Path location = getStatus() == PageState.UNCONVERTED ? getOriginalPath() : getJsonPath();
                if (location != null)
                {
                    // PATH yields the parent as a Path object, while FILENAME and EXTENSION yield
                    // strings.
                    val = colID == CandidateColumn.PATH ? location.getParent()
                            : colID == CandidateColumn.FILENAME ? FileNames.withoutExtension(location.getFileName()).toString()
                            : colID == CandidateColumn.EXTENSION ? FileExtension.fromPath(location).toString()
                            : null;
                }
                break;
            case LEVEL:
                val = getLevel().getLabel();
                break;
            case X:
            case Y:
            case Z:
                // The X, Y and Z columns read the m03, m13 and m23 entries of the matrix parsed
                // from the transform, returned as numbers.
                Matrix4 mat = TransformUtils.parseVector(getTransform());
                val = (colID == CandidateColumn.X ? mat.m03
                        : colID == CandidateColumn.Y ? mat.m13
                        : colID == CandidateColumn.Z ? mat.m23
                        : null);
                break;
            case NORTH_ANGLE:
                // Only panoramic items carry a north angle, converted from the stored radians;
                // every other item reports 0.0.
                if (isPanoramic())
                {
                    val = EquirectProjection.radiansToUnit(getNorthAngle()).doubleValue();
                }
                else
                {
                    val = 0d;
                }
                break;
            case LINKED_LOCATOR:
                Candidate link = getLinked();
                val = link == null ? null : link.getLocatorId();
                break;
            case COLOR:
                Color color = getColor();
                // The color is formatted from its red, green and blue components only, so alpha is
                // not exported.
                val = String.format(strings[42], color.getRed(), color.getGreen(), color.getBlue());
                break;
            case HANDPICKED:
                val = String.format(strings[6], handpicked);
                break;
            case PIXEL_X:
                // Without a stored pixel position the pixel columns return an empty string rather
                // than null, so valueFor does not fall back to the base class for them.
                val = pixelPosition != null ? Math.round(pixelPosition.x) : "";
                break;
            case PIXEL_Y:
                val = pixelPosition != null ? Math.round(pixelPosition.y) : "";
                break;
        }
        return val;
    }

    /**
     * Each survey column maps to one named property; a missing property yields null, which lets
     * valueFor try the base class next.
     */
    private Object readSurveyColumn(SurveyColumn historicColumn)
    {
        Object val = null;
        switch (historicColumn)
        {
            case SURVEY_NAME:
                val = getProperty(strings[52]);
                break;
            case EDF_PALIER:
                val = getProperty(strings[39]);
                break;
            case EDF_CNPE:
                val = getProperty(strings[21]);
                break;
            case EDF_TRANCHE:
                val = getProperty(strings[8]);
                break;
            case EDF_BATIMENT:
                val = getProperty(strings[1]);
                break;
            case EDF_PLANCHER:
                val = getProperty(strings[13]);
                break;
            case EDF_LOCAL:
                val = getProperty(strings[47]);
                break;
            case EDF_INDEX:
                val = getProperty(strings[18]);
                break;
            case EDF_NIVEAU:
                val = getProperty(strings[25]);
                break;
            case EDF_DED:
                val = getProperty(strings[57]);
                break;
            case EDF_DATESCAN:
                val = getProperty(strings[44]);
                break;
            case SCANNER_MODEL:
                val = getProperty(strings[5]);
                break;
            case PRODUCER_NAME:
                val = getProperty(strings[12]);
                break;
        }
        return val;
    }

    @Override
    public Stream<PropertyKey> streamColumns()
    {
        return columns.stream();
    }

    /**
     * Load candidate data from one row of a value source, one column per header.
     *
     * @param row the row that hold the data
     */
    public void loadFields(List<String> headers, ValueSource2 src, int row)
    {
        // Headers and cells are matched by position: header i reads cell (row, i), so the source
        // must hold at least as many columns as there are headers.
        for (int col = 0; col < headers.size(); col++)
        {
            String head = headers.get(col);
            String cellValue = src.get(row, col);
            // Each cell goes through three stages: header-specific handling, the generic
            // PropertyKey setter, and finally setField for headers that resolve to a key.
            applyField(head, cellValue);

            PropertyKey.setValue(this, head, cellValue);

            PropertyKey key = PropertyKey.resolve(head, this);
            if (key == null)
            {
                // Headers that resolve to no key are logged with the candidate's name and skipped,
                // so one unknown column does not stop the rest of the row.
                Log.logger.error(strings[48] + head + strings[11] + getName());
                continue;
            }
            // setField ends with refresh, so after each resolved column the changed flag reflects
            // whether this object still matches the delegate.
            setField(key, cellValue, false);
        }
    }

    /**
     * Apply the given field to this candidate. Empty values are ignored.
     *
     * @param header
     * @param cellValue
     */
    private void applyField(String header, String cellValue)
    {
        // Only an empty string is skipped; a null cell passes this check and reaches the header
        // tests.
        if ("".equals(cellValue))
        {
            return;
        }
        if (header.equals(strings[14]))
        {
            setProperty(strings[21], cellValue, false);
        }
        else if (header.equals(strings[53]))
        {
            setHandpicked(Boolean.parseBoolean(cellValue));
        }
        else if (header.equals(strings[22]))
        {
            setProperty(strings[10], cellValue, false);
        }
        else if (header.equals(strings[20]))
        {
            setProperty(strings[44], cellValue, false);
            // The date cell is stored twice: raw, and converted from one pattern to another by
            // DateUtils.
            setProperty(strings[55], DateUtils.convertDatePattern(cellValue, strings[34], strings[16]), false);
        }
        else if (header.equals(strings[26]))
        {
            setProperty(strings[25], cellValue, false);
        }
        else if (header.equals(strings[24]))
        {
            setProperty(strings[13], cellValue, false);
        }
        else if (header.equals(strings[15]))
        {
            setProperty(strings[39], cellValue, false);
        }
        else if (header.equals(strings[33]))
        {
            setProperty(strings[57], cellValue, false);
        }
        else if (header.equals(strings[49]))
        {
            setProperty(strings[1], cellValue, false);
        }
        else if (header.equals(strings[7]))
        {
            if (isPanoramic())
            {
                // A comma decimal separator is accepted, so "12,5" parses as 12.5 before
                // conversion to radians; non-panoramic items ignore this column.
                double angle = EquirectProjection.unitToRadians(Double.parseDouble(cellValue.replace(',', '.'))).doubleValue();
                setNorthAngle(angle, true);
            }
        }
        else if (header.equals(strings[46]))
        {
            // Color.decode accepts decimal, hex ("#"/"0x") or octal integer strings and throws
            // NumberFormatException otherwise, which is not caught here.
            Color color = Color.decode(cellValue);
            setColor(color);
        }
        else if (header.equals(strings[2]))
        {
            double lat = Double.parseDouble(cellValue);
            setPixelPosition(lat, pixelPosition != null ? pixelPosition.y : 0.0);
            // falls through to the next column and to the handpicked flag
            setPixelPosition(pixelPosition != null ? pixelPosition.x : 0.0, Double.parseDouble(cellValue));
            setHandpicked(Boolean.parseBoolean(cellValue));
        }
        else if (header.equals(strings[32]))
        {
            setPixelPosition(pixelPosition != null ? pixelPosition.x : 0.0, Double.parseDouble(cellValue));
            // falls through to the handpicked flag
            setHandpicked(Boolean.parseBoolean(cellValue));
        }
        else if (header.equals(strings[50]))
        {
            setProperty(strings[29], cellValue, false);
        }
        else if (header.equals(strings[41]))
        {
            setProperty(strings[8], cellValue, false);
        }
        else if (header.equals(strings[3]))
        {
            setProperty(strings[18], cellValue, false);
        }
        else if (header.equals(strings[27]))
        {
            setProperty(strings[47], cellValue, false);
        }
        else if (header.equals(strings[31]))
        {
            setProperty(strings[56], cellValue, false);
        }
    }

    public void setHandpicked(boolean handpicked)
    {
        // Changing the flag always clears the pixel position, so a caller must set the position
        // after this call, as loadFromHandle does.
        this.handpicked = handpicked;
        pixelPosition = null;
    }

    private void setPixelPosition(double light, double altitude)
    {
        pixelPosition = new Point2d(light, altitude);
    }

    public void setStatus(PageState status)
    {
        // Assigns the inherited status field directly, with no validation of the transition.
        this.status = status;
    }


    public static ScanItem create(String filename)
    {
        return createWithIndex(filename, 0);
    }

    /**
     * Construct an unconverted UHD ScanItem for the given file name and index.
     *
     * @param filename
     * @param index
     * @return
     */
    public static ScanItem createWithIndex(String filename, int index)
    {
        // Builds a fresh delegate named after the file, then sets UHD color and render modes and
        // the index before initDefaults runs.
        ScanItem temp = new ScanItem(new Candidate(filename));
        temp.setColorMode(ColorMode.UHD);
        temp.setRenderMode(RenderMode.UHD);
        temp.setIndex(index);
        temp.initDefaults();
        // The status is set last, so the returned item reports UNCONVERTED whatever initDefaults
        // did.
        temp.setStatus(PageState.UNCONVERTED);
        return temp;
    }

    /**
     * Export this candidate to a publication folder.
     *
     * @param log
     * @param output
     * @return
     */
    public boolean exportTo(ParserSettings2 log, Path output)
    {
        boolean processed = false;
        // Patch items count as exported without touching any file.
        if (hasStatus(new PageState[]{PageState.PATCH}))
        {
            return true;
        }
        boolean copyFile = Context3.mustCopy(this);
        if (copyFile)
        {
            String msg = String.format(strings[43], this);
            Log.logger.warn(msg);
            log.warn(msg);
        }
        Path source = getFilePath();
        // An empty source, or a source equal to the output, makes the export fail before anything
        // is moved or relocated.
        if (CollectionUtil.isEmptyPath(source) || output.equals(source))
        {
            return false;
        }
        Log.logger.info(strings[37] + source + strings[36] + output);
        // The JSON path is captured before relocating, so a failed copy or move can relocate the
        // item back.
        Path srcJson = getJsonPath();
        if (relocate(output))
        {
            // The file is moved only for LOC_RAW items that do not require copying; every other
            // case copies and leaves the source in place.
            if (copyFile || !hasStatus(new PageState[]{PageState.LOC_RAW}))
            {
                processed = Checks.checkCopy(source.toFile(), output.toFile(), true);
            }
            else
            {
                processed = Checks.checkMove(source.toFile(), output.toFile(), true);
            }
            if (processed)
            {
                Path targetJson = output.resolve(srcJson.getFileName());
                // A target JSON is touched first; if saving succeeds but the item's JSON path ends
                // up elsewhere, that placeholder is deleted.
                Checks.touch(targetJson.toFile(), true);
                if (save(true) && !targetJson.equals(getJsonPath()))
                {
                    Checks.delete(targetJson);
                }
            }
            else
            {
                // On a failed transfer the item is relocated using the earlier JSON path and false
                // is returned, skipping the reference update and status change.
                relocate(srcJson);
                return processed;
            }
            updateReferences(null, getContainer(), null);
            // Only after a successful transfer is the item marked PUBLISHED and unmodified.
            setStatus(PageState.PUBLISHED);
            setModified(false);
        }
        return processed;
    }

    /**
     * Converts this ScanItem for publication if needed.
     * Returns true if it is already published or if the conversion succeeded.
     *
     * @param library
     * @param progress
     * @return
     */
    public boolean publish(Library2 library, ProgressWorker progress)
    {
        // PUBLISHED, DE and LOC_RAW items, or items already ready, need no conversion; only
        // UNCONVERTED items are converted, and any other state is logged as an error and returns
        // false.
        if (hasStatus(new PageState[]{PageState.PUBLISHED, PageState.DE, PageState.LOC_RAW}) || isReady())
        {
            return true;
        }
        if (hasStatus(new PageState[]{PageState.UNCONVERTED}))
        {
            if (library == null)
            {
                progress.getLog().error(strings[35] + this + strings[17]);
                return false;
            }
            // PANO and UHD go through the image converter, POI through the session process; any
            // other color mode fails.
            switch (getColorMode())
            {
                case PANO:
                case UHD:
                    if (!ImageConverter.convertAndCheck(this, library, progress))
                    {
                        return false;
                    }
                    break;
                case POI:
                    if (!runProcess(progress))
                    {
                        return false;
                    }
                    break;
                default:
                    return false;
            }
            setModified(true);
            // The converted values are pushed into the delegate before the container commit, so
            // the commit sees them.
            if (!saveToDelegate())
            {
                return false;
            }
            if (getContainer().commit(progress.getLog()))
            {
                // After a successful commit the cache is dropped and values are pulled back from
                // the delegate, then the item is marked unmodified and cleaned up.
                cache = null;
                applyToDelegate(null);
                setModified(false);
                cleanUp();
                return true;
            }
            else
            {
                return false;
            }
        }
        progress.getLog().error(strings[30] + this + strings[19]);
        return false;
    }

    private boolean runProcess(ProgressWorker progress)
    {
        progress.getLog().step(strings[45], new LiteralMessage(strings[23] + getName() + strings[9]));
        // The session is built for POI mode at 8K resolution, named after this item, and set to
        // overwrite existing output.
        Session builder = Session.create(getContainer(), getWorkspace(), ColorMode.POI,
                Resolution._8K, getName(), false, true);
        builder
                .input(getInput())
                .output(getOutput().toString())
                .overwrite(true);
        CaptureResult task = new CaptureResult(null, null, null, Context2.SUCCESS);
        boolean convertResult = builder.run(task, null, progress.getLog(), false);
        // The session result is applied whether or not the run succeeded.
        applyResult(builder.getResult());
        if (convertResult)
        {
            progress.getLog().step(strings[38], new LiteralMessage(strings[54] + getName() + strings[0]));
            // A successful run sets status DE, which publish treats as already converted on later
            // calls.
            setStatus(PageState.DE);
            return convertResult;
        }
        progress.getLog().report(new LiteralMessage(strings[40]));
        return convertResult;
    }

    /**
     * @return a ScanItem that was not initialized with any file
     */
    public static ScanItem createUnsaved()
    {
        ScanItem test = new ScanItem();
        // Marked non-persistent so the item is not treated as backed by a file.
        test.setPersistent(false);
        return test;
    }


    @Override
    public boolean isHandpicked()
    {
        return handpicked;
    }

    public void setTiler(ImageTiler tiler)
    {
        this.tiler = tiler;
    }

    public Point2d getPixelPosition()
    {
        return pixelPosition;
    }

    @Override
    public boolean loadFrom(@Nullable ClickEvent handle)
    {
        // The plain variant never touches the handpicked flag or pixel position.
        return loadFromHandle(handle, false);
    }

    /**
     * Loads the position from the given event.
     *
     * @param handle      an event
     * @param timeCertain true to also update the handpicked state and the pixel position from the event
     * @return
     */
    @Override
    public boolean loadFromHandle(@Nullable ClickEvent handle, boolean timeCertain)
    {
        if (timeCertain)
        {
            // The item counts as handpicked only when the event is a Vec3Copy; any other event,
            // null included, clears the flag.
            setHandpicked(handle instanceof Vec3Copy);
            if (isHandpicked())
            {
                // A handpicked event stores its x/y as the pixel position and returns true without
                // marking the item modified or calling the base loader.
                setPixelPosition(handle.x(), handle.y());
                return true;
            }
            pixelPosition = null;
        }
        // Non-handpicked loads, and every load when timeCertain is false, mark the item modified
        // and defer to the base class.
        setModified(true);
        return super.loadFrom(handle);
    }

    @Override
    public boolean setField(PropertyKey key, Object value, boolean dontAffectRecord)
    {
        // The base setter's result is discarded; the returned value is refresh's, which is true
        // when this object now differs from its delegate.
        super.setField(key, value, dontAffectRecord);
        return refresh();
    }

    @Override
    public boolean refresh()
    {
        // The flag is recomputed from a comparison with the delegate rather than toggled, so
        // restoring the delegate's values makes it false again.
        changed = delegate == null || !sameAs(delegate);
        return changed;
    }
}
