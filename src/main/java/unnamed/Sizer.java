package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Spliterator;
import java.util.Spliterators;

// The binary layout of the points of an octree index: how many bytes one point takes, which attributes it has,
// and how a point is read from a buffer or a data input. The index build sizes its blocks with it, and each node
// binds its own copy.
public interface Sizer
{
    // bytes of one point
    int getStride();

    /**
     * getElementSize, getPointSize and getSize all return getStride(), so an implementation only
     * has to supply the stride.
     */
    default int getElementSize()
    {
        return getStride();
    }

    default int getPointSize()
    {
        return getStride();
    }

    default int getSize()
    {
        return getStride();
    }

    // the record set that describes the point's attributes (its long fields among them)
    RecordSet getDescriptor();

    // number of attributes of a point
    default int size()
    {
        return getDescriptor().getEntries().size();
    }

    boolean hasColor();

    boolean hasIntensity();

    // the file format of the raw point file
    FileFormat getSpec();

    // whether points are read straight from a byte buffer (else through a data input)
    boolean readsBufferDirectly();

    boolean readFromBuffer(ByteBuffer buffer, VertexBuilder point);

    boolean readFromInput(CountingDataInput input, VertexBuilder point) throws IOException;

    // writes one point at the buffer's position (getStride() bytes)
    void write(ByteBuffer buffer, PointState point);

    // the layout bound to one node of the tree
    Sizer bind(CachedShape node);

    // walks every factor-th point of a buffer of this layout, from its position; each point is read into one of its own
    default Iterator<CloudPoint> iterator(int factor, ByteBuffer buffer)
    {
        // A duplicate leaves the caller's position and limit untouched. Its byte order is reset to
        // big-endian, so it is set to FileFormat.byteOrder again.
        final ByteBuffer source = buffer.duplicate().order(FileFormat.byteOrder);
        final int start = source.position();
        final int stride = getStride();
        // A factor of zero or less still walks every point. The step is a long so factor times
        // stride cannot overflow; e.g. factor 3, stride 16 gives a step of 48 bytes.
        final long step = (long) Math.max(1, factor) * stride;
        return new Iterator<CloudPoint>()
        {
            private long position = start;

            @Override
            public boolean hasNext()
            {
                // A stride of 0 would never advance, so it yields nothing. A trailing partial
                // point shorter than the stride is never read.
                return stride > 0 && position + stride <= source.limit();
            }

            @Override
            public CloudPoint next()
            {
                if (!hasNext())
                    throw new NoSuchElementException();
                source.position((int) position);
                // A fresh builder for each point, so the points returned share no state.
                VertexBuilder point = new VertexBuilder();
                readFromBuffer(source, point);
                position += step;
                return new MutableBasePoint(point);
            }
        };
    }

    // the reader of the points of this layout: the layout itself
    default Sizer getReader()
    {
        return this;
    }

    // the points of a buffer of this layout, in order
    default Spliterator<CloudPoint> spliterator(ByteBuffer buffer)
    {
        int stride = getStride();
        // Whole points in the remaining bytes; e.g. 100 bytes at stride 16 gives 6, and the last 4
        // bytes are left out. It matches the factor-1 iterator, as SIZED requires.
        long count = stride <= 0 ? 0 : buffer.remaining() / stride;
        return Spliterators.spliterator(iterator(1, buffer), count, Spliterator.ORDERED | Spliterator.SIZED);
    }

    // settings of the tree built with this layout
    Object createSettings();
}
