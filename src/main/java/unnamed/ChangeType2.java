package unnamed;

/** What changed in the session's selection ({@link ChangeEvent4}). */
public enum ChangeType2 { SELECTION_CHANGED, MULTI_SELECTION, MULTI_SELECTION_LIGHT, HOVER_CHANGED, VIEW_CHANGED, UNDEFINED }
