package app.benchmark;

import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLException;
import com.jogamp.opencl.CLKernel;
import com.jogamp.opencl.CLProgram;

/**
 * A kernel of the program that {@link BufferUtil} built: its arguments are put in order (or set by index) and it
 * runs over a one-dimensional range on the context's queue.
 */
public class ClKernel {
    private final BufferUtil owner;
    private final String name;
    /**
     * Not final: bind replaces it after the program is rebuilt.
     */
    private CLKernel kernel;

    ClKernel(BufferUtil owner, CLKernel kernel) {
        this.owner = owner;
        this.kernel = kernel;
        // The name is kept so bind can make the kernel again from a newer program.
        this.name = kernel.name;
    }

    public String getName() {
        return name;
    }

    public CLKernel getCLKernel() {
        return kernel;
    }

    /** Makes sure the kernel belongs to the context's current program (made again after a rebuild). */
    public ClKernel bind() {
        CLProgram program = owner.getProgram();
        if (program == null) {
            throw new ClException("no program built for kernel " + name);
        }
        // A released kernel, or one from an older program, is made again by name. Arguments put
        // before that are lost and must be put again.
        if (kernel.isReleased() || kernel.getProgram() != program) {
            kernel = program.createCLKernel(name);
        }
        return this;
    }

    /** Starts putting arguments from the first one again. */
    public ClKernel resetArgs() {
        // putArg sets arguments in order; after rewind the next putArg sets argument 0.
        kernel.rewind();
        return this;
    }

    public ClKernel clearArgs() {
        return resetArgs();
    }

    public ClKernel putInt(int value) {
        kernel.putArg(value);
        return this;
    }

    public ClKernel putIntArg(int value) {
        return putInt(value);
    }

    public ClKernel intArg(int value) {
        return putInt(value);
    }

    public ClKernel putFloat(float value) {
        kernel.putArg(value);
        return this;
    }

    public ClKernel floatArg(float value) {
        return putFloat(value);
    }

    public ClKernel putBuffer(ClArray<?> buffer) {
        kernel.putArg(buffer.getCLBuffer());
        return this;
    }

    public ClKernel putBufferArg(ClArray<?> buffer) {
        return putBuffer(buffer);
    }

    public ClKernel bufferArg(ClArray<?> buffer) {
        return putBuffer(buffer);
    }

    /** Local memory for count 4-byte values, shared by a work group. */
    public ClKernel putLocal(int count) {
        // For example, count 64 reserves 256 bytes of local memory.
        kernel.putNullArg(count * Integer.BYTES);
        return this;
    }

    public ClKernel setIntArg(int index, int value) {
        kernel.setArg(index, value);
        return this;
    }

    public ClKernel setFloatArg(int index, float value) {
        kernel.setArg(index, value);
        return this;
    }

    public ClKernel setBufferArg(int index, ClArray<?> buffer) {
        kernel.setArg(index, buffer.getCLBuffer());
        return this;
    }

    /** The largest work group the device runs this kernel with. */
    public int getMaxWorkGroupSize() {
        // Depends on the selected device, which must be set.
        return (int) kernel.getWorkGroupSize(owner.getDevice());
    }

    /**
     * Queues the kernel over global items from offset, in work groups of local items (0: the device chooses),
     * and waits for it when blocking.
     */
    public void submit(int offset, int global, int local, boolean blocking) {
        CLCommandQueue queue = owner.getQueue();
        if (queue == null) {
            throw new ClException("no OpenCL queue for kernel " + name);
        }
        try {
            // When local is non-zero, global must be a multiple of it; computeGroups rounds counts
            // up that way.
            queue.put1DRangeKernel(kernel, offset, global, local);
            if (blocking) {
                queue.finish();
            }
        } catch (CLException e) {
            // The JOCL error is wrapped with the kernel's name.
            throw new ClException(name + ": " + e.getMessage(), e);
        }
    }

    /** Runs the kernel and waits for it. */
    public void run(int offset, int global, int local) {
        submit(offset, global, local, true);
    }

    public void execute(int offset, int global, int local) {
        submit(offset, global, local, true);
    }

    /** Queues the kernel without waiting. */
    public void enqueue(int offset, int global, int local) {
        submit(offset, global, local, false);
    }

    /**
     * Called by BufferUtil when it drops its kernels on a build or on dispose.
     */
    void release() {
        if (!kernel.isReleased()) {
            kernel.release();
        }
    }
}
