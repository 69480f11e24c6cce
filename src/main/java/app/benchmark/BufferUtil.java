package app.benchmark;

import com.jogamp.opencl.CLBuffer;
import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLContext;
import com.jogamp.opencl.CLDevice;
import com.jogamp.opencl.CLException;
import com.jogamp.opencl.CLKernel;
import com.jogamp.opencl.CLMemory;
import com.jogamp.opencl.CLPlatform;
import com.jogamp.opencl.CLProgram;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import geom.Matrix42;
import javafx.util.Pair;
import org.jogamp.vecmath.Tuple3f;

import unnamed.AbstractMapFeature;
import unnamed.Log;

/**
 * The program's OpenCL context on the selected device: its command queue, the program built from the kernel
 * sources, imports and defines added to it, the kernels of that program, and the buffers allocated on the
 * device (each a {@link ClArray}). One instance is shared; {@link #create()} starts it afresh.
 */
public class BufferUtil {
    /** Access of buffers that the host fills and kernels read, and of buffers that kernels fill. */
    public static final CLMemory.Mem INPUT_MEM = CLMemory.Mem.READ_ONLY;
    public static final CLMemory.Mem OUTPUT_MEM = CLMemory.Mem.WRITE_ONLY;

    /** How buffers are dumped (0: up to the print limit) and checked when written (non-zero: written). */
    private static int formatMode = 0;
    private static int writeMode = 1;
    private static boolean debug = false;
    /**
     * Volatile because renderers call shouldReset without the lock, while isSelectable and apply
     * change it under the lock.
     */
    private static volatile boolean resetPending = false;

    /**
     * Guarded by the class lock that getInstance and create hold.
     */
    private static BufferUtil instance;

    private CLContext context;
    private CLDevice device;
    private CLCommandQueue queue;
    private CLProgram program;
    private List<CLDevice> devices;
    private final List<String> imports = new ArrayList<>();
    private final List<String> sources = new ArrayList<>();
    private final Map<String, String> defines = new LinkedHashMap<>();
    private final Map<String, ClKernel> kernels = new LinkedHashMap<>();
    private final List<ClArray<?>> allocations = new ArrayList<>();

    /** Memory and speed of the selected device. */
    public static final class MemoryStats {
        private final long totalBytes;
        private final long freeBytes;
        private final float performance;

        MemoryStats(long totalBytes, long freeBytes, float performance) {
            this.totalBytes = totalBytes;
            this.freeBytes = freeBytes;
            this.performance = performance;
        }

        public long getTotalBytes() {
            return totalBytes;
        }

        public long getFreeBytes() {
            return freeBytes;
        }

        /** Compute units times clock (MHz): 0 without a device. */
        public float getPerformance() {
            return performance;
        }
    }

    private BufferUtil(CLDevice preferred) {
        open(preferred);
    }

    /**
     * Any failure leaves context, device and queue null, so isReady is false and no exception
     * reaches the caller. Catching Throwable also covers a missing native library, which is an
     * Error.
     */
    private void open(CLDevice preferred) {
        try {
            if (preferred != null) {
                context = CLContext.create(preferred);
                device = preferred;
            } else {
                context = CLContext.create();
                device = context.getMaxFlopsDevice();
            }
            queue = device.createCommandQueue();
        } catch (Throwable t) {
            Log.logger.error("OpenCL is not available: " + t);
            context = null;
            device = null;
            queue = null;
        }
    }

    /** The shared context (opened on first use on the fastest device). */
    public static synchronized BufferUtil getInstance() {
        if (instance == null) {
            instance = new BufferUtil(null);
        }
        return instance;
    }

    public static BufferUtil acquire() {
        return getInstance();
    }

    public static BufferUtil current() {
        return getInstance();
    }

    /** Starts the shared context afresh: buffers, kernels, program and sources are dropped. */
    public static synchronized BufferUtil create() {
        BufferUtil util = getInstance();
        util.reset();
        return util;
    }

