package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import app.resource.CacheFuture;
import app.resource.CodedImage;
import app.resource.Filter;
import app.resource.ImageCodec;
import app.resource.ImageFactory;
import app.resource.ImageLocator;
import app.resource.ImageSource;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

// An image layer of a scan pack: the candidate (pack) it belongs to, its home folder, and whether it is only a placeholder.
// It is the image store of its candidate: its images are cached under the layer's home, named by the candidate's layout.
public class TreeNode11 implements Filter4, TextureOwner
{
    @NotNull
    private final Candidate candidate;
    @Nullable
    private final Path home;
    private final boolean loaded;
    @Nullable
    private ImageLocator locator;
    /** How the layer's textures are shown: its own images, until the fallback is asked for. */
    private final TextureOwner.Settings settings = new TextureOwner.Settings(false);
    private final ParserSettings2 info = new ParserSettings2()
    {
        // Taken once, when the layer is made: every load of the layer is timed from this moment,
        // not from its own start.
        private final long start = System.currentTimeMillis();

        @Override
        public String getName()
        {
            return candidate.getName();
        }

        @Override
        public long getStartTime()
        {
            return start;
        }
    };

    public TreeNode11(@NotNull Candidate candidate, @Nullable Path home, boolean loaded)
    {
        this.candidate = candidate;
        this.home = home;
        this.loaded = loaded;
    }

    @NotNull
    public Candidate getCandidate()
    {
        return candidate;
    }

