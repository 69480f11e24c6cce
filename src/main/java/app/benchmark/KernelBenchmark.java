/*
 * Runs OpenCL kernel benchmarks and prints their timings as a table. `main` picks one mode, which
 * fixes a set of kernel names, column labels and a repeat count. It then calls one of the
 * `time…`/`render…` methods once per name and repeat. Each of those methods builds the program
 * through the shared `BufferUtil` if none exists, creates and fills device buffers, binds kernel
 * arguments, runs the kernel and times it in milliseconds. They return a negative code on failure.
 * All text comes from a string table that the static initializer decodes before any method runs.
 */
package app.benchmark;

import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLMemory.Mem;
import com.jogamp.opencl.CLProgram;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Path;
import java.util.function.Function;

import unnamed.Checks;
import unnamed.ImageWriter;
import unnamed.Log;
import unnamed.ImageFormat;

public class KernelBenchmark {
    /**
     * Shared OpenCL helper that holds the program, kernels, queue and buffers. `main` assigns it,
     * so every kernel method depends on `main` having run first.
     */
    private static BufferUtil context;

    /**
     * Decoded text table indexed by position; every log message, kernel name, label and format
     * string is read from here.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        // Walks the encoded text in length-prefixed segments and decodes each segment into the
        // next free slot. The first segment length is fixed, and each later length is the
        // character right after the previous segment. Two inputs are read in turn, each with its
        // own first length and XOR key.
        String[] decoded = new String[79];
        int count = 0;
        String encoded = "";
        int strLen = encoded.length();
        char keyLen = 29;
        int index = -1;

        outer:
        while (true) {
            // First-input key; the outer loop resets it for every segment, and `index++` skips the
            // length character just read.
            int xorKey = 9;
            index++;
            if (index + keyLen > strLen) break;
            String subStr = encoded.substring(index, index + keyLen);
            int stage = -1;
            while (true) {
                char[] chars = subStr.toCharArray();
                int c = 0;
                do {
                    int mask;
                    // Per-position mask that repeats every seven characters, so character 8 reuses
                    // the mask of character 1.
                    switch (c % 7) {
                        case 0:
                            mask = 24;
                            break;
                        case 1:
                            mask = 77;
                            break;
                        case 2:
                            mask = 46;
                            break;
                        case 3:
                            mask = 91;
                            break;
                        case 4:
                            mask = 90;
                            break;
                        case 5:
                            mask = 117;
                            break;
                        default:
                            mask = 63;
                            break;
                    }
                    // Each character is XORed with the segment key combined with the positional
                    // mask.
                    chars[c] = (char) (chars[c] ^ (xorKey ^ mask));
                    c++;
                } while (c < chars.length);

                String str = new String(chars).intern();
                // Stage -1 (first input) jumps back to the outer loop for each new segment. When
                // that input runs out, it switches to the second input and drops to stage 0. Stage
                // 0 stays in the inner loop with key 122 until its input runs out, which ends
                // decoding.
                switch (stage) {
                    case 0:
                        decoded[count++] = str;
                        if ((index += keyLen) < strLen) {
                            keyLen = encoded.charAt(index);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = str;
                        if ((index += keyLen) < strLen) {
                            keyLen = encoded.charAt(index);
                            continue outer;
                        }
                        encoded = "";
                        strLen = encoded.length();
                        keyLen = 23;
                        index = -1;
                        break;
                }
                xorKey = 122;
                index++;
                subStr = encoded.substring(index, index + keyLen);
                stage = 0;
            }
        }
        strings = decoded;
    }

    public static void main(String[] argument) {
        Log.info(strings[44]);

        // Stops before any kernel work if the helper reports it is not ready.
        context = BufferUtil.getInstance();
        if (!context.isReady()) {
            Log.logger.error(strings[67]);
            return;
        }

        String[] labels = new String[0];
        String[] keys = new String[0];
        int kernelInvocations = 1;
        Function<String,Long> kernel;

        // The mode is read from the string table. Each branch pairs column labels with kernel
        // names and sets how many timed calls each kernel gets.
        String mode = strings[20];
        if (mode.equals(strings[1])) {
            labels = new String[]{strings[12]};
            keys = new String[]{strings[60]};
            kernel = KernelBenchmark::timeCopyKernel;
            kernelInvocations = 5;
        } else if (mode.equals(strings[11])) {
            labels = new String[]{strings[29], strings[7]};
            keys = new String[]{strings[55], strings[54]};
            kernel = KernelBenchmark::timeReduceKernel;
            kernelInvocations = 1;
        } else if (mode.equals(strings[35])) {
            labels = new String[]{strings[63], strings[2]};
            keys = new String[]{strings[36], strings[5]};
            kernel = KernelBenchmark::renderImageKernel;
            kernelInvocations = 1;
        } else if (mode.equals(strings[46])) {
            labels = new String[]{strings[37], strings[3], strings[14]};
            keys = new String[]{strings[39], strings[24], strings[50]};
            kernel = KernelBenchmark::timeBufferKernel;
            kernelInvocations = 10;
        } else {
            // With no keys, `length` below is 0, so no kernel is ever called and the printing
            // loops emit only line breaks.
            kernel = KernelBenchmark::unsupported;
        }

        int length = keys.length;
        // Rows are kernels and columns are repeated calls; unused slots stay 0.
        long[][] measurements = new long[length][kernelInvocations];
        float[] averages = new float[length];
        // Kernels run from the last key to the first. A result of zero or less is stored and then
        // ends that kernel's repeats. For example, in the 10-call mode, a -1 on call 4 leaves slot
        // 3 at -1 and slots 4–9 at 0, and all ten values still enter the average.
        for (int i = length - 1; i >= 0; i--) {
            for (int j = 0; j < kernelInvocations; j++) {
                measurements[i][j] = kernel.apply(keys[i]);
                if (measurements[i][j] <= 0L)
                    break;
            }
        }
        System.out.println("");
        for (int i = 0; i < length; i++) {
            System.out.print(labels[i]);
        }
        System.out.println("");
        // Printed transposed: one output row per call, one column per kernel.
        for (int i = 0; i < kernelInvocations; i++) {
            for (int j = 0; j < length; j++)
                System.out.printf(strings[72], measurements[j][i]);
            System.out.println("");
        }
        for (int i = 0; i < length; i++) {
            System.out.print(strings[40]);
        }
        System.out.println("");
        for (int i = 0; i < length; i++) {
            averages[i] = average(measurements[i]);
            System.out.printf(strings[52], averages[i]);
        }
        System.out.println("");
        // If the first average is 0, the float division yields infinity or NaN rather than
        // throwing.
        for (int i = 0; i < length; i++) {// percentage relative to the first column
            System.out.printf(strings[27], 100f * averages[i] / averages[0]);
        }
        System.out.println("");

        // Releases the helper's state once, after every kernel of the mode has run.
        context.reset();

        System.out.println(strings[9]);
    }

    /**
     * Arithmetic mean of one kernel's timings, including zero or negative entries. An empty array
     * gives 0/0, which is NaN in float.
     */
    public static float average(long[] measurement) {
        float a = 0;

        // Summing into a float means very large totals lose precision beyond 2^24.
        for (int i = 0; i < measurement.length; i++) {
            a += measurement[i];
        }
        return a / measurement.length;
    }

