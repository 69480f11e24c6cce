package unnamed;

/**
 * The Java object that {@link WebPanel} hands to its page (as a JavaScript member of the page's window). No
 * page calls into this object, so it offers no methods yet.
 */
public class PageUploader {
}
