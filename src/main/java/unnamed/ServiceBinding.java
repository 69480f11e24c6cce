package unnamed;

/** The binding of the application to the service its shared projects go through. */
public interface ServiceBinding {

	/** @return the address of the service */
	String getServiceUrl();
}