    /**
     * Fallback for an unknown mode; returning 0 would stop the repeat loop in `main`.
     */
    public static long unsupported(String kernelName) {
        Log.logger.error(strings[0]);
        return 0;
    }

    public static long timeBufferKernel(String kernelName) {
        // 7000 × 2000 gives 14,000,000 cells, filled row-major as x + y × 7000.
        int maxSize =7000, numLines =2000, bufferLength = maxSize * numLines;

        CLProgram program = context.getProgram();

        int length = 0;
        int[] out, grid = null;

        // The kernel range and buffer size come from this count, not from the raw cell total. The
        // count is later checked against the helper's alignment.
        length = context.alignCount(32, maxSize * numLines);

        // The program is built only once. Later calls reuse it, so the defines and source added
        // here apply to every kernel name in this mode.
        if (program == null) {
            context.addSource(strings[68]);
            context.addDefine(strings[22], "");
            program = context.buildProgram(strings[19]);
            if (program == null) {
                // -2 signals a build failure and -3 a missing kernel; both reset the helper so the
                // next call starts from scratch.
                context.reset();
                return -2;
            }
        }

        ClKernel kernel = context.getKernel(kernelName);
        if (kernel == null) {
            context.reset();
            return -3;
        }
        grid = new int[length];

        // set up grid
        for (int y = 0; y < numLines; y++) {
            // Every cell of the used region is set to 1; any padding beyond 14,000,000 cells stays
            // 0.
            for (int x = 0; x < maxSize; x++) {
                grid[x + y * maxSize] = 1;
            }
        }

        ClArray aBuffer = null, bBuffer = null;

        try {
            aBuffer = context.createBuffer(length, ClType.CL_INT, 1, Mem.READ_WRITE);
            bBuffer = context.createBuffer(length, ClType.CL_INT, 1, Mem.WRITE_ONLY);
            aBuffer.writeInts(grid);

            kernel.resetArgs();
            // Argument order must match the kernel signature: width, line count, input buffer,
            // output buffer.
            kernel.putInt(maxSize)
                    .putInt(numLines)
                    .putBuffer(aBuffer)
                    .putBuffer(bBuffer);

        } catch (Exception e) {
            Log.logger.error(strings[33] + e.getMessage() + "\n" + Log.stackTrace(e));
            context.releaseBuffer(aBuffer);
            context.releaseBuffer(bBuffer);
            return -1;
        }

        try {
            context.syncBuffer(aBuffer, true);

            // -4 when the padded count is not a multiple of the alignment, checked after the
            // upload.
            if (length % context.getAlignment() != 0) {
                Log.logger.error(strings[53]);
                context.reset();
                return -4;
            }
        } catch (Exception e) {
            throw e;
        }

        // Timing covers 20 launches plus the flush, but not the upload or the read-back.
        long runtime = System.currentTimeMillis();

        try {
            for (int i = 0; i < 20; i++) {
                kernel.run(0, length, 0);
            }
        } catch (Exception e) {
            Log.logger.error(strings[45] + e.getMessage() + "\n" + Log.stackTrace(e));
            return -1;
        }

        context.flush();

        long ret_val = System.currentTimeMillis() - runtime;

        // The output is read back only after the clock stops.
        context.readBack(bBuffer, true);

        System.out.println(strings[71] + ret_val + strings[10]);

        out = new int[bufferLength];

        // Disposes the helper's state, so the next call in `main` builds the program again.
        context.dispose();

        return ret_val;
    }

