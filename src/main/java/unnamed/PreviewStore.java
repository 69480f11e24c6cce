package unnamed;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import org.jogamp.java3d.Texture;

import annotations.NotNull;
import annotations.Nullable;
import app.resource.CacheFuture;
import app.resource.ImageFactory;
import app.resource.TextureKey;
import app.resource.TextureValue;

/**
 * The store of the preview images (textures) of the views. The render settings keep two pairs of its bounds, each
 * indexed by a boolean (false: the lower bound, true: the upper bound): the preview sizes in pixels (saved in the
 * render settings file) and the texture cache sizes in megabytes (the user preferences; the upper one capped by the
 * memory of this machine).
 * <p>
 * An instance is the preview host of one view: it loads the images of the located image the view shows, holds them,
 * and repaints the view when one is ready. Its settings flag tells whether the low-resolution image is shown.
 */
public class PreviewStore {
    /**
     * Bytes per megabyte, used to turn the heap limit into megabytes.
     */
    private static final int MEGABYTE = 1024 * 1024;

    /** Where the hosts make their textures. */
    public static final ImageFactory FACTORY = ImageFactory.INSTANCE;

    /** The colour map of a texture layer that has none of its own: the empty texture. */
    public static final Holder<TextureCache> defaultHolder = Holder.of(TextureCache.EMPTY);

    /** The texture a node shows in debug mode: the error image. */
    public static final TextureValue DEBUG_TEXTURE = ImageFactory.INSTANCE.getTexture(
            TextureKey.of(app.resource.ImageRequest.ofImage(DefaultImage.ERROR.image)));

    /**
     * The bounds are static, so all hosts share them and a change applies to every view.
     */
    private static int minSize = 1;
    private static int maxSize = SizeRange.MAX;
    private static int minCacheSize = 1;
    private static int maxCacheSize = defaultMaxCacheSize();

    private final String name;
    @Nullable
    private final Collection<PreviewStore> owner;
    private final BooleanHolder settings = new BooleanHolder();
    /** The located image shown, whose view is repainted when an image is ready. */
    @Nullable
    private volatile LocatedHolder shown;

    /** A host named {@code name}, one of the hosts {@code owner} holds (none: it belongs to no group). */
    public PreviewStore(String name, @Nullable Collection<PreviewStore> owner) {
        this.name = name;
        this.owner = owner;
        // The host joins its group here. A null group leaves it in none.
        if (owner != null) {
            owner.add(this);
        }
    }

    public String getName() {
        return name;
    }

    /** The hosts this one is held with, which it leaves once it loads its own images; null when none. */
    @Nullable
    public Collection<PreviewStore> getOwner() {
        return owner;
    }

    /** The host's settings: the flag is set while the low-resolution image is shown. */
    public BooleanHolder getSettings() {
        return settings;
    }

    /** The texture of {@code image}, once it is loaded (in the background). */
    public CompletableFuture<Texture> fetch(@NotNull CacheFuture image) {
        return FACTORY.getTexture(image).whenLoaded();
    }

    /**
     * Shows the image {@code key} of {@code layer} for {@code holder}: loads it, held by this host, starts the fade
     * that covers the change and repaints the view.
     *
     * @return the image, null when it can't be loaded
     */
    @Nullable
    public CacheFuture load(@NotNull LocatedHolder holder, @NotNull ImageRequest key, @Nullable FadeFuture fade,
            @NotNull TreeNode11 layer) {
        // Recorded first so that refresh() below repaints this holder's view.
        shown = holder;
        // Attached to this host before it is loaded.
        final CacheFuture image = layer.getFuture(key).attach(this);
        // The image is returned only when loading yields a value. The fade and repaint happen
        // either way.
        final boolean loaded = image.getOrLoad() != null;
        if (fade != null) {
            fade.start();
        }
        refresh();
        return loaded ? image : null;
    }

    /** Whether the host still takes {@code image}: it has not been released. */
    public boolean accepts(@NotNull CacheFuture image) {
        return image.isValid();
    }

    /** Repaints the view of the located image shown. */
    public void refresh() {
        // Read once into a local because the volatile field may change between the check and the
        // repaint.
        final LocatedHolder holder = shown;
        if (holder != null) {
            holder.parent().repaint();
        }
    }

    /** @return a quarter of the memory this program may use, in megabytes, within 1 .. {@link SizeRange#MAX} */
    private static int defaultMaxCacheSize() {
        // A heap limit of 8192 MB gives 2048.
        long quarter = Runtime.getRuntime().maxMemory() / 4 / MEGABYTE;
        // Capped before the int cast, so an unlimited heap (Long.MAX_VALUE) cannot overflow. At
        // least 1, so a tiny heap still gets a cache.
        return (int) Math.max(1, Math.min(SizeRange.MAX, quarter));
    }

    /** @return the upper (true) or lower (false) preview size in pixels */
    public static int getSize(boolean upper) {
        return upper ? maxSize : minSize;
    }

    /** Sets the upper (true) or lower (false) preview size in pixels, kept within 1 .. {@link SizeRange#MAX}. */
    public static void setSize(boolean upper, int size) {
        // Out-of-range sizes are clamped, not rejected: 0 becomes 1, and anything above
        // SizeRange.MAX becomes SizeRange.MAX.
        int bounded = Math.max(1, Math.min(SizeRange.MAX, size));
        if (upper) {
            maxSize = bounded;
        } else {
            minSize = bounded;
        }
    }

    /** @return the upper (true) or lower (false) texture cache size in megabytes */
    public static int getCacheSize(boolean upper) {
        return upper ? maxCacheSize : minCacheSize;
    }

    /** Sets the upper (true) or lower (false) texture cache size in megabytes, kept within 1 .. {@link SizeRange#MAX}. */
    public static void setCacheSize(boolean upper, int megabytes) {
        // Clamped like the preview sizes; the upper bound is not checked against the lower one.
        int bounded = Math.max(1, Math.min(SizeRange.MAX, megabytes));
        if (upper) {
            maxCacheSize = bounded;
        } else {
            minCacheSize = bounded;
        }
    }
}
