package unnamed;

/** Hears the picking done with the mouse in a 3D view, and when an item's data is ready to be drawn. */
public interface InputHandler {

	/**
	 * Called as a mouse pick begins; onPickEnd follows when it ends.
	 */
	void onPickStart(UpdateEvent event);

	void onPickEnd(UpdateEvent event);

	void onItemReady(ItemReadyEvent event);
}