    public static long renderImageKernel(String kernelName) {
        CLProgram program = context.getProgram();

        if (program == null) {

            // The define is added before the sources so that it is in place when `buildProgram`
            // compiles them.
            context.addDefine(strings[64], "");
            context.addSource(strings[25]);
            context.addSource(strings[56]);
            context.addSource(strings[66]);
            context.addSource(strings[42]);
            context.addSource(strings[73]);

            program = context.buildProgram(strings[35]);
            if (program == null) {
                context.reset();
                return -2;
            }
        }

        ClKernel kernel = context.getKernel(kernelName);
        if (kernel == null) {
            context.reset();
            return -3;
        }

        // The kernel works on one float per pixel; `bufferCount` may pad that pixel total.
        BufferedImage image = ImageWriter.load(ImageWriter.resource(strings[49]));
        int width = image.getWidth(), height = image.getHeight();
        int numFloats = width * height;
        int length = context.bufferCount(kernel, numFloats);
        int kernelData = 2;
        // Parameter block size in four-byte elements: one count plus six values for each of the
        // two records, 1 + 2 × 6 = 13 elements, or 52 bytes.
        int buffsize = 1 + kernelData * 6;

        // A 4×4 identity matrix: indices 0, 5, 10 and 15 form the diagonal of a row-major array.
        float matrix[] = new float[16];
        matrix[15] = 1;
        matrix[10] = 1;
        matrix[5] = 1;
        matrix[0] = 1;

        ClArray fBuffer=null, iBuffer=null, infBuffer=null, skyBuffer=null, cBuffer=null;

        try {
            fBuffer = context.createWriteBuffer(length, ClType.CL_FLOAT, 1, Mem.WRITE_ONLY);
            iBuffer = context.createBuffer(length, ClType.CL_UCHAR, 4, Mem.READ_ONLY);
            infBuffer = context.createReadBuffer(buffsize, ClType.CL_UCHAR, 4, Mem.READ_ONLY);
            skyBuffer = context.createWriteBuffer(matrix.length, ClType.CL_FLOAT, 1, Mem.READ_ONLY);
            cBuffer = context.createBuffer(length, 7 * Float.BYTES, Mem.READ_WRITE);
            // The cast needs an image backed by int pixels. Otherwise the `ClassCastException` is
            // caught and the method returns -4.
            iBuffer.writeInts(((DataBufferInt) image.getRaster().getDataBuffer()).getData());
        } catch (Exception e) {
            Log.logger.error(strings[21] + e.getMessage() + "\n" + Log.stackTrace(e));
            context.dispose();
            return -4;
        }

        try {
            ByteBuffer buf = (ByteBuffer) infBuffer.getBuffer();
            // Rewinding before the writes starts the block at byte 0. Rewinding after leaves it
            // positioned for the upload.
            buf.rewind();

            // Record count, then two records of two ints and four floats each. 1704/.5 evaluates
            // to 3408.
            buf.putInt(kernelData);
            buf.putInt((int)(1704/.5));
            buf.putInt(4);
            buf.putFloat((float) 2);
            buf.putFloat(0f);
            buf.putFloat(0f);
            buf.putFloat(3f/2f);

            buf.putInt((int)(1704/.5));
            buf.putInt(4);
            buf.putFloat(0f);
            buf.putFloat(0f);
            buf.putFloat(1f/2f);
            buf.putFloat(0.4999f);

            buf.rewind();
        } catch (Exception ex) {
            Log.logger.error(strings[30] + ex.getMessage() + "\n" + Log.stackTrace(ex));
            return -1;
        }

        try {
            skyBuffer.writeFloats(matrix);
            kernel.resetArgs();
            kernel.putBuffer(fBuffer)
                    .putBuffer(iBuffer)
                    .putBuffer(infBuffer)
                    .putBuffer(cBuffer)
                    .putBuffer(skyBuffer)
                    .putInt(width)
                    .putInt(height);
        } catch (Exception e) {
            Log.logger.error(strings[13] + e.getMessage() + "\n" + Log.stackTrace(e));
            return -1;
        }
        int variant = 0;
        try {
            // Uploads the three input buffers; the output and scratch buffers are not synchronized
            // before the run.
            context.syncBuffer(iBuffer, false);
            context.syncBuffer(skyBuffer, false);
            context.syncBuffer(infBuffer, false);

            // Selects the number in the output file name: 2 for one particular kernel name, 1 for
            // any other.
            variant = (kernelName.equals(strings[47]))?2:1;
        } catch (Exception e) {
            throw e;
        }
        // Only the single launch is timed; read-back and image building come afterwards.
        long runtime = System.currentTimeMillis();

        try {
            kernel.run(0, length, 0);
        } catch (Exception e) {
            Log.logger.error(strings[4] + e.getMessage() + "\n" + Log.stackTrace(e));
            return -1;
        }

        runtime = System.currentTimeMillis() - runtime;

        System.out.println(strings[17] + runtime + strings[74]);

        context.readBack(fBuffer, true);

        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        FloatBuffer out = (FloatBuffer) fBuffer.getBuffer();

        // Flat index to pixel: with width 100, i = 250 gives row 2, column 50.
        for (int i = 0; i < numFloats; i++) {
            float val = out.get(i);
            int j = i / width;
            int k = i % width;
            // Tests run in order, so infinities are caught before the sign tests. NaN fails every
            // comparison and reaches the NaN test.
            if ( val==0f)image.setRGB(k, j, Color.BLACK.getRGB());
            else if( val==Float.POSITIVE_INFINITY)image.setRGB(k, j, Color.CYAN.getRGB());
            else if( val==Float.NEGATIVE_INFINITY)image.setRGB(k, j, Color.RED.getRGB());
            else if( val>0f)image.setRGB(k, j, Color.GREEN.getRGB());
            else if( val<0f)image.setRGB(k, j, Color.YELLOW.getRGB());
            else if( Float.isNaN(val))image.setRGB(k, j, Color.GRAY.getRGB());
            else image.setRGB(k, j, Color.WHITE.getRGB());
        }

        context.releaseBuffer(fBuffer);
        context.releaseBuffer(iBuffer);
        context.releaseBuffer(infBuffer);
        context.releaseBuffer(skyBuffer);
        context.releaseBuffer(cBuffer);

        // The PNG is written under this path, named with the variant number and the format's
        // extension.
        Path imagePath = Checks.path(strings[23]);

        ImageWriter.write(image, imagePath.resolve(strings[75] + variant + ImageFormat.PNG.extension()), ImageFormat.PNG);

        return runtime;
    }