    /** Opens the context again on the selected device (after a device or settings change). */
    public synchronized void apply() {
        // release() keeps the device, so the same device is opened again. It also drops sources,
        // imports and defines, so they must be added again before the next build.
        CLDevice selected = device;
        release();
        open(selected);
        resetPending = false;
    }

    public boolean isReady() {
        return context != null && device != null && queue != null && !context.isReleased();
    }

    /**
     * globalSize rounded up to a multiple of groupSize. For example, group 64 and global 100 give
     * 128, and 128 stays 128. groupSize must be positive, and globalSize + groupSize must stay
     * within int.
     */
    public static int roundUp(int groupSize, int globalSize) {
        int r = globalSize % groupSize;
        return r == 0 ? globalSize : globalSize + groupSize - r;
    }

    public static int formatMode() {
        return formatMode;
    }

    public static int writeMode() {
        return writeMode;
    }

    public static boolean isDebug() {
        return debug;
    }

    /** Whether the device was changed, so that renderers must build their kernels again. */
    public static boolean shouldReset() {
        return resetPending;
    }

    // ------------------------------------------------------------------ devices

    public boolean isAvailable() {
        return !listDevices().isEmpty();
    }

    /** The OpenCL devices of all platforms. */
    public synchronized List<CLDevice> listDevices() {
        // The list is made once and then cached. A failed listing leaves it empty or partial and
        // is not tried again.
        if (devices == null) {
            devices = new ArrayList<>();
            try {
                for (CLPlatform p : CLPlatform.listCLPlatforms()) {
                    for (CLDevice d : p.listCLDevices()) {
                        devices.add(d);
                    }
                }
            } catch (Throwable t) {
                Log.logger.error("OpenCL devices cannot be listed: " + t);
            }
            // The entry with the selected device's ID is replaced by the selected object itself,
            // so the identity test in isSelectable finds it unchanged.
            if (device != null) {
                for (int i = 0; i < devices.size(); i++) {
                    if (devices.get(i).ID == device.ID) {
                        devices.set(i, device);
                    }
                }
            }
        }
        return devices;
    }

    public CLDevice getSelected() {
        return device;
    }

    /** Selects device if it is available; the context is opened on it and renderers must reset. */
    public synchronized boolean isSelectable(CLDevice candidate) {
        if (candidate == null || !candidate.isAvailable()) {
            return false;
        }
        // Identity comparison: choosing the device that is already selected neither reopens the
        // context nor asks renderers to reset.
        if (candidate != device) {
            // Buffers, kernels, program and sources belong to the old context, so they are all
            // dropped before the context is opened on the candidate.
            release();
            open(candidate);
            resetPending = true;
        }
        return isReady();
    }

    public CLDevice getDevice() {
        return device;
    }

    /** The device that the buffers' byte order follows. */
    public CLDevice getPlatform() {
        return device;
    }

    public CLCommandQueue getQueue() {
        return queue;
    }

    public Map<String, Object> getDeviceInfo() {
        Map<String, Object> info = new LinkedHashMap<>();
        if (device != null) {
            info.put("name", device.getName());
            info.put("vendor", device.getVendor());
            info.put("type", device.getType());
            info.put("computeUnits", device.getMaxComputeUnits());
            info.put("maxWorkGroupSize", device.getMaxWorkGroupSize());
            info.put("globalMemSize", device.getGlobalMemSize());
            info.put("maxMemAllocSize", device.getMaxMemAllocSize());
        }
        return info;
    }

    public void printInfo() {
        Log.logger.info("OpenCL device: " + getDeviceInfo() + ", allocations: " + allocations.size());
    }

    public static MemoryStats getMemoryStats() {
        BufferUtil util = getInstance();
        if (!util.isReady()) {
            return new MemoryStats(0, 0, 0f);
        }
        // Free memory is global memory minus the sizes of tracked, unreleased buffers, never below
        // 0. For example, 4 GiB total with 1 GiB allocated gives 3 GiB free. Buffers made outside
        // this class do not count.
        long total = util.device.getGlobalMemSize();
        long used = 0;
        for (ClArray<?> a : util.allocations) {
            if (!a.isReleased()) {
                used += a.getCLBuffer().getCLSize();
            }
        }
        // For example, 20 compute units at 1500 MHz give 30000.
        float perf = (float) util.device.getMaxComputeUnits() * util.device.getMaxClockFrequency();
        return new MemoryStats(total, Math.max(0, total - used), perf);
    }

