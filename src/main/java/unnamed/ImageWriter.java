package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.Kernel;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.jogamp.java3d.ImageComponent;
import org.jogamp.java3d.ImageComponent2D;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.Texture2D;

/**
 * Reads, writes and converts images: files in the program's formats ({@link ImageFormat}), sizes read from
 * headers only, scaling, cropping, flipping, grey and contrast conversions, packed ARGB channel helpers, and
 * textures for the 3D view. Also loads the OpenCV native library that the image tools use.
 */
public final class ImageWriter {
    /**
     * Set only inside the synchronized loadNativeLibrary. Once it is true it stays true, and later
     * calls return at once.
     */
    private static volatile boolean openCvLoaded;

    private ImageWriter() {
    }

    // ------------------------------------------------------------------ OpenCV

    /** Loads the OpenCV native library once; false when it cannot be loaded here. */
    public static synchronized boolean loadNativeLibrary() {
        if (!openCvLoaded) {
            try {
                // A failed load leaves the flag false, so every later call tries again and logs
                // again.
                nu.pattern.OpenCV.loadLocally();
                openCvLoaded = true;
            } catch (Throwable t) {
                Log.logger.error("OpenCV cannot be loaded: " + t);
            }
        }
        return openCvLoaded;
    }

    public static void init() {
        loadNativeLibrary();
    }

    /**
     * Asking also attempts the load, and retries it after an earlier failure.
     */
    public static boolean isOpenCvAvailable() {
        return loadNativeLibrary();
    }

    // ------------------------------------------------------------------ reading

    public static BufferedImage read(File file) {
        try {
            // ImageIO.read answers null rather than throwing when no reader knows the format, so a
            // null result is possible here.
            return ImageIO.read(file);
        } catch (IOException e) {
            throw new UncheckedIOException("image cannot be read: " + file, e);
        }
    }

    public static BufferedImage read(Path path) {
        return read(path.toFile());
    }

    public static BufferedImage read(URL url) {
        try {
            return ImageIO.read(url);
        } catch (IOException e) {
            throw new UncheckedIOException("image cannot be read: " + url, e);
        }
    }

    /** Decodes an image of that format (size bytes, from location, for messages) from a stream. */
    public static BufferedImage read(InputStream in, ImageFormat format, long size, Object location) {
        try {
            BufferedImage image = ImageIO.read(in);
            // Null from ImageIO means no registered reader recognised the stream; it becomes an
            // IOException so callers see a single failure path.
            if (image == null) {
                throw new IOException("no " + format + " image (" + size + " bytes)");
            }
            return image;
        } catch (IOException e) {
            throw new UncheckedIOException("image cannot be read: " + location, e);
        }
    }

    /** The image of a file, or null when it cannot be read. */
    public static BufferedImage readImage(Path path) {
        return readImage(path.toFile());
    }

    public static BufferedImage readImage(String path) {
        return readImage(new File(path));
    }

    public static BufferedImage readImage(File file) {
        try {
            // A missing path or a directory gives null without a log entry; only read errors are
            // logged.
            return file.isFile() ? ImageIO.read(file) : null;
        } catch (IOException e) {
            Log.logger.error("image cannot be read: " + file + ": " + e.getMessage());
            return null;
        }
    }

    public static BufferedImage readImage(URL url) {
        try {
            return ImageIO.read(url);
        } catch (IOException e) {
            Log.logger.error("image cannot be read: " + url + ": " + e.getMessage());
            return null;
        }
    }

    /** A resource of the program's class path. */
    public static URL resource(String name) {
        // Class.getResource resolves a name without a leading slash relative to this class's
        // package; adding the slash makes every name absolute from the class path root.
        return ImageWriter.class.getResource(name.startsWith("/") ? name : "/" + name);
    }

    public static BufferedImage load(URL url) {
        // A null URL, as resource gives for a name it cannot find, yields null instead of an
        // exception.
        return url == null ? null : readImage(url);
    }

