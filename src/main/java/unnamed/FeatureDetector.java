/*
 * Finds corners in a greyscale image with the Harris method and marks them on a dimmed copy. main
 * reads an image, scales it down so neither side exceeds 8192 pixels, turns each pixel into a
 * luminance value and passes the row-major array to a detector. detect must run before
 * renderFeatures. It builds Gaussian-smoothed structure tensors from Sobel gradients, turns them
 * into a log-scaled response map, keeps strict 8-neighbour maxima above a small threshold and then
 * thins them by distance. renderFeatures draws a white cross at each surviving feature, and main
 * writes the result next to the input file.
 */
package unnamed;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class FeatureDetector {
    /**
     * Candidate corners. detect appends to this list and then replaces it with the thinned list,
     * so a second detect call thins the earlier survivors together with the new ones.
     */
    List<Feature> features = new ArrayList<>();
    /**
     * One luminance value per pixel, stored row-major at index x + y * width. The constructor
     * keeps the caller's array itself, so later changes to that array show up here.
     */
    private int[] pixels;
    int width, height;
    /**
     * Per-pixel sums of Gaussian-weighted gradient products (gx·gx, gy·gy, gx·gy). Each
     * smoothTensors call allocates them anew, and cornerResponse reads them.
     */
    private float[] tensorXX, tensorYY, tensorXY;
    /**
     * The static block sets this to null. renderFeatures sets it to an empty string when
     * Flags4.isSet() is true, and from then on each detect call flips Flags4.
     */
    private static String tag;
    /**
     * Eight message and file-name slots, filled by the static block and indexed directly in detect
     * and main.
     */
    private static final String[] STRINGS;

    static {
        // decodes the string table: two blocks of length-prefixed parts, each xor-masked
        String[] decoded = new String[8];
        int count = 0;
        setTag(null);
        String encoded = "";
        int encodedLength = encoded.length();
        int partLength = 25;
        int position = -1;
        int key = 17;
        boolean lastBlock = false;
        while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 127;
                        break;
                    case 1:
                        mask = 91;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 124;
                        break;
                    case 4:
                        mask = 117;
                        break;
                    case 5:
                        mask = 98;
                        break;
                    default:
                        mask = 124;
                        break;
                }
                // Each character is xored with key ^ mask, where mask cycles through seven values
                // by the character's position within its part.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < encodedLength) {
                // After each part, the next character gives the length of the following part. When
                // the first block is used up, the second block is loaded with its own key and
                // starting length, and the loop ends after that block.
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            partLength = 15;
            position = -1;
            key = 123;
            lastBlock = true;
        }
        STRINGS = decoded;
    }

    /**
     * Nothing is checked here: input.length must be at least width * height, or the pixel reads go
     * out of bounds.
     */
    public FeatureDetector(int[] input, int width, int height) {
        this.pixels = input;
        this.width = width;
        this.height = height;
    }

    /**
     * Two-dimensional normal density at offset (x, y). For sigma 1.2 the centre weight is 1 / (2π
     * · 1.44) ≈ 0.11.
     */
    private double gaussian(double x, double y, double sigma) {
        double sigmaSquared = sigma * sigma;
        return (1 / (2 * Math.PI * sigmaSquared)) * Math.exp(-(((x * x) + (y * y)) / (2 * sigmaSquared)));
    }

    // Sobel gradient, clamped at the image border
    private float[] gradientAt(int x, int y) {
        // Neighbours outside the image are clamped to the edge. On the left column xMinus
        // therefore equals x, and the horizontal derivative spans only one pixel.
        int xMinus = x - 1, xPlus = x + 1;
        int yMinus = y - 1, yPlus = y + 1;
        if (xMinus < 0) xMinus = 0;
        if (yMinus < 0) yMinus = 0;
        if (xPlus >= width) xPlus = width - 1;
        if (yPlus >= height) yPlus = height - 1;
        int px_nn = 0, px_n = 0, px_pn = 0, px_np = 0, px_pp = 0, px_p = 0, px_nc = 0, px_pc = 0;
        px_nn = pixels[xMinus + yMinus * width];
        px_n = pixels[x + yMinus * width];
        px_pn = pixels[xPlus + yMinus * width];
        px_np = pixels[xMinus + yPlus * width];
        px_pp = pixels[xPlus + yPlus * width];
        px_p = pixels[x + yPlus * width];
        px_nc = pixels[xMinus + y * width];
        px_pc = pixels[xPlus + y * width];
        // Horizontal derivative: right column minus left column, with the middle row doubled.
        // Dividing by 1020 = 4 · 255 keeps the result in -1..1 when pixel values lie in 0..255.
        float plusMinus = (px_pn + 2 * px_pc + px_pp - (px_nn + 2 * px_nc + px_np)) / 1020f;
        // Vertical derivative: bottom row minus top row, weighted the same way.
        float minusPlus = (px_pp + 2 * px_p + px_np - (px_nn + 2 * px_n + px_pn)) / 1020f;
        return new float[]{plusMinus, minusPlus};
    }

    private void smoothTensors(double sigma) {
        tensorXX = new float[width * height];
        tensorYY = new float[width * height];
        tensorXY = new float[width * height];
        // Gradients are computed once per pixel and indexed [x][y], unlike the row-major tensors.
        // The window loop below reuses them instead of recomputing them for every overlapping
        // window.
        float[][][] gradients = new float[width][height][];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                gradients[x][y] = gradientAt(x, y);
            }
        }
        // The radius is twice sigma, truncated: sigma 1.2 gives radius 2 and a 5×5 kernel. The
        // weights are not normalised.
        int radius = (int) (2 * sigma);
        int size = 1 + 2 * radius;
        float[][] smooth = new float[size][size];
        for (int y = -radius; y <= radius; y++) {
            for (int x = -radius; x <= radius; x++) {
                smooth[x + radius][y + radius] = (float) gaussian(x, y, sigma);
            }
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = x + y * width;
                for (int mY = -radius; mY <= radius; mY++) {
                    for (int mX = -radius; mX <= radius; mX++) {
                        int mxmX = x + mX;
                        int mymY = y + mY;
                        // Offsets outside the image are skipped rather than clamped, so pixels
                        // near the border add up fewer terms.
                        if (mxmX >= 0 && mxmX < width && mymY >= 0 && mymY < height) {
                            double smoothIndex = smooth[mX + radius][mY + radius];
                            tensorXX[index] += smoothIndex * gradients[mxmX][mymY][0] * gradients[mxmX][mymY][0];
                            tensorYY[index] +=
                                    smoothIndex * gradients[mxmX][mymY][1] * gradients[mxmX][mymY][1];
                            tensorXY[index] +=
                                    smoothIndex * gradients[mxmX][mymY][0] * gradients[mxmX][mymY][1];
                        }
                    }
                }
            }
        }
    }

    // Harris response: det(M) - k * trace(M)^2
    private float cornerResponse(int x, int y, float k) {
        int xy = x + y * width;
        float xx = tensorXX[xy];
        float xy1 = tensorXY[xy];
        float xy2 = tensorXY[xy];
        float yy = tensorYY[xy];
        // With xx = yy = 1, xy = 0 and k = 0.06 the result is 1 - 0.06·4 = 0.76. An edge with xx =
        // 1 and yy = 0 gives -0.06.
        return (xx * yy) - (xy1 * xy2) - k * (xx + yy) * (xx + yy);
    }

    private boolean isLocalMax(float[] response, int x, int y) {
        // The two arrays list the eight neighbours clockwise, from (-1,-1) to (-1,0); entries that
        // are not set stay 0.
        int[] xOff = new int[8];
        xOff[0] = -1;
        xOff[2] = +1;
        xOff[3] = +1;
        xOff[4] = +1;
        xOff[6] = -1;
        xOff[7] = -1;
        int[] yOff = new int[8];
        yOff[0] = -1;
        yOff[1] = -1;
        yOff[2] = -1;
        yOff[4] = +1;
        yOff[5] = +1;
        yOff[6] = +1;
        double responseValue = response[x + y * width];
        // A neighbour equal to the centre rejects it, so flat plateaus yield no feature. x and y
        // must be at least one pixel from every edge, and detect's loop bounds ensure this.
        for (int i = 0; i < 8; i++) {
            float neighbor = response[x + xOff[i] + (y + yOff[i]) * width];
            if (neighbor >= responseValue) return false;
        }
        return true;
    }

    private float[] responseMap(double k) {
        float[] map = new float[width * this.height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double r = cornerResponse(x, y, (float) k);
                // Non-positive responses stay 0. Positive ones are compressed as 255 · log256(r +
                // 1), so r = 255 maps to 255 and r = 15 maps to 127.5.
                if (!(r <= 0)) {
                    double v = 255 * Math.log(r + 1) / Math.log(256);
                    map[x + y * width] = (float) v;
                }
            }
        }
        return map;
    }

    public void detect(double sigma, double k, int mD) {
        smoothTensors(sigma);
        float[] response = responseMap(k);
        // The tag is non-null only after renderFeatures has set it; once it is, each call flips
        // Flags4.
        if (FeatureDetector.getTag() != null) {
            Flags4.set(!Flags4.isSet());
        }

        // The threshold applies to the log-scaled value. The one-pixel border is skipped because
        // isLocalMax reads all eight neighbours.
        double threshold = 0.001;
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                float v = response[x + y * width];
                if (v <= threshold) continue;
                if (isLocalMax(response, x, y)) {
                    Feature feature = new Feature(this, x, y, v);
                    features.add(feature);
                }
            }
        }

        System.out.println(features.size() + STRINGS[0]);
        // drop features that have an equal or stronger one within mD pixels
        boolean[] ignore = new boolean[features.size()];
        // The for-each loop gives no index, so i tracks feature0's position in the list to match
        // the ignore array.
        int i = 0;
        for (Feature feature0 : features) {
            for (int j = 0; j < features.size(); j++) {
                if (ignore[j]) continue;
                Feature feature = features.get(j);
                if (feature == feature0) continue;
                // The distance is truncated to an int, so a pair 8.9 pixels apart counts as within
                // mD = 8.
                int dx = (int) Math.sqrt((feature0.x - feature.x) * (feature0.x - feature.x) +
                        (feature0.y - feature.y) * (feature0.y - feature.y));
                if (dx > mD) continue;
                // When two nearby features have equal responses, the earlier one is dropped. While
                // it is checked, the later one is not yet ignored. When the later one is checked,
                // the earlier one is skipped as ignored, so exactly one of them survives.
                if (feature.response < feature0.response) continue;
                ignore[i] = true;
                break;
            }
            i++;
        }
        List<Feature> newFeatures = new ArrayList<>();
        for (int j = 0; j < features.size(); j++) {
            if (!ignore[j]) newFeatures.add(features.get(j));
        }
        this.features = newFeatures;
        System.out.println(this.features.size() + STRINGS[6]);
    }

    public int[] renderFeatures() {
        // The output keeps the row-major layout. Pixels are dimmed to three quarters so the 255
        // markers stand out.
        final int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = x + y * width;
                out[index] = (int) (0.75 * pixels[index]);
            }
        }
        for (Feature feature : features) {
            // Each feature gets a horizontal and a vertical 7-pixel stroke centred on it, clipped
            // at the image edges.
            for (int i = -3; i <= 3; i++) {
                if (feature.x + i >= 0 && feature.x + i < width)
                    out[(feature.x + i) + feature.y * width] = 255;
                if (feature.y + i >= 0 && feature.y + i < height)
                    out[feature.x + (feature.y + i) * width] = 255;
            }
        }
        if (Flags4.isSet()) {
            FeatureDetector.setTag("");
        }
        return out;
    }

    public static void setTag(String tag) {
        FeatureDetector.tag = tag;
    }

    public static String getTag() {
        return tag;
    }

    public static void main(String[] args) {
        // args[0] is required, and the output file goes into the same directory as this path.
        Path path = Paths.get(args[0]);
        System.out.println(STRINGS[4]);
        BufferedImage image = ImageWriter.read(path);
        if (image == null) return;

        int width = image.getWidth();
        int height = image.getHeight();

        int maxDim = 8192;
        // scf is the largest factor that keeps both sides within maxDim. For example, 16384×4096
        // gives min(0.5, 2) = 0.5 and an 8192×2048 image, while images that already fit are left
        // unchanged.
        float scf = Math.min(maxDim / (float) width, maxDim / (float) height);
        if (scf < 1) {
            System.out.println(STRINGS[2]);
            image = ImageWriter.resize(image, (int) (width * scf), (int) (height * scf));
            width = image.getWidth();
            height = image.getHeight();
        }
        System.out.println(STRINGS[3]);

        int[] pixels = new int[width * height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                Color col = new Color(image.getRGB(x, y));
                pixels[x + y * width] = ImageWriter.luminance(col.getRed(), col.getGreen(), col.getBlue());
            }
        }

        System.out.println(STRINGS[1]);
        // Smoothing sigma, Harris constant and minimum feature spacing in pixels, all passed to
        // detect.
        double fS = 1.2, k = 0.06;
        int minD = 8;
        FeatureDetector detector = new FeatureDetector(pixels, width, height);
        detector.detect(fS, k, minD);

        System.out.println(STRINGS[7]);
        int[] out = detector.renderFeatures();

        BufferedImage outl = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int grey = out[x + y * width];
                // The grey value is packed into all three RGB channels, and setRGB converts that
                // to the image's single grey band.
                outl.setRGB(x, y, (grey << 16) | (grey << 8) | grey);
            }
        }
        ImageWriter.write(outl, path.toAbsolutePath().getParent().resolve(STRINGS[5]).toFile());
    }

    /** A corner found by {@link #detect}: its pixel and the strength of the corner response there. */
    static final class Feature {
        final FeatureDetector owner;
        /**
         * detect creates features only at interior pixels, so x lies in 1..width-2 and y in
         * 1..height-2.
         */
        final int x, y;
        final float response;

        Feature(FeatureDetector owner, int x, int y, float response) {
            this.owner = owner;
            this.x = x;
            this.y = y;
            this.response = response;
        }
    }
}
