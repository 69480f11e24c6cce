package unnamed;

/** How {@link JobRunner} drops shown nodes: the first ones over the point budget, or adaptively by weight and distance. */
public enum RemoveMode { REMOVE_FIRST, REMOVE_ADAPTIVE }