    /** The size of an image read from its header only; null when it cannot be read. */
    public static Dimension readSize(InputStream in, ImageFormat format) {
        // createImageInputStream may give null when no stream provider fits; sizeOf answers null
        // for it.
        try (ImageInputStream iis = ImageIO.createImageInputStream(in)) {
            return sizeOf(iis);
        } catch (IOException e) {
            Log.logger.error("image size cannot be read (" + format + "): " + e.getMessage());
            return null;
        }
    }

    public static Dimension readSize(File file) {
        try (ImageInputStream iis = ImageIO.createImageInputStream(file)) {
            return sizeOf(iis);
        } catch (IOException e) {
            Log.logger.error("image size cannot be read: " + file + ": " + e.getMessage());
            return null;
        }
    }

    public static Dimension readImageSize(File file) {
        return readSize(file);
    }

    public static Dimension readDimensions(File file) {
        return readSize(file);
    }

    private static Dimension sizeOf(ImageInputStream iis) throws IOException {
        if (iis == null) {
            return null;
        }
        Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
        if (!readers.hasNext()) {
            return null;
        }
        ImageReader reader = readers.next();
        try {
            // Forward-only input with metadata ignored: the size comes from the header, without
            // decoding the pixels.
            reader.setInput(iis, true, true);
            // Image index 0, so a file holding several images reports the size of its first one.
            return new Dimension(reader.getWidth(0), reader.getHeight(0));
        } finally {
            // Disposed in finally, so the reader's resources are released even when the header
            // cannot be read.
            reader.dispose();
        }
    }

    // ------------------------------------------------------------------ writing