    @Nullable
    public Path getHome()
    {
        return home;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    // a layer is usable when its home folder is known and exists
    public boolean isValid()
    {
        return home != null && home.toFile().exists();
    }

    /** The cache key of the image of {@code request}: where the candidate's layout places it under the home folder. */
    @NotNull
    public synchronized app.resource.ImageRequest partKey(@NotNull ImageRequest request)
    {
        // The locator is made on first use and then reused; the method is synchronized so two
        // callers can't each make one. Without a home folder, images are placed under the
        // candidate's root.
        if (locator == null)
            locator = new ImageLocator(this, home != null ? home : candidate.getRoot());
        return app.resource.ImageRequest.ofKey(locator, request);
    }

    @Override
    public TextureOwner.Settings getSettings()
    {
        return settings;
    }

    /** The source of the image of {@code key}: where the candidate's layout places it under the home folder. */
    @Override
    public ImageSource<?> find(ImageRequest key)
    {
        return partKey(key).getLocation();
    }

    /** The log of the layer's loads: named after its candidate, timed from the layer's making. */
    @NotNull
    public ParserSettings2 getInfo()
    {
        return info;
    }

    /** Whether the image of {@code request} is there: the candidate serves it, or it lies under the home folder. */
    public boolean hasImage(@NotNull ImageRequest request)
    {
        // An image the candidate serves itself needs no file on disk.
        if (candidate.supports(request, false))
            return true;
        // Same fallback as partKey: with no home folder, the candidate's root is searched.
        final Path stored = (home != null ? home : candidate.getRoot()).resolve(candidate.getLayout().pathOf(request));
        // Each known image type is tried at the stored path; the first regular file found is
        // enough.
        for (final ImageFormat type : ImageFormat.LOC_IMAGE_TYPES)
            if (Files.isRegularFile(type.resolve(stored, false)))
                return true;
        return false;
    }

    /** As {@link #request}. */
    @NotNull
    public CacheFuture getCached(@NotNull ImageRequest request)
    {
        return request(request);
    }

    /** The cached image of the key {@code key} (see {@link #partKey}). */
    @NotNull
    public CacheFuture requestPart(@NotNull app.resource.ImageRequest key)
    {
        return ImageFactory.INSTANCE.get(key);
    }

    /** The cached image of {@code request}. */
    @NotNull
    public CacheFuture request(@NotNull ImageRequest request)
    {
        return requestPart(partKey(request));
    }

    /**
     * The coded (depth) image of {@code request}, held for {@code holder}: loaded now with {@code load}, else only
     * when it is loaded already; null when there is none.
     */
    @Nullable
    public CodedImage loadSource(@NotNull ImageRequest request, @NotNull Filter<? super BufferedImage> holder, boolean load)
    {
        final CacheFuture image = request(request);
        // The holder is registered before any load, whether or not the image is read now.
        image.register(holder);
        return CodedImage.of(load ? image.toBufferedImage() : image.getImage(), ImageCodec.FORMAT);
    }

    /** The description of the layer's pack: its candidate (name, naming of its files). */
    @NotNull
    public Candidate getMeta()
    {
        return candidate;
    }

    /** The index file of the layer's pack: {@code index/locator.idx} under its home; made with {@code create}. */
    @NotNull
    public Path getData(boolean create)
    {
        final FileFormat format = FileFormat.LOCATOR_V1;
        final Path dir = (home != null ? home : candidate.getRoot()).resolve(format.getDirectoryName());
        // The folder is made only on request; otherwise the returned path may lie in a folder that
        // doesn't exist yet.
        if (create)
            Checks.ensureDirectory(dir);
        return dir.resolve(format.getFileName());
    }

    /** As {@link #request}. */
    @NotNull
    public CacheFuture getFuture(@NotNull ImageRequest request)
    {
        return request(request);
    }

    /** The coded (depth) image of {@code request}, loaded now; null when it can't be loaded. */
    @Nullable
    public CodedImage getImage(@NotNull ImageRequest request)
    {
        final BufferedImage image = request(request).toBufferedImage();
        return image == null ? null : CodedImage.of(image, ImageCodec.FORMAT);
    }

    /**
     * Renders the mask map of {@code request} for an image and its depth layer, where the depth layer codes a
     * distance: STENCIL white where there is depth, UV the pixel's position (red x, green y), TANGENT the surface
     * normal from the depth slopes (rgb = xyz), ROUGHNESS how far the depth leaves its neighbours' mean. Pixels with
     * no depth stay black. Null for another request or a missing image; a JPG map has no alpha.
     */
    @Nullable
    public static BufferedImage render(@NotNull ImageRequest request, @Nullable BufferedImage image,
            @Nullable CodedImage depth, @NotNull ImageFormat format)
    {
        // A depth image that isn't ready gives no map, just as a missing colour image does.
        if (image == null || depth == null || !depth.isReady())
            return null;
        // Only the area both images cover is rendered: a 640x480 image with a 320x240 depth layer
        // gives a 320x240 map.
        final int width = Math.min(image.getWidth(), depth.getWidth());
        final int height = Math.min(image.getHeight(), depth.getHeight());
        final BufferedImage out = new BufferedImage(width, height,
                format == ImageFormat.JPG ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
            {
                final double d = depth.getDepth(x, y);
                // Zero depth means no depth: the pixel stays opaque black and no slopes are taken
                // there.
                if (d == 0)
                {
                    out.setRGB(x, y, 0xff000000);
                    continue;
                }
                // Central differences clamped at the edges. At x = 0 the slope is depth(1) -
                // depth(0), a one-sided difference over one pixel instead of two.
                final double dx = depth.getDepth(Math.min(x + 1, width - 1), y) - depth.getDepth(Math.max(x - 1, 0), y);
                final double dy = depth.getDepth(x, Math.min(y + 1, height - 1)) - depth.getDepth(x, Math.max(y - 1, 0));
                final int r, g, b;
                if (request.equals(ImageRequest.STENCIL))
                    r = g = b = 255;
                else if (request.equals(ImageRequest.UV))
                {
                    // Guarded against one-pixel sizes. With width 256, x = 0 gives red 0 and x =
                    // 255 gives red 255 (integer division).
                    r = width > 1 ? 255 * x / (width - 1) : 0;
                    g = height > 1 ? 255 * y / (height - 1) : 0;
                    b = 0;
                }
                else if (request.equals(ImageRequest.TANGENT))
                {
                    // The normal is (-dx, -dy, 2), normalized, with each component mapped from
                    // -1..1 to 0..255. A flat spot (dx = dy = 0) gives length 2 and colour (128,
                    // 128, 255).
                    final double length = Math.sqrt(dx * dx + dy * dy + 4);
                    r = (int) Math.round((-dx / length + 1) * 127.5);
                    g = (int) Math.round((-dy / length + 1) * 127.5);
                    b = (int) Math.round((2 / length + 1) * 127.5);
                }
                else if (request.equals(ImageRequest.ROUGHNESS))
                {
                    // The mean of the four clamped neighbours, and its distance relative to d,
                    // capped at 255. For d = 10 and mean 9: 255 * 0.1 = 25.5, rounded to 26. Here
                    // d is never 0.
                    final double mean = (depth.getDepth(Math.min(x + 1, width - 1), y) + depth.getDepth(Math.max(x - 1, 0), y)
                            + depth.getDepth(x, Math.min(y + 1, height - 1)) + depth.getDepth(x, Math.max(y - 1, 0))) / 4;
                    r = g = b = (int) Math.min(255, Math.round(255 * Math.abs(d - mean) / d));
                }
                else
                    return null;
                // Always opaque; the colour parts are packed as 0xAARRGGBB.
                out.setRGB(x, y, 0xff000000 | r << 16 | g << 8 | b);
            }
        return out;
    }
}
