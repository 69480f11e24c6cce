package unnamed;

/** A view of a site (the site's map window): screenshots of it are named after the site. */
public interface Site {

	/**
	 * The site the view shows; screenshots of the view take its name.
	 */
	ViewedSite getViewedSite();
}
