package imaging;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Turns screen captures into 8-bit BGR OpenCV images, as the video writer takes them.
 */
public final class MatConverter {
    private MatConverter() {
    }

    /** The picture as a 3-channel BGR image of the same size. */
    public static Mat fromBufferedImage(BufferedImage image) {
        BufferedImage bgr = image;
        // Other image types are redrawn into a BGR copy, so the raster bytes come in the B, G, R
        // order that CV_8UC3 expects.
        if (image.getType() != BufferedImage.TYPE_3BYTE_BGR) {
            bgr = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
            java.awt.Graphics2D g = bgr.createGraphics();
            try {
                // Alpha is dropped; transparent pixels keep the black of the new image.
                g.drawImage(image, 0, 0, null);
            } finally {
                // The graphics are disposed even if drawing throws.
                g.dispose();
            }
        }
        // With 3 bytes per pixel, a 4 by 2 image gives 24 bytes for the 2-row, 4-column Mat.
        byte[] data = ((DataBufferByte) bgr.getRaster().getDataBuffer()).getData();
        // Rows come first: the height, then the width.
        Mat mat = new Mat(bgr.getHeight(), bgr.getWidth(), CvType.CV_8UC3);
        mat.put(0, 0, data);
        return mat;
    }
}
