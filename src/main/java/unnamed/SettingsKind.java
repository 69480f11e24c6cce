package unnamed;

import resource.PanoramaSize;

/**
 * Which rendering of a located image a request or a loaded image stands for: the original image as it was taken,
 * or one of the sizes made from it ({@link PanoramaSize}, in the same order): the primary one, shown first, and the
 * larger one loaded for zooming in.
 */
public enum SettingsKind {
    /** The original image, at whatever size it was taken. */
    ORIG(0),
    /** The image at the default made size, shown first. */
    PRIMARY(PanoramaSize._2K.getHeight()),
    /** The image at the large made size, loaded when zooming in. */
    Z(PanoramaSize._8K.getHeight());

    private final int height;

    SettingsKind(int height) {
        this.height = height;
    }

    /** The height of the made size in pixels; 0 for the original. */
    public int getHeight() {
        return height;
    }

    /** The kind of an image of that height: the made size it has, else the original. */
    public static SettingsKind fromHeight(int height) {
        // If two made sizes had the same height, the one declared first would win.
        for (SettingsKind kind : values()) {
            // ORIG is skipped because its 0 is no made height; a height matching no made size also
            // gives ORIG.
            if (kind != ORIG && kind.height == height) {
                return kind;
            }
        }
        return ORIG;
    }
}
