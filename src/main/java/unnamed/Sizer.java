package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

// The binary layout of the points of an octree index: how many bytes one point takes, which attributes it has,
// and how a point is read from a buffer or a data input. The index build sizes its blocks with it, and each node
// binds its own copy.
public interface Sizer
{
    // bytes of one point
    int getStride();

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

    // settings of the tree built with this layout
    Object createSettings();
}
