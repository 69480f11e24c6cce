package unnamed;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * The single-copy check of the start: connects to the RMI registry on this machine, forwards the command line
 * to a copy of the program that already runs there, or else serves later copies itself
 * (through {@link RemoteViewerServer}).
 */
public class RemoteClient {
    /**
     * Each client owns its own server object.
     */
    private final RemoteViewerServer server = new RemoteViewerServer();

    /**
     * @return true when another copy runs and this one is linked to it; false when this copy now serves
     * @throws RemoteException when the registry cannot be reached
     */
    public boolean connect() throws RemoteException {
        return server.connect();
    }

    /** Forwards the options to the copy this one is linked to (or handles them here when it serves). */
    public boolean call(Map<String, String> options) throws RemoteException {
        return server.call(options);
    }

    /** Stops serving: unbinds this copy from the registry. */
    public void disconnect() {
        server.disconnect();
    }

    /** The context that handles commands forwarded by later copies: the controller of the application. */
    public void setHandler(AppContext3 context) {
        // An App hands its controller; any other context, including null, falls back to the
        // AppContext5 instance.
        server.setHandler(context instanceof App app ? app.getController() : AppContext5.getInstance());
    }
}
