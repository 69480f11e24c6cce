package unnamed;

/** A selectable item that has an HTML page to show in the site view. */
public interface HtmlSource extends EvalContext {

	/** The page, as HTML text. */
	String getHtml();
}
