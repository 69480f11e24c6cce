/*
 * Provides an abstract page-file reader and writer that adds an extent, a property bag and a mode
 * to BinaryPageFile. writeTo() resets the position and tree, writes a header, the subclass's body
 * tags and a heavy data block. writeTagPayload() writes the extent, global counts and mode when
 * the superclass leaves a tag unhandled. Reading runs through readBlock(), which reads the header
 * and then reads sections up to an index tag. readSection() and readPayload() dispatch each tag,
 * reading back what writeTagPayload() wrote. Log texts come from a static table, and subclasses
 * supply the header and body tag lists.
 */
package unnamed;

import geom.FloatPoint3;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.Consumer;

public abstract class SectionWriter<T extends ProjectState> extends BinaryPageFile<T>
{
    /**
     * Stays null until readExtent() or copyFrom() sets it; writing the BB_32F_XYZ tag dereferences
     * it.
     */
    public BoundingBox2 extent = null;
    public PropertyBag sink = null;
    /**
     * Written by its name for SOURCE_TYPE and restored through Mode.fromName on reading.
     */
    protected Mode mode2 = Mode.UNDEFINED;
    private static final String[] messages;

    static
    {
        {
            // two packed sources; every part is preceded by its length and XOR-encoded with a seed and a seven-character key
            String decoded[] = new String[9];
            int count = 0;
            String packed = "";
            int packedLength = packed.length();
            int partLength = '\t';
            int seed = 57;
            int pos = -1;
            boolean secondSource = false;
            while (!packed.isEmpty()) // the table is empty: the strings stay unset
            {
                pos++;
                char chars[] = packed.substring(pos, pos + partLength).toCharArray();
                int i = 0;
                do
                {
                    int key;
                    switch (i % 7)
                    {
                    case 0:
                        key = 127;
                        break;
                    case 1:
                        key = 39;
                        break;
                    case 2:
                        key = 18;
                        break;
                    case 3:
                        key = 68;
                        break;
                    case 4:
                        key = 75;
                        break;
                    case 5:
                        key = 58;
                        break;
                    default:
                        key = 31;
                        break;
                    }
                    chars[i] ^= seed ^ key;
                    i++;
                } while (i < chars.length);

                decoded[count++] = (new String(chars)).intern();
                if ((pos += partLength) < packedLength)
                {
                    partLength = packed.charAt(pos);
                    continue;
                }
                if (secondSource)
                    break;
                secondSource = true;
                packed = "";
                packedLength = "".length();
                partLength = ' ';
                pos = -1;
                seed = 63;
            }
            messages = decoded;
        }
    }

    protected SectionWriter(Class<T> projectState, boolean hasTransform, FileFormat fileFormat) {
        super(projectState,hasTransform,fileFormat);
    }

    /**
     * A zero id is logged as info and a negative id as an error before the SOURCE_ID record is
     * built.
     */
    public static void addSourceRecord(RecordSet records, int id)
    {
        String messages2[] = SettingsBase.getStrings();
        if (id == 0)
        {
            Log.logger.info(messages[8]);
            if (messages2 == null)
                return;
        }
        if (id < 0)   // this is an error
        {
            Log.logger.error(messages[1]);
            if (messages2 == null)
                return;
        }
        // The id is widened to long before CollectionUtil.toInt, and the record is marked unsigned
        // with the default range.
        Record2 r = new Record2(RecordType.SOURCE_ID, CollectionUtil.toInt((long) id), ValueType.UNSIGNED, IntRange.DEFAULT, messages[0]);
        records.addEntry(r);
    }

    /**
     * A null source is ignored. extent and sink are assigned by reference, so both writers then
     * share the same objects.
     */
    protected void copyFrom(SectionWriter<T> wp)
    {
        if (wp == null) return;
        super.copyFrom(wp);
        extent = wp.extent;
        sink = wp.sink;
        if (extent == null)
        {
            Log.logger.debug(messages[3]);
        }
    }

    // section writing

