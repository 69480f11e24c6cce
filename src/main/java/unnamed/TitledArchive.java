package unnamed;

/** An archive that shows a title of its own in record tables ({@link RecordTableModel}) instead of its label. */
public interface TitledArchive extends Archive {

    /** @return the title shown for the archive */
    String getTitle();
}
