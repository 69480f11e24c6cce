package unnamed;

/**
 * The store of the preview images (textures) of the views. The render settings keep two pairs of its bounds, each
 * indexed by a boolean (false: the lower bound, true: the upper bound): the preview sizes in pixels (saved in the
 * render settings file) and the texture cache sizes in megabytes (the user preferences; the upper one capped by the
 * memory of this machine).
 */
public class PreviewStore {
    private static final int MEGABYTE = 1024 * 1024;

    /** The colour map of a texture layer that has none of its own: the empty texture. */
    public static final Holder<TextureCache> defaultHolder = Holder.of(TextureCache.EMPTY);

    private static int minSize = 1;
    private static int maxSize = SizeRange.MAX;
    private static int minCacheSize = 1;
    private static int maxCacheSize = defaultMaxCacheSize();

    /** @return a quarter of the memory this program may use, in megabytes, within 1 .. {@link SizeRange#MAX} */
    private static int defaultMaxCacheSize() {
        long quarter = Runtime.getRuntime().maxMemory() / 4 / MEGABYTE;
        return (int) Math.max(1, Math.min(SizeRange.MAX, quarter));
    }

    /** @return the upper (true) or lower (false) preview size in pixels */
    public static int getSize(boolean upper) {
        return upper ? maxSize : minSize;
    }

    /** Sets the upper (true) or lower (false) preview size in pixels, kept within 1 .. {@link SizeRange#MAX}. */
    public static void setSize(boolean upper, int size) {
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
        int bounded = Math.max(1, Math.min(SizeRange.MAX, megabytes));
        if (upper) {
            maxCacheSize = bounded;
        } else {
            minCacheSize = bounded;
        }
    }
}