    @Override
    public long writeTagPayload(DataOutputStream os, NodeType2 tag) throws IOException
    {
        String m2[] = SettingsBase.getStrings();
        long nb;
        // A positive byte count means the superclass wrote this tag, so it is returned unchanged.
        nb = super.writeTagPayload(os, tag);
        if (nb > 0) {
            return nb;
        }
        switch (tag) {
            case BB_32F_XYZ:
            {
                // Six floats of 4 bytes give 24 bytes, and the length goes out before the payload.
                nb = 6 * 4;
                NodeType2.writeLength(os, nb);
                // The first corner is written before the second, each as x, y, z, which is the
                // order readExtent() reads them in.
                FloatPoint3 p3 = new FloatPoint3(extent.getFirstCorner());
                os.writeFloat(p3.x);
                os.writeFloat(p3.y);
                os.writeFloat(p3.z);
                p3 = new FloatPoint3(extent.getSecondCorner());
                os.writeFloat(p3.x);
                os.writeFloat(p3.y);
                os.writeFloat(p3.z);
                if (m2 == null) {
                    return nb;
                }
            }
            // with the flags set, the following cases are written as well
            case NUM_POINTS_GLOBAL: {
                // The root length takes 8 bytes and the root offset below takes 4.
                nb = writeValue(os, getRootLength(), 8);
                if (m2 == null) {
                    return nb;
                }
            }
            case NUM_NODES_GLOBAL: {
                nb = writeValue(os, getRootOffset(), 4);
                if (m2 == null) {
                    return nb;
                }
            }
            case SOURCE_TYPE: {
                nb = writeShortString(os, mode2.name());
                if (m2 == null) {
                    return nb;
                }
                return 0;
            }
            // Returning 0 tells the caller that this class did not handle the tag.
            default:
            {
                return 0;
            }
        }
    }

    /**
     * @param in the stream to read data from
     * @return true if the section was read or skipped
     * @throws IOException to mark an error
     */
    public boolean readSection(final CountingDataInput in) throws IOException
    {
        // Each section is a tag followed by a length. Sections with an UNDEFINED tag are skipped
        // by that length; if the stream skips fewer bytes, for example 8 of 12, the method returns
        // false.
        final NodeType2 tag = BinaryPageFile.readTag((DataInputStream) in);
        final int length = NodeType2.readLength(in);
        if (tag == NodeType2.UNDEFINED) {
            if (in.skip(length) != length) {
                return false;
            }
            return true;
        }
        final boolean ret = readPayload(in,tag);
        return ret;
    }

