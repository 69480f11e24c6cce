package unnamed;

/** The result of reading or sharing a document file. */
public enum ModelListener2 { NONE, OK, ERROR, FILEOK, NEEDUPDATE, CANCELED, REMOVED, INPENDING, INREFUSED, INVALIDATED, OUTPENDING, OUTREFUSED, OUTVALIDATED }