    public List<ClArray<?>> getAllocations() {
        return allocations;
    }

    // ------------------------------------------------------------------ program

    /** Adds kernel source: the text of a classpath resource or file of that name, else the text itself. */
    public void addSource(String source) {
        sources.add(readSource(source));
    }

    public void addSource(Path file) {
        try {
            sources.add(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new ClException("kernel source cannot be read: " + file, e);
        }
    }

    /** Adds source (a header) that comes before all other sources. */
    public void addImport(String source) {
        imports.add(readSource(source));
    }

    /** Defines a preprocessor symbol for the next build (an empty value defines it without one). */
    public void addDefine(String name, String value) {
        defines.put(name, value == null ? "" : value);
    }

    private static String readSource(String source) {
        if (source == null) {
            throw new ClException("no kernel source");
        }
        // The name is made absolute so it is not looked up relative to this class's package. A
        // resource wins over a file of the same name, and either one wins over the text itself.
        try (InputStream in = BufferUtil.class.getResourceAsStream(source.startsWith("/") ? source : "/" + source)) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new ClException("kernel source cannot be read: " + source, e);
        }
        try {
            Path p = Paths.get(source);
            if (Files.isRegularFile(p)) {
                return Files.readString(p, StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException e) {
            // not a file name: the text itself is the source
        }
        return source;
    }

    /**
     * Builds the program from the imports, sources and defines added; with no source added, the source is the
     * resource, file or text of that name. Null (and logged) when it fails.
     */
    public CLProgram buildProgram(String name) {
        if (!isReady()) {
            Log.logger.error("OpenCL is not ready; program " + name + " is not built");
            return null;
        }
        // Kernels belong to the old program, so they are released before it is.
        releaseKernels();
        if (program != null && !program.isReleased()) {
            program.release();
        }
        program = null;
        StringBuilder text = new StringBuilder();
        // Imports come first so their declarations precede every source.
        imports.forEach(s -> text.append(s).append('\n'));
        sources.forEach(s -> text.append(s).append('\n'));
        StringBuilder options = new StringBuilder();
        // Defines are passed in insertion order. For example, A with "" and N with "4" give "-DA
        // -DN=4". Defining a name again replaces its value.
        defines.forEach((k, v) -> options.append(" -D").append(k).append(v.isEmpty() ? "" : "=" + v));
        CLProgram built = null;
        try {
            // readSource may throw ClException here; it is caught below like a build error.
            if (sources.isEmpty()) {
                text.append(readSource(name)).append('\n');
            }
            built = context.createProgram(text.toString());
            built.build(options.toString().trim(), device);
            program = built;
            return program;
        } catch (CLException | ClException e) {
            // If createProgram itself failed there is no program, and so no build log.
            String log = built != null ? built.getBuildLog() : "";
            Log.logger.error("OpenCL program " + name + " does not build: " + e.getMessage() + "\n" + log);
            // The failed program is released, and program stays null.
            if (built != null && !built.isReleased()) {
                built.release();
            }
            return null;
        }
    }

    public CLProgram build(String name) {
        return buildProgram(name);
    }

    /** Adds the source of that name and builds the program with it. */
    public CLProgram loadProgram(String source) {
        // The source stays among the sources for later builds.
        addSource(source);
        return buildProgram(source);
    }

    public CLProgram getProgram() {
        return program;
    }

    /** The kernel of that name in the built program; null when there is no program or no such kernel. */
    public ClKernel getKernel(String name) {
        if (program == null || name == null) {
            return null;
        }
        // Kernels are cached by name. The cache is emptied on every build, so a kernel always
        // comes from the current program.
        ClKernel kernel = kernels.get(name);
        if (kernel == null) {
            try {
                CLKernel k = program.createCLKernel(name);
                kernel = new ClKernel(this, k);
                kernels.put(name, kernel);
            } catch (CLException e) {
                Log.logger.error("OpenCL kernel " + name + " is missing: " + e.getMessage());
                return null;
            }
        }
        return kernel;
    }

    /** Like {@link #getKernel}, but a missing kernel is an error. */
    public ClKernel createKernel(String name) {
        ClKernel kernel = getKernel(name);
        if (kernel == null) {
            throw new ClException("OpenCL kernel " + name + " is missing");
        }
        return kernel;
    }

    /** Like {@link #getKernel}: null when there is no program or no such kernel. */
    public ClKernel loadKernel(String name) {
        return getKernel(name);
    }

    // ------------------------------------------------------------------ work sizes

    /** Buffer alignment of the device in bytes. */
    public int getAlignment() {
        // The device reports alignment in bits. For example, 1024 bits is 128 bytes. Without a
        // device 1024 bits is assumed, and the result is never below 4 bytes.
        int bits = device != null ? (int) device.getMemBaseAddrAlign() : 1024;
        return Math.max(Integer.BYTES, bits / 8);
    }

    /** count rounded up to a multiple of align. */
    public int alignCount(int align, int count) {
        return roundUp(align, count);
    }

    /** A work group size for kernel that is no larger than count (at least 1). */
    public int getWorkGroupSize(ClKernel kernel, int count) {
        // The kernel's limit applies when one is given, else the device's, else 1.
        int max = kernel != null ? kernel.getMaxWorkGroupSize() : (device != null ? device.getMaxWorkGroupSize() : 1);
        return Math.max(1, Math.min(max, count));
    }

    public int fitWorkSize(ClKernel kernel, int count) {
        return getWorkGroupSize(kernel, count);
    }

    /** The global size for count items: rounded up to whole work groups of kernel. */
    public int computeGroups(ClKernel kernel, int count) {
        // Integer.MAX_VALUE as count yields the largest allowed group. For example, group 256 and
        // count 1000 give 1024; count 0 still gives one group.
        return roundUp(getWorkGroupSize(kernel, Integer.MAX_VALUE), Math.max(1, count));
    }

    /** How many values to allocate for count items, so that whole work groups and the alignment fit. */
    public int bufferCount(ClKernel kernel, int count) {
        // Alignment is counted in 4-byte values. For example, group 64 and alignment 128 bytes (32
        // floats) give 64, and count 100 then gives 128.
        int group = Math.max(getWorkGroupSize(kernel, Integer.MAX_VALUE), getAlignment() / Float.BYTES);
        return roundUp(group, Math.max(1, count));
    }

    // ------------------------------------------------------------------ buffers

    private void requireReady() {
        if (!isReady()) {
            throw new ClException("OpenCL is not available");
        }
    }

    /** A buffer of count items of components values of type each, read as the type's Java buffer. */
    @SuppressWarnings("unchecked")
    public <T extends Buffer> ClArray<T> createBuffer(int count, ClType type, int components, CLMemory.Mem... flags) {
        // Throws ClException when not ready. Every buffer made here is tracked until it is
        // released.
        requireReady();
        int values = count * components;
        CLBuffer<?> buffer;
        Class<?> cls;
        int elements;
        if (type == ClType.CL_FLOAT) {
            buffer = context.createFloatBuffer(values, flags);
            cls = FloatBuffer.class;
            elements = values;
        } else if (type == ClType.CL_DOUBLE) {
            buffer = context.createDoubleBuffer(values, flags);
            cls = DoubleBuffer.class;
            elements = values;
        } else if (type == ClType.CL_INT || (type.getSize() * components == Integer.BYTES && type != ClType.CL_STRUCT)) {
            // count items of 4 bytes become count ints.
            int ints = values * type.getSize() / Integer.BYTES;
            buffer = context.createIntBuffer(ints, flags);
            cls = IntBuffer.class;
            elements = ints;
        } else {
            buffer = context.createByteBuffer(values * type.getSize(), flags);
            cls = ByteBuffer.class;
            elements = values * type.getSize();
        }
        // The number of typed values the buffer holds: its byte size over the type size. A struct
        // buffer is given width 1.
        int width = type == ClType.CL_STRUCT ? 1 : buffer.getElementSize() * elements / type.getSize();
        return (ClArray<T>) register(wrap(buffer, elements, type, width, cls));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ClArray<?> wrap(CLBuffer<?> buffer, int elements, ClType type, int width, Class<?> cls) {
        return new ClArray(buffer, elements, type, width, cls);
    }

    /** A buffer of count records of recordSize bytes each. */
    @SuppressWarnings("unchecked")
    public ClArray<ByteBuffer> createBuffer(int count, int recordSize, CLMemory.Mem... flags) {
        requireReady();
        CLBuffer<ByteBuffer> buffer = context.createByteBuffer(count * recordSize, flags);
        // Struct records are counted in bytes, with width 1.
        return (ClArray<ByteBuffer>) register(new ClArray<>(buffer, count * recordSize, ClType.CL_STRUCT, 1, ByteBuffer.class));
    }

    public ClArray<ByteBuffer> allocateBuffer(int count, int recordSize, CLMemory.Mem... flags) {
        return createBuffer(count, recordSize, flags);
    }

    public <T extends Buffer> ClArray<T> allocateBuffer(int count, ClType type, int components, CLMemory.Mem... flags) {
        return createBuffer(count, type, components, flags);
    }

    /** A buffer the kernels write (and the host reads back). */
    public <T extends Buffer> ClArray<T> createWriteBuffer(int count, ClType type, int components, CLMemory.Mem... flags) {
        return createBuffer(count, type, components, flags);
    }

    /** A buffer of raw bytes the host fills with mixed values (a parameter block). */
    @SuppressWarnings("unchecked")
    public ClArray<ByteBuffer> createReadBuffer(int count, ClType type, int components, CLMemory.Mem... flags) {
        requireReady();
        // All values are held as chars, so the host can put ints, floats and vectors side by side.
        int bytes = count * type.getSize() * components;
        CLBuffer<ByteBuffer> buffer = context.createByteBuffer(bytes, flags);
        return (ClArray<ByteBuffer>) register(new ClArray<>(buffer, bytes, ClType.CL_CHAR, bytes, ByteBuffer.class));
    }

    public <T extends Buffer> ClArray<T> allocate(int count, ClType type, int components, CLMemory.Mem... flags) {
        return createBuffer(count, type, components, flags);
    }

    public <T extends Buffer> ClArray<T> allocateWithFlags(int count, ClType type, int components, CLMemory.Mem[] flags) {
        return createBuffer(count, type, components, flags);
    }

    /** A read-only buffer of the 16 values of a matrix (identity when none). */
    @SuppressWarnings("unchecked")
    public ClArray<FloatBuffer> allocate(Matrix42 matrix) {
        // Kernels only read this buffer. It holds 16 floats, row by row.
        ClArray<FloatBuffer> buffer = createBuffer(16, ClType.CL_FLOAT, 1, CLMemory.Mem.READ_ONLY);
        Matrix42 m = matrix != null ? matrix : identity();
        putMatrix(buffer.getBuffer(), m);
        buffer.getBuffer().rewind();
        return buffer;
    }

    public ClArray<FloatBuffer> createMatrixBuffer(Matrix42 matrix) {
        return allocate(matrix);
    }

    private static Matrix42 identity() {
        Matrix42 m = new Matrix42();
        m.setIdentity();
        return m;
    }

    /** A buffer of the image's ARGB pixels, one int each. */
    @SuppressWarnings("unchecked")
    public ClArray<IntBuffer> createImage(BufferedImage image, CLMemory.Mem flags) {
        // Four one-byte components per pixel go through the int path, so the buffer holds one int
        // per pixel.
        ClArray<IntBuffer> buffer = createBuffer(image.getWidth() * image.getHeight(), ClType.CL_UCHAR, 4, flags);
        writeImage(image, buffer);
        return buffer;
    }

    /** Like {@link #createImage}, and the pixels are sent to the device. */
    public ClArray<IntBuffer> uploadImage(BufferedImage image, CLMemory.Mem flags) {
        ClArray<IntBuffer> buffer = createImage(image, flags);
        upload(buffer, true);
        return buffer;
    }

    /** Puts the image's ARGB pixels (row by row) into buffer. */
    public void writeImage(BufferedImage image, ClArray<?> buffer) {
        int w = image.getWidth();
        int h = image.getHeight();
        // ARGB ints row by row, with a scan width of w.
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        Buffer b = buffer.getBuffer();
        if (b instanceof IntBuffer ib) {
            ib.rewind();
            // At most capacity pixels are put; a buffer smaller than the image receives only the
            // first pixels.
            ib.put(pixels, 0, Math.min(pixels.length, ib.capacity()));
            ib.rewind();
        } else if (b instanceof ByteBuffer bb) {
            bb.rewind();
            // Ints are written in the byte buffer's order, and writing stops when fewer than 4
            // bytes remain.
            for (int i = 0; i < pixels.length && bb.remaining() >= Integer.BYTES; i++) {
                bb.putInt(pixels[i]);
            }
            bb.rewind();
        } else {
            throw new ClException("an image needs an int or byte buffer");
        }
    }

    /** Puts a matrix into buffer and sends it to the device. */
    public void write(ClArray<FloatBuffer> buffer, Matrix42 matrix) {
        FloatBuffer fb = buffer.getBuffer();
        fb.rewind();
        putMatrix(fb, matrix != null ? matrix : identity());
        fb.rewind();
        upload(buffer, true);
    }

    /** Tracks a buffer as allocated on the device. */
    public ClArray<?> register(ClArray<?> buffer) {
        // A buffer registered twice is tracked once.
        if (buffer != null && !allocations.contains(buffer)) {
            allocations.add(buffer);
        }
        return buffer;
    }

    /** Whether the buffer can be used: allocated in this context and not released. */
    public boolean validate(ClArray<?> buffer, boolean logMissing) {
        // A buffer that is released or was made in another context fails, so upload and read
        // return false instead of calling OpenCL with it.
        boolean ok = buffer != null && !buffer.isReleased() && allocations.contains(buffer);
        if (!ok && logMissing) {
            Log.logger.error("OpenCL buffer is not allocated: " + buffer);
        }
        return ok;
    }

    public boolean isReadable(ClArray<?> buffer) {
        return validate(buffer, false);
    }

    /** Sends the host contents of buffer to the device. */
    public boolean upload(ClArray<?> buffer, boolean blocking) {
        if (!isReady() || !validate(buffer, true)) {
            return false;
        }
        buffer.getBuffer().rewind();
        // When not blocking, the host buffer must not change until the queue has finished.
        queue.putWriteBuffer(buffer.getCLBuffer(), blocking);
        return true;
    }

    public void syncBuffer(ClArray<?> buffer, boolean blocking) {
        if (!upload(buffer, blocking)) {
            throw new ClException("OpenCL buffer cannot be written");
        }
    }

    public boolean enqueueWrite(ClArray<?> buffer, boolean blocking) {
        return upload(buffer, blocking);
    }

    /** Reads the device contents of buffer back into its host buffer. */
    public boolean read(ClArray<?> buffer, boolean blocking) {
        if (!isReady() || !validate(buffer, true)) {
            return false;
        }
        buffer.getBuffer().rewind();
        queue.putReadBuffer(buffer.getCLBuffer(), blocking);
        // Rewound again so the caller reads the values from the start.
        buffer.getBuffer().rewind();
        return true;
    }

    public void readBack(ClArray<?> buffer, boolean blocking) {
        if (!read(buffer, blocking)) {
            throw new ClException("OpenCL buffer cannot be read");
        }
    }

    public boolean enqueueRead(ClArray<?> buffer, boolean blocking) {
        return read(buffer, blocking);
    }

    /** Releases buffer on the device; returns null for the caller to drop its reference. */
    public <T extends Buffer> ClArray<T> release(ClArray<T> buffer) {
        if (buffer != null) {
            // The buffer is removed from tracking even if it was already released. Callers assign
            // the null result to their reference.
            allocations.remove(buffer);
            if (!buffer.isReleased()) {
                buffer.release();
            }
        }
        return null;
    }

    public void releaseBuffer(ClArray<?> buffer) {
        release(buffer);
    }

    public void free(ClArray<?> buffer) {
        release(buffer);
    }

    public void flush() {
        if (queue != null) {
            queue.flush();
        }
    }

    public void finish() {
        if (queue != null) {
            queue.finish();
        }
    }

    // ------------------------------------------------------------------ life cycle

    private void releaseKernels() {
        for (ClKernel k : kernels.values()) {
            k.release();
        }
        kernels.clear();
    }

    /** Releases the buffers, kernels and program; the sources and defines stay for the next build. */
    public synchronized void dispose() {
        // A copy is iterated, because release removes entries from allocations.
        for (ClArray<?> a : new ArrayList<>(allocations)) {
            release(a);
        }
        releaseKernels();
        if (program != null && !program.isReleased()) {
            program.release();
        }
        program = null;
    }

    /** Like {@link #dispose}, and the sources, imports and defines are dropped too. */
    public synchronized void reset() {
        dispose();
        sources.clear();
        imports.clear();
        defines.clear();
    }

    /** Releases everything, the context included; {@link #apply()} opens it again. */
    public synchronized void release() {
        reset();
        // The queue is released before the context it belongs to. The device is kept for apply.
        if (queue != null && !queue.isReleased()) {
            queue.release();
        }
        if (context != null && !context.isReleased()) {
            context.release();
        }
        queue = null;
        context = null;
    }

    // ------------------------------------------------------------------ packing values

    /**
     * One flag byte per map feature (1: enabled, 2: closed) in a buffer for the kernels, with which features are
     * enabled; null without OpenCL.
     */
    public static Pair<ClArray<ByteBuffer>, boolean[]> createByteBuffer(List<AbstractMapFeature> features) {
        BufferUtil util = getInstance();
        if (!util.isReady()) {
            return null;
        }
        int n = features == null ? 0 : features.size();
        // At least one byte, since OpenCL rejects buffers of size 0.
        ClArray<ByteBuffer> buffer = util.createBuffer(Math.max(1, n), 1, INPUT_MEM);
        boolean[] enabled = new boolean[n];
        ByteBuffer bytes = buffer.getBuffer();
        bytes.rewind();
        for (int i = 0; i < n; i++) {
            AbstractMapFeature feature = features.get(i);
            enabled[i] = feature.isEnabled();
            // For example, a feature that is enabled and closed gives 3.
            bytes.put((byte) ((enabled[i] ? 1 : 0) | (feature.isClosed() ? 2 : 0)));
        }
        bytes.rewind();
        return new Pair<>(buffer, enabled);
    }

    /** Puts the 16 values of m, row by row. */
    public static void putMatrix(FloatBuffer buffer, Matrix42 m) {
        // The buffer's position advances by 16 floats; callers rewind it.
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                buffer.put((float) m.getElement(r, c));
            }
        }
    }

    public static void writeMatrix(FloatBuffer buffer, Matrix42 m) {
        putMatrix(buffer, m);
    }

    /** Puts x, y, z and a fourth 0 (a float4) of a point or vector. */
    public static void write(ByteBuffer buffer, Tuple3f t) {
        // The fourth float pads each point or vector to 16 bytes, like a float4, in the buffer's
        // byte order.
        buffer.putFloat(t.x).putFloat(t.y).putFloat(t.z).putFloat(0f);
    }

    public static void writeVector(ByteBuffer buffer, Tuple3f t) {
        write(buffer, t);
    }
}