    public static long timeCopyKernel(String kernelName) {

        // 16 × 1024 × 1024 = 16,777,216 elements per buffer.
        int numFloats = 16 * 1024 * 1024;

        CLProgram program = context.getProgram();

        if (program == null) {
            // `create` is called here before the sources are added, unlike the buffer and render
            // paths.
            context.create();
            context.addImport(strings[6]);
            context.addSource(strings[51]);
            context.addDefine(strings[48], "");
            program = context.buildProgram(strings[32]);
            if (program == null) {
                Log.logger.error(strings[8]);
                return -1;
            }
        }

        // Both kernels share argument slot 0 (an int) and slot 1 (a buffer).
        ClKernel kernel = context.getKernel(strings[65]);
        ClKernel deviceControl = context.getKernel(strings[76]);
        context.getKernel(strings[59]);

        int length = context.bufferCount(kernel, numFloats);

        // The clock starts before allocation, so the result includes buffer creation, four passes,
        // read-backs, release and dispose.
        long runtime = System.currentTimeMillis();
        ClArray aBuffer = null, bBuffer = null;

        IntBuffer grid = null;
        try {
            aBuffer = context.createBuffer(length, ClType.CL_INT, 1, Mem.READ_WRITE);
            bBuffer = context.createBuffer(length, ClType.CL_INT, 1, Mem.READ_WRITE);
        } catch (Exception e) {
            Log.logger.error(strings[69] + e.getMessage() + "\n" + Log.stackTrace(e));
            context.dispose();
            return -4;
        }

        for(int i=0; i< 4; i++){
            System.out.printf(strings[58], i);

            grid = (IntBuffer) aBuffer.getBuffer();
            grid.rewind();

            // Absolute `put` zeroes every element without moving the buffer position, so each pass
            // starts from an all-zero input.
            for (int index = 0; index < length; index++) {
                grid.put(index, 0);
            }
            try {
                kernel.resetArgs();
                // Both kernels are bound to the same buffer with different int values, 1 and 2, so
                // the second works on the first one's results.
                kernel.setIntArg(0, 1);
                kernel.setBufferArg(1, aBuffer);
                deviceControl.resetArgs();
                deviceControl.setIntArg(0, 2);
                deviceControl.setBufferArg(1, aBuffer);
            } catch (Exception e) {
                Log.logger.error(strings[34] + e.getMessage() + "\n" + Log.stackTrace(e));
                return -3;
            }
            try {
                context.syncBuffer(aBuffer, false);
                if (length % context.getAlignment() != 0) {
                    Log.logger.error(strings[31]);
                    context.reset();
                    return -4;
                }
            } catch (Exception e) {
                throw e;
            }
            try {
                kernel.run(0, length, 0);
                deviceControl.run(0, length, 0);
                // After the two runs on A, the first kernel is rebound to B and run again, then
                // only A is read back.
                kernel.resetArgs();
                kernel.setIntArg(0, 1);
                kernel.setBufferArg(1, bBuffer);
                kernel.run(0, length, 0);
                context.readBack(aBuffer, true);
            } catch (Exception e) {
                Log.logger.error(strings[70] + e.getMessage() + "\n" + Log.stackTrace(e));
                return -3;
            }
        }

        context.releaseBuffer(bBuffer);
        context.releaseBuffer(aBuffer);

        context.dispose();

        return System.currentTimeMillis() - runtime;
    }

