package unnamed;

import java.nio.file.Path;

/**
 * Names the tile images ImageTiler cuts out of a large image: each tile of a request lies in the tiles folder (under
 * the sub-folder sign, when one is given) as "&lt;yLabel&gt;_&lt;request&gt;&lt;xLabel&gt;&lt;row&gt;_&lt;column&gt;.jpg".
 */
public final class TileNamer {

    private TileNamer() {
    }

    /** The file of the tile in row and column of the image's tile grid. */
    public static Path tilePath(int row, int col, Path folder, String sign, String xLabel, String yLabel,
            ImageRequest request) {
        // A null or empty sign puts the tile straight into the folder.
        Path parent = sign == null || sign.isEmpty() ? folder : folder.resolve(sign);
        // Missing labels become empty text, but the underscore stays. Row 2, column 3 of request
        // "a" gives "_a2_3" plus the JPG extension.
        return parent.resolve((yLabel == null ? "" : yLabel) + "_" + request.getName() + (xLabel == null ? "" : xLabel)
                + row + "_" + col + ImageFormat.JPG.extension());
    }
}