    /**
     * @param in   the stream handle
     * @param tag the tag of the section
     * @return success
     * @throws IOException
     * reads a section
     */
    @Override
    public boolean readPayload(CountingDataInput in, NodeType2 tag) throws IOException
    {
        String messages2[] = SettingsBase.getStrings();
        // Tags are handled here only when the superclass does not handle them; any other tag
        // returns false.
        if(!super.readPayload(in, tag))
        {
            switch (tag) {
                case BB_32F_XYZ: {
                    // Takes the 24 bytes written for the BB_32F_XYZ tag.
                    readExtent(in);
                    if (messages2 == null) {
                        return true;
                    }
                }
                // with the flags set, the source type is read as well
                case SOURCE_TYPE: {
                    setMode(Mode.fromName(NodeType2.readString(in)));
                    if (messages2 == null) {
                        return true;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            return false;
        }
        return true;
    }

    protected void setMode(Mode rendition) {
        mode2 = rendition;
    }

    /**
     * @param in the stream to read from
     * @throws IOException
     */
    @Override
    public void readBlock(CountingDataInput in) throws IOException
    {
        String messages2[] = SettingsBase.getStrings();
        // The header gives the number of sections; zero or a negative number raises an IOException
        // with that number appended.
        int numSect = readHeader((DataInputStream) in);
        if (numSect <= 0) {
            throw new IOException(messages[7] + numSect);
        }
        if(isEmpty())
        {
            // For an empty file, only the header sections are read, and then the stream is closed.
            readUntilAny(in, headerSections());
            closeStream();
            if (messages2 == null)
                return;
        }
        NodeType2 m2;
        // When the tree has a direct checksum index node, checksumIndexed is set before the index
        // tag is chosen.
        if(getTree().hasNode(NodeType2.ALLNODE_INDEX_CHECKSUM, ChildMode.CHILD_DIRECT))
        {
            this.checksumIndexed = true;
            m2 = NodeType2.ALLNODE_INDEX_CHECKSUM;
            if (messages2 != null)
                m2 = NodeType2.ALLNODE_INDEX;
        }
        else
        {
            m2 = NodeType2.ALLNODE_INDEX;
        }
        // A null result from readUntil means the chosen index tag was never found, so an
        // IOException names that tag.
        if (readUntil(in, m2) == null) {
            throw new IOException(messages[2] + m2);
        }
    }

    protected abstract NodeType2[] headerSections();

    /**
     * @param in input data
     * @throws IOException error marker
     */
    protected void readExtent(DataInputStream in) throws IOException
    {
        // A new box is built on each call. Java evaluates arguments left to right, so each point
        // takes x, y and z in stream order.
        extent = new BoundingBox2();
        FloatPoint3 p3 = new FloatPoint3(in.readFloat(), in.readFloat(), in.readFloat());
        extent.extend(p3);
        p3.set(in.readFloat(), in.readFloat(), in.readFloat());
        extent.extend(p3);
    }

    /**
     * @param index
     * @return File
     * @throws IOException
     */
    @Override
    public File getPageFile(int index) throws IOException {
        // The page file lies in getPath(), under the name that getFormatName gives for the index.
        return getPath().resolve(getFormatName(index)).toFile();
    }

    /**
     * @return false if no data section offset can be found
     */
    @Override
    protected boolean verifyPage()
    {
        String messages2[] = SettingsBase.getStrings();
        // A negative dataOffset means it is not yet known, so it is looked up as the size of
        // SMALLNODE_DATA. If that is still negative, an error is logged and the page is rejected.
        if(dataOffset < 0)
        {
            dataOffset = sizeOf(NodeType2.SMALLNODE_DATA);
            if (dataOffset < 0)
            {
                Log.logger.error(messages[4] + pageFile);
                return false;
            }
            mode = Layout2.FLAT;
            if (messages2 != null)
            {
                mode = Layout2.SIZE_LIMIT;
            }
        }
        else
        {
            // When an offset is already known, the layout is SIZE_LIMIT.
            mode = Layout2.SIZE_LIMIT;
        }
        // A zero pageCount would make the fraction below divide by zero, so a small positive
        // progress is set instead.
        if(pageCount == 0)
        {
            setProgress(0.0001f);
            if (messages2 == null)
                return true;
        }
        // The cast makes this a float division; for example, page 3 of 12 gives 0.25 where integer
        // division would give 0.
        setProgress((float)pageIndex / pageCount);
        return true;
    }

    /**
     * writeTo(DataOutputStream, final Consumer<Float>)
     * for writing a section
     */
    @Override
    public long writeTo(DataOutputStream dos, final Consumer<Float> prog) throws IOException
    {
        // The position is reset and the tree cleared so the returned position counts only this
        // write.
        position = 0;
        clearTree();
        setProgressListener(prog);
        final NodeType2[] leafTag = bodySections();
        // The header declares one section more than the body tags, for the heavy data block
        // written last; four body tags give 5.
        writeHeader(dos, leafTag.length + 1);
        writeTags(dos, leafTag);
        writeTagBlock(dos, NodeType2.ALLNODE_HEAVY_DATA);
        Log.logger.debug(messages[6] + getTree());
        return position;
    }

    protected abstract NodeType2[] bodySections();

    public static void logWrite(BoundingBox2 extent, OutputStream out, int count, Layout2 lod, RunSettings sink, PropertyBag source) throws IOException
    {
        // Only the output stream appears in the log message.
        Log.logger.info(messages[5] + out);
    }

}
