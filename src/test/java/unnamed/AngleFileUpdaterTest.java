/*
 * Checks how a rotation angle is derived from two anchored images and written into a JSON
 * description file. The angle depends on each anchor's x as a fraction of its image's width, and
 * saving with preset path, images and sizes keeps the file's other fields.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geom.IntPoint;
import geom.Point3;

class AngleFileUpdaterTest {

    @Test
    void rotationAngleComesFromTheAnchorsFractionOfEachImageWidth() {
        AnchoredImage start = new AnchoredImage(new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB));
        AnchoredImage end = new AnchoredImage(new BufferedImage(800, 200, BufferedImage.TYPE_INT_RGB));
        start.setAnchor(new Point3(100, 50));
        end.setAnchor(new Point3(600, 20));

        // The start anchor is at 100 / 400 = 0.25 of its width, the end at 600 / 800 = 0.75; half
        // a turn apart gives π, and swapping the images gives -π.
        assertEquals(Math.PI, AngleFileUpdater.angleBetween(start, end), 1e-6);
        assertEquals(-Math.PI, AngleFileUpdater.angleBetween(end, start), 1e-6);
        // 200 / 800 = 0.25 matches the start fraction, so the angle is 0; the anchors' y values do
        // not enter.
        end.setAnchor(new Point3(200, 20));
        assertEquals(0, AngleFileUpdater.angleBetween(start, end), 1e-9);
    }

    /** Saving writes the angle into the target's description, which keeps what it held. */
    @Test
    void saveWritesTheAngleIntoTheTargetFile(@TempDir Path dir) throws Exception {
        Path target = Files.writeString(dir.resolve("pano.json"), "{\"name\":\"pano\",\"vectors\":[[1,2,3]]}");
        AngleFileUpdater updater = new AngleFileUpdater();
        updater.targetPath = target.toString();
        updater.startPos = new AnchoredImage(new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB));
        updater.endPos = new AnchoredImage(new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB));
        updater.startPos.setAnchor(new Point3(100, 50));
        updater.endPos.setAnchor(new Point3(200, 50));
        updater.startSize = new IntPoint(400, 100);
        updater.endSize = new IntPoint(400, 100);
        updater.save(true);

        Candidate reread = new Candidate(target);
        // 100 / 400 = 0.25 and 200 / 400 = 0.5 are a quarter turn apart, which gives π / 2.
        assertEquals(Math.PI / 2, reread.getAngle(), 1e-9);
        assertEquals("pano", reread.getName());
        assertEquals(3, reread.getVectorA().z, 1e-9);
    }
}
