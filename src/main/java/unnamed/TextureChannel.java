package unnamed;

/**
 * The texture layers of a preview node: its colour and depth images, and the colour maps that mask it and colour and
 * deepen its patches (the "_Z" layers, each switched on or off by its own flag).
 */
public enum TextureChannel {
	/**
	 * Declaration order fixes ordinal(), so reordering changes ordinals and comparisons.
	 */
	TEXT_COLOR, TEXT_DEPTH, TEXT_MASK_Z, TEXT_PATCH_COLOR_Z, TEXT_PATCH_DEPTH_Z
}
