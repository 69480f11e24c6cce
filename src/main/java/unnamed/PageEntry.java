package unnamed;

/** A page found in a file ({@link FrameWriter#collect}): the key it is filed under and the page. */
public class PageEntry {
    public final String key;
    public final Page page;

    public PageEntry(String key, Page page) {
        this.key = key;
        this.page = page;
    }
}
