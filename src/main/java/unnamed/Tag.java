package unnamed;

/**
 * The size the image of a request is stored at: the original size, or scaled to a width (a panorama, so the height
 * is half the width): the preview as ImageTiler writes it at most, a tile as it cuts them.
 */
public enum Tag {
    ORIG(0),
    PREVIEW(1024),
    TILE(4096);

    private final int width;

    Tag(int width) {
        this.width = width;
    }

    /** The width of the stored image (0 for the original size). */
    public int getWidth() {
        return width;
    }

    public int getResizeWidth() {
        return width;
    }

    public int getResizeHeight() {
        // A panorama is twice as wide as high: PREVIEW is 1024 x 512 and TILE 4096 x 2048. ORIG
        // gives 0 for both.
        return width / 2;
    }
}
