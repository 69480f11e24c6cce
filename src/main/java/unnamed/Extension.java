package unnamed;

/** An extension of the program that a plug-in adds to the application context. */
public interface Extension {

	String getName();

	/** Adds the extension to the running program. */
	void install(AppContext3 app);
}
