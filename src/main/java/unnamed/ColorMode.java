package unnamed;

/**
 * The kind of image data a scan holds (its data type): an HD panorama (UHD), a point-of-interest capture (POI) to be
 * converted, a plain panorama (PANO), a view rendered from the point cloud (VIRTUAL), or the colour/intensity of a
 * PTX or E57 scan file. The image request's own colour/gray/depth choice is {@link ColorMode2}.
 */
public enum ColorMode {
    /**
     * Plain constants with no fields; the PTX and E57 modes each stand for colour or intensity.
     */
    UHD, POI, PANO, VIRTUAL, PTXRGBBW, E57RGBBW
}