    public static long timeReduceKernel(String kernelName) {
        // Input size before padding; the padded `length` sets both the global range and the input
        // buffer size.
        int numFloats = 2048;

        CLCommandQueue queue = context.getQueue();

        CLProgram program = context.getProgram();

        if (program == null) {
            context.create();
            context.addImport(strings[18]);
            context.addSource(strings[41]);
            context.addDefine(strings[15], "");
            program = context.buildProgram(strings[61]);
            if (program == null) {
                Log.logger.error(strings[62]);
                return -2;
            }
        }

        ClKernel kernel = context.getKernel(strings[38]);
        ClKernel endKernel = context.getKernel(strings[26]);
        int length = context.bufferCount(kernel, numFloats);

        // Work-group size in elements. For example, a 256-byte alignment gives 64 items, and 2048
        // elements then give 32 group results.
        int workerSize = context.getAlignment() / Float.BYTES;
        int endSize = length / workerSize;

        long runtime;
        ClArray inBuffer = null, outBuffer = null;

        int sum = 0;

        try {
            inBuffer = context.createBuffer(length, ClType.CL_INT, 1, Mem.READ_WRITE);
            outBuffer = context.createBuffer(endSize, ClType.CL_INT, 1, Mem.WRITE_ONLY);
        } catch (Exception e) {
            Log.logger.error(strings[16] + e.getMessage() + "\n" + Log.stackTrace(e));
            context.dispose();
            return -4;
        }

        try {
            kernel.resetArgs();
            kernel.putInt(1)
                    .putBuffer(inBuffer);

            endKernel.resetArgs();
            endKernel.putBuffer(inBuffer)
                     .putBuffer(outBuffer)
                     .putLocal(workerSize);
        } catch (Exception e) {
            Log.logger.error(strings[28] + e.getMessage() + "\n" + Log.stackTrace(e));
            return -3;
        }
        runtime = System.currentTimeMillis();
        try {
            context.syncBuffer(inBuffer, true);
            // Both kernels run over the full range with the same group size; the second writes one
            // result per group into `outBuffer`.
            kernel.run(0, length, workerSize);
            endKernel.run(0, length, workerSize);
        } catch (Exception e) {
            Log.logger.error(strings[77] + e.getMessage() + "\n" + Log.stackTrace(e));
            return -4;
        }
        // `finish` blocks until the queue has completed all enqueued work, so the time includes
        // both kernels.
        queue.finish();
        runtime = System.currentTimeMillis() - runtime;

        context.readBack(outBuffer, true);

        IntBuffer out = (IntBuffer) outBuffer.getBuffer();
        out.rewind();
        // Prints each group's partial result and totals them on the host.
        for (int id = 0; id < endSize; id++) {
            int outid = out.get(id);
            System.out.printf(strings[43], outid);
            sum += outid;
        }
        System.out.printf(strings[78], sum);

        context.dispose();

        System.out.println(strings[57] + runtime + strings[74]);
        return runtime;
    }

    /**
     * Returns the IEEE-754 bits most significant byte first; 1.0f gives 0x3F, 0x80, 0x00, 0x00.
     */
    public static byte[] floatToBytes(float a) {
        int b = Float.floatToIntBits(a);
        byte[] array = new byte[4];

        array[0] = (byte) (b >> 24);
        array[1] = (byte) (b >> 16);
        array[2] = (byte) (b >> 8);
        array[3] = (byte) (b);

        return array;
    }

}
