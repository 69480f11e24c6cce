/*
 * Checks ClMatrixBuffer's device buffers. Each item gets one float block per projector, holding
 * its matrix, the inverse and a scale, plus an enabled bit in the byte buffer. A change of the
 * item list after onStart must rebuild the buffers, and a claim by a second owner that does not
 * wait must fail. Each test uses an empty anonymous subclass and requires initialize to succeed
 * before items are set.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.render.IsolationFilter;
import geom.Matrix42;
import org.jogamp.vecmath.Vector3d;

class ClMatrixBufferTest {

    @Test
    void keepsEachFeaturesMatrixAndInversePerProjectorOnTheDevice() {
        Campaign view = new Campaign("scan", Path.of("view"), false);
        // The view is registered so that getProjectors counts it; the finally block removes it
        // again, so other tests see the projector list as it was.
        AppContext4.getInstance().add(view);
        try {
            Disc node = new Disc(null, null);
            Matrix42 placement = new Matrix42();
            placement.setIdentity();
            // A pure translation by (1, 2, 3), whose inverse is the translation by (-1, -2, -3).
            placement.setTranslation(new Vector3d(1, 2, 3));
            node.setTransform(placement);
            ClMatrixBuffer buffers = new ClMatrixBuffer() {
            };
            assertTrue(buffers.initialize());
            buffers.setItems(List.of(new IsolationFilter(node)), true);

            assertTrue(buffers.updateSelected());

            // Bit 0 of the first flag byte marks the single item as enabled.
            ByteBuffer flags = buffers.getByteBuffer().getBuffer();
            assertEquals(1, flags.get(0) & 1, "the feature is enabled");
            FloatBuffer floats = buffers.getFloatBuffer().getBuffer();
            int projectors = AppContext4.getInstance().getProjectors().size();
            // The single item takes one block of FLOATS_PER_ITEM floats for each projector.
            assertEquals(ClMatrixBuffer.FLOATS_PER_ITEM * projectors, floats.capacity());
            // The view's block starts at its projector index times FLOATS_PER_ITEM.
            int at = AppContext4.getInstance().getProjectors().indexOf(view) * ClMatrixBuffer.FLOATS_PER_ITEM;
            // Consistent with a row-major 4-by-4 layout: index 11 is row 2, column 3, the z
            // translation. The matrix holds 3 there, and the inverse 16 floats later holds -3. The
            // scale follows at offset 32, after both matrices.
            assertEquals(3f, floats.get(at + 11), 1e-6f, "the feature's matrix");
            assertEquals(-3f, floats.get(at + 16 + 11), 1e-6f, "its inverse");
            assertEquals(1f, floats.get(at + 32), 1e-6f, "its scale");
            // Frees the device buffers before the finally block removes the projector.
            buffers.releaseBuffers();
        } finally {
            AppContext4.getInstance().remove(view);
        }
    }

    @Test
    void onceStartedAChangeOfItsListRebuildsTheDeviceBuffers() {
        Disc node = new Disc(null, null);
        ClMatrixBuffer buffers = new ClMatrixBuffer() {
        };
        assertTrue(buffers.initialize());
        // Items are set after onStart here, so the flag check below reads buffers rebuilt for the
        // new list.
        buffers.onStart();
        buffers.setItems(List.of(new IsolationFilter(node)), true); // UpdateListenerImpl: release, then recompute

        assertEquals(1, buffers.getByteBuffer().getBuffer().get(0) & 1, "the new feature is on the device");
        buffers.onStop();
    }

    @Test
    void aClaimWithoutWaitingFailsAndKeepsTheOwner() {
        ClMatrixBuffer buffers = new ClMatrixBuffer() {
        };
        // The first claim must succeed without waiting and make "first" the owner.
        assertTrue(buffers.waitForOwner(false, false, "first"));

        // A second claim with waiting off must return false and leave the owner as it was.
        assertFalse(buffers.waitForOwner(false, false, "second"));
        assertEquals("first", buffers.getOwner(), "the buffer stays with its owner");
    }
}
