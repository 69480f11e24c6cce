/*
 * Tests the OpenCL helper returned by BufferUtil.getInstance(). The tests build a program from
 * source, look up kernels, and create, write, sync, read back and release buffers, and they check
 * how sizes are rounded up to whole work groups. All tests share the one instance, so tearDown
 * resets it after each test. The first test also checks that releasing its only buffer leaves the
 * allocation list empty.
 */
package app.benchmark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jogamp.opencl.CLMemory.Mem;

import java.nio.IntBuffer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The OpenCL layer on this machine's device (PoCL): buffers, program build, kernels. */
class BufferUtilTest {
    /**
     * Multiplies each of the first n items by factor. The i < n guard matters because the launch
     * covers the rounded-up length, which can be larger than n.
     */
    private static final String SCALE = "__kernel void scale(__global int* data, int factor, int n) {"
            + " int i = get_global_id(0); if (i < n) data[i] = data[i] * factor; }";

    private final BufferUtil cl = BufferUtil.getInstance();

    @AfterEach
    void tearDown() {
        cl.reset();
    }

    @Test
    void kernelRunsOverAnUploadedBufferAndResultIsReadBack() throws Exception {
        assertTrue(cl.isReady());
        cl.addSource(SCALE);
        assertNotNull(cl.buildProgram("scale"));
        ClKernel kernel = cl.getKernel("scale");
        int n = 100;
        // The count is rounded up from n so the launch fills whole work groups; it is at least n,
        // as asserted next.
        int length = cl.bufferCount(kernel, n);
        assertTrue(length >= n);
        ClArray<IntBuffer> data = cl.createBuffer(length, ClType.CL_INT, 1, Mem.READ_WRITE);
        int[] values = new int[length];
        for (int i = 0; i < length; i++) {
            values[i] = i;
        }
        data.writeInts(values);
        // The values must be on the device before the kernel runs, and they are read back before
        // the host buffer is inspected.
        cl.syncBuffer(data, true);

        // Arguments are given in the kernel's parameter order: the buffer, factor 3, then n.
        // resetArgs clears any earlier ones so the positions start from the first.
        kernel.resetArgs();
        kernel.putBuffer(data).putInt(3).putInt(n);
        kernel.run(0, length, 0);
        cl.readBack(data, true);

        IntBuffer out = data.getBuffer();
        assertEquals(0, out.get(0));
        // Item 99 held 99 and becomes 3 * 99. Item 100 lies past n = 100, so the kernel's guard
        // leaves it at 100.
        assertEquals(3 * 99, out.get(99));
        assertEquals(100, out.get(100), "items past n stay as they were");
        cl.releaseBuffer(data);
        assertTrue(data.isReleased());
        assertTrue(cl.getAllocations().isEmpty());
    }

    @Test
    void missingKernelAndBrokenSourceAreReported() {
        // With no program built, getKernel gives null for any name. Once a program exists, an
        // unknown name still gives null from getKernel but makes createKernel throw.
        assertNull(cl.getKernel("scale"), "no program built yet");
        cl.addSource("__kernel void broken( { }");
        assertNull(cl.buildProgram("broken"));
        cl.reset();
        cl.addSource(SCALE);
        assertNotNull(cl.buildProgram("scale"));
        assertNull(cl.getKernel("nothing"));
        assertThrows(ClException.class, () -> cl.createKernel("nothing"));
    }

    @Test
    void sizesAreRoundedToWholeWorkGroups() {
        // Gives the next multiple of 64 at or above 100, which is 128; an exact multiple such as
        // 64 stays as it is.
        assertEquals(128, BufferUtil.roundUp(64, 100));
        assertEquals(64, BufferUtil.roundUp(64, 64));
        int count = cl.bufferCount(null, 1000);
        assertTrue(count >= 1000);
        // The count must be a whole number of alignment units counted in four-byte items; for
        // example, a 128-byte alignment would require a multiple of 32.
        assertEquals(0, count % (cl.getAlignment() / Float.BYTES));
    }

    @Test
    void writingValuesOfAnotherTypeFails() {
        ClArray<?> floats = cl.createBuffer(16, ClType.CL_FLOAT, 1, Mem.READ_WRITE);
        // A buffer created as CL_FLOAT rejects a write of ints.
        assertThrows(Exception.class, () -> floats.writeInts(new int[16]));
        cl.releaseBuffer(floats);
    }
}