    /** Writes image to file in format (by the file's extension when UNKNOWN); false when it fails. */
    public static boolean write(BufferedImage image, File file, ImageFormat format) {
        // Format order: the given one, else the one named by the file's extension, else PNG.
        // Example: UNKNOWN with "a.jpg" writes JPEG.
        ImageFormat f = format == null || format == ImageFormat.UNKNOWN ? ImageFormat.fromFile(file) : format;
        if (f == ImageFormat.UNKNOWN) {
            f = ImageFormat.PNG;
        }
        try {
            // getAbsoluteFile gives even a bare file name a parent (the working directory), so the
            // directory check works.
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) {
                Files.createDirectories(dir.toPath());
            }
            // JPEG cannot keep alpha; prepareForJpg first puts such images on white.
            BufferedImage out = f == ImageFormat.JPG ? prepareForJpg(image) : image;
            // Also false, without a log entry, when no writer exists for the format name.
            return ImageIO.write(out, f.getFormatName(), file);
        } catch (IOException e) {
            Log.logger.error("image cannot be written: " + file + ": " + e.getMessage());
            return false;
        }
    }

    public static boolean write(BufferedImage image, Path path, ImageFormat format) {
        return write(image, path.toFile(), format);
    }

    public static boolean write(BufferedImage image, String file, ImageFormat format) {
        return write(image, new File(file), format);
    }

    public static boolean write(BufferedImage image, File file) {
        return write(image, file, ImageFormat.UNKNOWN);
    }

    public static boolean write(BufferedImage image, Path path) {
        return write(image, path.toFile(), ImageFormat.UNKNOWN);
    }

    public static boolean save(BufferedImage image, Path path, ImageFormat format) {
        return write(image, path.toFile(), format);
    }

    /**
     * Writes ids (one per pixel, row by row, every stride-th) as a width x height PNG whose RGB is the id, into
     * dir under name; when append is set an existing file is kept.
     */
    public static boolean writeIds(int[] ids, int stride, int width, int height, Path dir, String name, boolean append) {
        File file = dir.resolve(name + ImageFormat.PNG.extension()).toFile();
        // With append set, an existing file is kept untouched and the call reports success without
        // writing.
        if (append && file.exists()) {
            return true;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // A stride below 1 is taken as 1, so the loop always advances.
        int step = Math.max(1, stride);
        // Stops at whichever runs out first, pixels or ids. Example: stride 3 with 10 ids fills
        // pixels 0..3 from ids 0, 3, 6 and 9; the remaining pixels stay black.
        for (int i = 0, p = 0; p < width * height && i < ids.length; i += step, p++) {
            // Only the low 24 bits fit into RGB, so higher bits are lost. Example: id 0x1000001 is
            // stored as 0x000001.
            image.setRGB(p % width, p / width, ids[i] & 0xFFFFFF);
        }
        return write(image, file, ImageFormat.PNG);
    }

    // ------------------------------------------------------------------ geometry

    public static BufferedImage resize(BufferedImage image, int width, int height) {
        int type = image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType();
        // A side below 1 becomes 1, since a BufferedImage needs at least one pixel per side.
        BufferedImage out = new BufferedImage(Math.max(1, width), Math.max(1, height), type);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, out.getWidth(), out.getHeight(), null);
        g.dispose();
        return out;
    }

    /** The image scaled to width x height, then blurred with a box of the given radius (none for radius 0). */
    public static BufferedImage resizeBlurred(BufferedImage image, int width, int height, int radius) {
        BufferedImage resized = resize(image, width, height);
        if (radius <= 0) {
            return resized;
        }
        // Copies into TYPE_INT_ARGB so ConvolveOp always gets the same packed type, whatever the
        // input type was.
        BufferedImage source = new BufferedImage(resized.getWidth(), resized.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = source.createGraphics();
        g.drawImage(resized, 0, 0, null);
        g.dispose();
        // A box kernel of side 2r+1 whose equal weights sum to 1, so overall brightness is kept.
        // Example: radius 1 gives a 3x3 kernel with each weight 1/9.
        int size = 2 * radius + 1;
        float[] weights = new float[size * size];
        Arrays.fill(weights, 1f / weights.length);
        // EDGE_NO_OP copies a border radius pixels wide from the source unblurred.
        return new ConvolveOp(new Kernel(size, size, weights), ConvolveOp.EDGE_NO_OP, null).filter(source, null);
    }

    /** The largest size of that aspect ratio that fits into bounds. */
    public static Dimension scaleToFit(int width, int height, Dimension bounds) {
        // A degenerate source size gives 0x0 instead of dividing by zero.
        if (width <= 0 || height <= 0) {
            return new Dimension(0, 0);
        }
        // The smaller of the two ratios makes both sides fit. Example: 400x200 into 100x100 gives
        // s = 0.25 and 100x50.
        double s = Math.min(bounds.getWidth() / width, bounds.getHeight() / height);
        return new Dimension((int) Math.round(width * s), (int) Math.round(height * s));
    }

    /** The image scaled so that its longer side is at most maxSize (the image itself when it is smaller). */
    public static BufferedImage scaleDown(BufferedImage image, int maxSize) {
        if (image == null) {
            return null;
        }
        int longer = Math.max(image.getWidth(), image.getHeight());
        // Gives back the same instance, not a copy, when no scaling is needed.
        if (longer <= maxSize) {
            return image;
        }
        // Example: 2000x1000 with maxSize 512 gives s = 0.256 and 512x256.
        double s = (double) maxSize / longer;
        return resize(image, (int) Math.round(image.getWidth() * s), (int) Math.round(image.getHeight() * s));
    }

    /** A small copy for preview panels (at most 512 pixels wide or high). */
    public static BufferedImage toPreview(BufferedImage image) {
        return scaleDown(image, 512);
    }

    public static BufferedImage copyImage(BufferedImage image) {
        BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(),
                image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType());
        Graphics2D g = out.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return out;
    }

    /** A copy of a region; null when the region does not lie in the image. */
    public static BufferedImage copyRegion(BufferedImage image, int x, int y, int w, int h) {
        if (image == null || x < 0 || y < 0 || w <= 0 || h <= 0 || x + w > image.getWidth() || y + h > image.getHeight()) {
            return null;
        }
        // getSubimage shares the source's raster; copyImage makes the result independent of it.
        return copyImage(image.getSubimage(x, y, w, h));
    }

    /** A copy of a region, clipped to the image. */
    public static BufferedImage crop(BufferedImage image, int x, int y, int w, int h) {
        int x0 = Math.max(0, x);
        int y0 = Math.max(0, y);
        int x1 = Math.min(image.getWidth(), x + w);
        int y1 = Math.min(image.getHeight(), y + h);
        // Example: x = -10 and w = 50 on a 30-pixel-wide image give x0 = 0 and x1 = 30, so the
        // copy is 30 wide.
        return copyImage(image.getSubimage(x0, y0, Math.max(1, x1 - x0), Math.max(1, y1 - y0)));
    }

    /** The image mirrored left to right. */
    public static BufferedImage flip(BufferedImage image) {
        int w = image.getWidth();
        // The copy only provides a target of the right size and type; every pixel is then
        // overwritten from the mirrored position.
        BufferedImage out = copyImage(image);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < w; x++) {
                out.setRGB(w - 1 - x, y, image.getRGB(x, y));
            }
        }
        return out;
    }

    /** The raw pixel array of the image's raster (int[] or byte[]). */
    public static Object getPixels(BufferedImage image) {
        // For int and byte buffers the array returned is the raster's own data, so writing to it
        // changes the image.
        var buffer = image.getRaster().getDataBuffer();
        if (buffer instanceof DataBufferInt ints) {
            return ints.getData();
        }
        if (buffer instanceof DataBufferByte bytes) {
            return bytes.getData();
        }
        // Fallback: getRGB returns a new array of ARGB values, and changes to that array do not
        // reach the image.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    // ------------------------------------------------------------------ colours

    public static int getChannel(int argb, ColorChannel channel) {
        return channel.get(argb);
    }

    public static int withChannel(int argb, ColorChannel channel, int value) {
        return channel.set(argb, value);
    }

    /** argb with its red, green and blue replaced (alpha kept). */
    public static int packColor(int argb, int red, int green, int blue) {
        int c = ColorChannel.RED.set(argb, red);
        c = ColorChannel.GREEN.set(c, green);
        return ColorChannel.BLUE.set(c, blue);
    }

    public static int packColorBytes(int r, int g, int b, int a) {
        // Parameters come in r, g, b, a order although the packing is ARGB; alpha is placed first
        // on 0, then the colour channels.
        return packColor(ColorChannel.ALPHA.set(0, a), r, g, b);
    }

    public static int alphaOf(int argb) {
        return ColorChannel.ALPHA.get(argb);
    }

    public static int computeAlpha(Color color) {
        return color.getAlpha();
    }

    /** Luminance 0..255 of a colour (Rec. 601 weights). */
    public static int luminance(int r, int g, int b) {
        // Example: pure red (255, 0, 0) gives round(76.245) = 76.
        return (int) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
    }

    public static int luminance(int rgb) {
        // The alpha bits 24..31 are ignored.
        return luminance((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }

    public static int toGray(int r, int g, int b) {
        return luminance(r, g, b);
    }

    public static int getIntensity(int rgb) {
        return luminance(rgb);
    }

    public static int getIntensity(Color color) {
        return luminance(color.getRed(), color.getGreen(), color.getBlue());
    }

    /** The 3-3-2 bit palette index of a colour. */
    public static int toIndexed(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // Red keeps its top 3 bits in bits 7..5, green its top 3 in bits 4..2, and blue its top 2
        // in bits 1..0. Example: 0xFF8040 gives 0xE0 | 0x10 | 0x01 = 0xF1.
        return (r & 0xE0) | ((g & 0xE0) >> 3) | ((b & 0xC0) >> 6);
    }

    /** A colour for value 0..1 from blue (0) over green to red (1). */
    public static Color toColor(float value) {
        // NaN counts as 0; all values are clamped to 0..1.
        float v = Math.max(0f, Math.min(1f, Float.isNaN(value) ? 0f : value));
        // Hue runs from 2/3 (blue) at 0 down to 0 (red) at 1; 0.5 gives hue 1/3, which is green.
        return Color.getHSBColor((1f - v) * 2f / 3f, 1f, 1f);
    }

    /** The image without alpha (on white), as JPEG needs it. */
    public static BufferedImage prepareForJpg(BufferedImage image) {
        if (!image.getColorModel().hasAlpha()) {
            return image;
        }
        BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        // Filled white first, so transparent pixels come out white rather than black.
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, out.getWidth(), out.getHeight());
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return out;
    }

    /** A grey copy (its alpha kept when asked). */
    public static BufferedImage toGrayscale(BufferedImage image, boolean keepAlpha) {
        BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(),
                keepAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = image.getRGB(x, y);
                int l = luminance(argb);
                // Fully opaque when alpha is not kept.
                int a = keepAlpha ? alphaOf(argb) : 0xFF;
                out.setRGB(x, y, (a << 24) | (l << 16) | (l << 8) | l);
            }
        }
        return out;
    }

    /** A copy of the image of that type, its grey levels stretched to the full range when asked. */
    public static BufferedImage convert(BufferedImage image, boolean stretch, int type) {
        BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(),
                type == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : type);
        Graphics2D g = out.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        if (stretch) {
            // Starting at the opposite ends lets the first pixel set both bounds.
            int min = 255;
            int max = 0;
            for (int y = 0; y < out.getHeight(); y++) {
                for (int x = 0; x < out.getWidth(); x++) {
                    int l = luminance(out.getRGB(x, y));
                    min = Math.min(min, l);
                    max = Math.max(max, l);
                }
            }
            // A flat image (min equal to max) stays as drawn, since applyRange ignores an empty
            // range.
            applyRange(out, new int[] {min, max});
        }
        return out;
    }

    /** Stretches the grey levels between range[0] and range[1] of the image (in place) to 0..255. */
    public static void applyRange(BufferedImage image, int[] range) {
        // An empty or reversed range changes nothing; this check also keeps the division below
        // from hitting zero.
        if (range == null || range.length < 2 || range[1] <= range[0]) {
            return;
        }
        // Example: range 50..100 gives scale 5.1, so level 75 becomes round(127.5) = 128; levels
        // below 50 go to 0 and levels above 100 to 255.
        double scale = 255.0 / (range[1] - range[0]);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = image.getRGB(x, y);
                // Red, green and blue are stretched separately, and alpha is kept.
                int r = stretch((argb >> 16) & 0xFF, range[0], scale);
                int g = stretch((argb >> 8) & 0xFF, range[0], scale);
                int b = stretch(argb & 0xFF, range[0], scale);
                image.setRGB(x, y, (argb & 0xFF000000) | (r << 16) | (g << 8) | b);
            }
        }
    }

    private static int stretch(int v, int low, double scale) {
        return (int) Math.max(0, Math.min(255, Math.round((v - low) * scale)));
    }

    /** A texture image: downscaled by factor (at least 1), grey when asked. */
    public static BufferedImage prepareImage(BufferedImage image, int factor, boolean gray) {
        int f = Math.max(1, factor);
        // Integer division. Example: 1001x500 with factor 4 gives 250x125; resize raises a zero
        // side to 1.
        BufferedImage scaled = f == 1 ? copyImage(image) : resize(image, image.getWidth() / f, image.getHeight() / f);
        return gray ? toGrayscale(scaled, true) : scaled;
    }

    /** Logs and answers false when image is missing or empty. */
    public static boolean checkImage(BufferedImage image, String label) {
        if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
            Log.logger.error("no image: " + label);
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------ 3D

    public static ImageComponent2D toImageComponent(BufferedImage image) {
        return new ImageComponent2D(ImageComponent.FORMAT_RGBA, image);
    }

    /** A texture of the image for the 3D view. */
    public static Texture toTexture(BufferedImage image) {
        // A single base level without mipmaps, so both filters use BASE_LEVEL_LINEAR.
        Texture2D texture = new Texture2D(Texture.BASE_LEVEL, Texture.RGBA, image.getWidth(), image.getHeight());
        texture.setImage(0, toImageComponent(image));
        texture.setMagFilter(Texture.BASE_LEVEL_LINEAR);
        texture.setMinFilter(Texture.BASE_LEVEL_LINEAR);
        return texture;
    }

    public static Texture createTexture(BufferedImage image) {
        return toTexture(image);
    }
}
