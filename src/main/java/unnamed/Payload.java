package unnamed;

/** What the object carried by a {@link Hit} is. */
public enum Payload { ITEM, OCTREE_CONTEXT, PANORAMIC, PIXEL_SELECT }
