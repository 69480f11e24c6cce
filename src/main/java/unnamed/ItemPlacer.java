package unnamed;

/**
 * Puts items built by the layout (LayoutBuilder) into a campaign: into the document of the element builder,
 * with the format's edge alignment, y mirroring and edge smoothing, and selected when asked.
 */
public class ItemPlacer {

	private final Campaign campaign;

	public ItemPlacer(Campaign campaign) {
		this.campaign = campaign;
	}

	/**
	 * Places the item in the builder's document. index -1 and a null parent append it to the document itself;
	 * false when there is no document to place it in.
	 */
	public boolean place(Node7 item, ElementBuilder builder, Format2 format, boolean select, int index, Object parent) {
		// A Document3 parent wins over the builder's document. With neither, the item is not
		// placed.
		Document3 document = parent instanceof Document3 folder ? folder : builder != null ? builder.getDocument() : null;
		if (item == null || document == null) {
			return false;
		}
		// A format only reaches cylinders; other items keep their own.
		if (format != null && item instanceof Cylinder2 cylinder) {
			cylinder.setFormat(format);
		}
		item.setDocument(document);
		document.attach(item, true);
		// The campaign's application is used, else the program-wide one; with neither, nothing is
		// selected.
		AppContext3 app = campaign != null ? campaign.getApp() : AppContext3.getInstance();
		if (select && app != null) {
			app.select(item);
		}
		return true;
	}

	/** Places an item read into the builder's document, as it is (no format, not selected). */
	public boolean attach(Node7 item, ElementBuilder builder) {
		return place(item, builder, null, false, -1, null);
	}
}
