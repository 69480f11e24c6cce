/*
 * Drives a capture session on a temporary folder: a picked image goes to startCapture, whose
 * future yields a status code that the session also keeps. A 64 by 32 image is written under the
 * session's name into a captures folder beside the cloud path, after which the name counts as
 * taken unless overwriting is allowed. A square 32 by 32 image ends with UNPREPARED and no output
 * file.
 */
package render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import resource.PanoramaSize;
import unnamed.CaptureResult;
import unnamed.ColorMode;
import unnamed.Context2;
import unnamed.Document2;
import unnamed.ConverterBase;
import unnamed.TimedLogger;

class SessionTest {

    @TempDir
    Path dir;

    @Test
    void captureWritesTheUsersPanoramaBesideTheCloudUnderItsName() throws Exception {
        File picked = dir.resolve("pick.png").toFile();
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", picked);
        Session session = Session.create(new Document2<>(ConverterBase.class, dir.resolve("cloud")), null,
                ColorMode.PANO, PanoramaSize._2K, "north", true, false);
        // Before any capture the name is free even without permission to overwrite.
        assertTrue(session.validateName(false, "north"));

        // get() blocks until the capture finishes, so the checks below see its final state.
        Context2 code = session.startCapture(CaptureResult.ofCode(Context2.UNKNOWN), picked, null, true,
                new TimedLogger(false, "capture")).get();

        assertEquals(Context2.SUCCESS, code);
        assertEquals(Context2.SUCCESS, session.getStatus());
        Path written = dir.resolve("captures").resolve("north.png");
        assertEquals(64, ImageIO.read(written.toFile()).getWidth());
        assertFalse(session.validateName(false, "north"), "a second capture may not take the name unasked");
        assertTrue(session.validateName(true, "north"));
    }

    @Test
    void anImageThatIsNoPanoramaIsNotCaptured() throws Exception {
        File picked = dir.resolve("square.png").toFile();
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", picked);
        // With no document the session still yields an output path, which must stay absent
        // afterwards.
        Session session = Session.create(null, null, ColorMode.PANO, PanoramaSize._2K, "square", true, false);

        Context2 code = session.startCapture(CaptureResult.ofCode(Context2.UNKNOWN), picked, null, true,
                new TimedLogger(false, "capture")).get();

        assertEquals(Context2.UNPREPARED, code);
        assertFalse(Files.exists(session.getOutputFile()));
    }
}
