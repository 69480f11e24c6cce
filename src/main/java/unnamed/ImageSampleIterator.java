package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatVector3;
import geom.Matrix4;

import annotations.Nullable;

import app.resource.CacheFuture;
import app.resource.CodedImage;
import app.resource.Filter;
import app.resource.PointFormat;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Paths;
import java.util.Iterator;

public final class ImageSampleIterator implements Iterator<PointState> {

    private static final boolean primaryEnabled = true;
    private static final boolean secondaryEnabled = true;
    private static final boolean debugEnabled = false;

    private boolean scanRowFirst = true;
    private final Record output = new SampleRecord();
    private final DoublePoint3 point = new DoublePoint3();
    private final Palette palette;
    private final Matrix4 mask;
    private final Rectangle bounds;
    private final int depth;

    // Source
    @Nullable private CodedImage source;

    // Color/Alpha
    private BufferedImage rgbImage;
    private BufferedImage alphaImage;

    // Height
    private BufferedImage heightImage;
    private final double heightScale;
    private final DoubleVector3 normal = new DoubleVector3();
    private final FloatVector3 scratch = new FloatVector3();

    // Secondary
    private BufferedImage secondaryImage;
    private final double secondaryScale;

    // Position
    private int column = 0;
    private int row = 0;

    private final double colorScale;
    private final double alphaScale;
    private DoubleRange predicate;
    private boolean fillMissing;

    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        int offset = -1;
        int key = 26;
        boolean lastTable = false;
        while (true) {
            offset++;
            if (offset + chunkLength > packedLength) break;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int salt;
                switch (index % 7) {
                    case 0:
                        salt = 16;
                        break;
                    case 1:
                        salt = 55;
                        break;
                    case 2:
                        salt = 88;
                        break;
                    case 3:
                        salt = 109;
                        break;
                    case 4:
                        salt = 17;
                        break;
                    case 5:
                        salt = 28;
                        break;
                    default:
                        salt = 120;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ salt));
            } while (++index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastTable) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\b';
            offset = -1;
            key = 78;
            lastTable = true;
        }
        strings = decoded;
    }

    public ImageSampleIterator(Candidate candidate, Rectangle bounds, Palette palette, int depth, DoubleRange predicate, boolean preferParts, int flags) {
        Filter filter = Filter.of(this);

        TreeNode11 node = candidate.getNode();

        if (node == null) {
            throw new IllegalArgumentException(strings[1] + candidate.getName());
        }

        CacheFuture rgb;
        CacheFuture alpha;

        if (preferParts) {
            source = node.loadSource(ImageRequest.PARTS_SOURCE, filter, true);
            rgb = node.requestPart(node.partKey(ImageRequest.PARTS_COLOR));
            alpha = node.requestPart(node.partKey(ImageRequest.PARTS_ALPHA));
        } else {
            source = node.loadSource(ImageRequest.SOURCE, filter, true);
            rgb = node.request(ImageRequest.COLOR);
            alpha = node.request(ImageRequest.ALPHA);
        }

        // Always load the image for colors and alpha.
        this.rgbImage = rgb.getImage();
        this.alphaImage = alpha.getImage();

        // Load the height image next to the source if present.
        Math2 math = candidate.getMath();
        String heightPath = candidate.getRoot().resolve(math.directory()).resolve(math.fileName()).toString();
        if (heightPath.endsWith(strings[0])) {
            heightPath = heightPath.substring(0, heightPath.length() - strings[3].length());
        }
        String secondaryExtension = ImageFormat.PNG.extension();
        File heightFile = Paths.get(heightPath + strings[4] + secondaryExtension).toFile();

        if (heightFile.exists()) {
            this.heightImage = ImageWriter.read(heightFile);
        }
        if (this.heightImage == null) {
            this.heightScale = 0;
        } else {
            this.heightScale = (double) (heightImage.getWidth() - 1) / (source.getWidth() - 1);
        }

        // Load the secondary image next to the source if present.
        String secondaryPath = candidate.getRoot().resolve(math.directory()).resolve(math.fileName()).toString();
        if (secondaryPath.endsWith(strings[3])) {
            secondaryPath = secondaryPath.substring(0, secondaryPath.length() - strings[3].length());
        }
        String extension = ImageFormat.PNG.extension();
        File secondaryFile = Paths.get(secondaryPath + strings[6] + extension).toFile();

        if (secondaryFile.exists()) {
            this.secondaryImage = ImageWriter.read(secondaryFile);
        }
        if (this.secondaryImage == null) {
            this.secondaryScale = 0;
        } else {
            this.secondaryScale = (double) (secondaryImage.getWidth() - 1) / (source.getWidth() - 1);
        }

        output.setKeys(new long[0]);

        if (this.rgbImage == null) {
            this.colorScale = 0;
        } else {
            this.colorScale = (double) (rgbImage.getWidth() - 1) / (source.getWidth() - 1);
        }

        if (this.alphaImage == null) {
            this.alphaScale = 0;
        } else {
            this.alphaScale = (double) (alphaImage.getWidth() - 1) / (source.getWidth() - 1);
        }

        // Without explicit bounds, cover the whole width and as many rows as are available.
        if (bounds == null) {
            int rows = source.getHeight();
            int max = math.rowCount(rows);

            if (max > rows) {
                Log.LOGGER.warn(strings[5] + candidate.getName() + strings[2]);
                this.bounds = new Rectangle(0, 0, source.getWidth(), rows);
            } else {
                this.bounds = new Rectangle(0, 0, source.getWidth(), max);
            }
        } else {
            this.bounds = bounds;
        }

        if ((flags & ModeFlags.MASKED) == ModeFlags.MASKED) {
            this.mask = candidate.getMatrix();
        } else {
            this.mask = null;
        }
        this.scanRowFirst = (flags & ModeFlags.ROW_FIRST) == ModeFlags.ROW_FIRST;
        this.fillMissing = (flags & ModeFlags.FILL_MISSING) == ModeFlags.FILL_MISSING;

        this.palette = palette;
        this.depth = depth;
        this.predicate = predicate;
    }

    @Override
    public PointState next() {
        int x = bounds.x + column;
        int y = bounds.y + row;

        int v = depth;

        advance();

        double original = source.valueAt(x, y);
        PointFormat pf = source.formatAt(x, y);

        // Points rejected by the predicate or the projection are either blanked or skipped.
        if (!predicate.contains(original) || !source.project(mask, x, y, palette, point)) {
            if (fillMissing) {
                point.set(0.0F, 0.0F, 0.0F);
                v = -1;
                pf = PointFormat.NOPOINT;
            } else {
                return null;
            }
        }

        try {
            int alpha;
            if (alphaImage == null) {
                alpha = 0;
            } else {
                alpha = alphaImage.getRGB((int) Math.round(x * alphaScale), (int) Math.round(y * alphaScale)) & 0xFF;
            }

            int rgb;
            if (rgbImage == null) {
                rgb = alpha << 24 | alpha << 16 | alpha << 8 | alpha;
            } else {
                rgb = rgbImage.getRGB((int) Math.round(x * colorScale), (int) Math.round(y * colorScale));
                rgb = ImageWriter.withChannel(rgb, ColorChannel.ALPHA, alpha);
            }

            output.setNormal(0);

            if (heightImage != null) {
                int encoded = ShapeFactory.sampleNormal(heightImage, mask, (int) Math.round(x * heightScale), (int) Math.round(y * heightScale), normal, SampleMode.INT);
                if (encoded != -1) {
                    output.setNormal(ShapeFactory.encodeNormal(normal.x, normal.y, normal.z, encoded));
                }
            }

            output.setOverlay(0L, 0);

            if (secondaryImage != null) {
                int overlay = ColorSampler.sample(secondaryImage, (int) Math.round(x * secondaryScale), (int) Math.round(y * secondaryScale));
                output.setOverlay(overlay, 0);
            }

            output.set(
                (float) point.x,
                (float) point.y,
                (float) point.z,
                rgb,
                v,
                pf
            );
        } catch (Exception e) {
            Log.LOGGER.error(Log.describe(e));
        }

        if (!hasNext()) {

            // Release the images once the iteration is done.
            source = null;
            rgbImage = null;
            alphaImage = null;
        }

        return output;
    }

    private void advance() {
        if (scanRowFirst) {
            if (++row >= bounds.height) {
                row = 0;
                column++;
            }
        } else {
            if (++column >= bounds.width) {
                column = 0;
                row++;
            }
        }
    }

    public long pixelCount() {
        return (long) bounds.width * bounds.height;
    }

    @Override
    public boolean hasNext() {
        if (row >= bounds.height) {
            return false;
        }

        return column < bounds.width;
    }
}
