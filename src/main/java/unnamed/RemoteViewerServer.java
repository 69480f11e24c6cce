/*
 * Lets one running copy of the program hand its calls to another over Java RMI on a fixed port.
 * connect() asks the registry on that port for the listed names; if the expected name is there it
 * looks up the remote stub and links to it as peer. Otherwise it creates a registry, exports this
 * object, binds it, and makes itself the peer. call() then forwards to a foreign peer or passes
 * the arguments to the handler given by setHandler. disconnect() unbinds only when this object did
 * the binding.
 */
package unnamed;

import com.mysurvey.rv3d.main.launch.MySurveyViewerRemote;

import java.net.BindException;
import java.rmi.AccessException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;

import javax.swing.JOptionPane;

public class RemoteViewerServer implements MySurveyViewerRemote {

    /**
     * Used both for the registry and for exporting this object, so both sit on one port.
     */
    private static final int port = 63987;
    private static final String bindName;
    /**
     * Null before connect(), this object when it owns the binding, or a remote stub after link().
     */
    private MySurveyViewerRemote peer;
    private AppContext5 handler;

    @Override
    public boolean call(Map<String, String> args) throws RemoteException {
        // Comparing with this stops the object from calling itself forever when it is its own
        // peer.
        if (peer != null && peer != this) {
            return peer.call(args);
        }

        // With neither a foreign peer nor a handler, the call is not handled and false is
        // returned.
        if (handler != null) {
            Log.logger.info(messages[12]);
            return handler.handleRemoteCall(args);
        }

        return false;
    }

    public void setHandler(AppContext5 handlerRef) {
        handler = handlerRef;
    }

    @Override
    public boolean link(MySurveyViewerRemote peerObj) throws RemoteException {
        // Replaces any earlier peer, so later calls go to the new one; always reports success.
        peer = peerObj;
        return true;
    }

    public boolean connect() {
        String mainClass = AppUtils.getMainClass();

        try {
            boolean bound = false;
            // getRegistry only builds a reference without contacting the port, so an absent
            // registry shows up later as a failed list().
            Registry registry = LocateRegistry.getRegistry(messages[1], port);
            System.out.println(messages[0]);

            if (registry != null) {
                String[] boundNames = new String[0];
                System.out.println(messages[2]);

                // A failed list() is swallowed and leaves the array empty, so the code goes on to
                // create its own registry.
                try {
                    boundNames = registry.list();
                } catch (RemoteException e) {
                }

                for (String boundName : boundNames) {
                    if (boundName.equals(messages[6])) {
                        bound = true;

                        // Stops scanning early only when a main class is known; otherwise the loop
                        // runs on, with the same result.
                        if (mainClass != null) {
                            break;
                        }
                    }
                }
            }

            if (bound) {
                MySurveyViewerRemote remoteStub = (MySurveyViewerRemote) registry.lookup(bindName);

                if (remoteStub != null) {
                    System.out.println(messages[3] + remoteStub);
                    this.link(remoteStub);
                }

                // Returns true once the name is listed, even when the lookup gives no stub and
                // nothing gets linked.
                return true;
            }

            // Throws ExportException with a BindException cause when the port is already taken,
            // which is handled below.
            Registry localRegistry = LocateRegistry.createRegistry(port);
            MySurveyViewerRemote stub = (MySurveyViewerRemote) UnicastRemoteObject.exportObject(this, port);
            localRegistry.bind(bindName, stub);
            // Marks this object as the owner, so call() uses the handler and disconnect() unbinds.
            this.peer = this;
        } catch (AccessException e) {
            System.err.println(messages[9]);
            System.err.println(Log.getStackTrace(e));
        } catch (ExportException e) {
            if (e.getCause() instanceof BindException) {
                System.err.println(messages[14] + e.getMessage());

                // Without a handler the dialog has no parent window.
                BaseWindow parentWnd = (handler != null) ? this.handler.getMainWindow() : null;
                JOptionPane.showMessageDialog(parentWnd, messages[4]);
                System.exit(1);

                if (mainClass != null) {
                    return false;
                }
            }

            System.err.println(messages[5] + e.getMessage());
            System.err.println(Log.getStackTrace(e));
        } catch (RemoteException e) {
            System.err.println(messages[11] + e.getMessage());
            System.err.println(Log.getStackTrace(e));
        } catch (NotBoundException e) {
            System.err.println(messages[7]);
            System.err.println(Log.getStackTrace(e));
        } catch (Exception e) {
            System.err.println(messages[10]);
            System.err.println(Log.getStackTrace(e));
        }

        return false;
    }

    public void disconnect() {
        // Only the owner unbinds, so a copy that merely linked to a peer leaves the other's
        // binding alone.
        if (peer == this) {
            try {
                Registry registry = LocateRegistry.getRegistry(messages[8], port);
                registry.unbind(bindName);
            } catch (RemoteException | NotBoundException e) {
                Log.logger.debug(Log.getStackTrace(e));
            }
        }
    }

    private static final String[] messages;

    // decodes the message table from two XOR-encoded blocks of length-prefixed parts
    static {
        // Holds fifteen entries, matching the indices 0 to 14 used above.
        String[] stringTable = new String[15];
        int stringCount = 0;

        String encodedStrings = "";
        int length = encodedStrings.length();
        // Length of the first part; each later length is read from the character just after a
        // part.
        int size = 22;
        int pos = -1;
        int key = 84;
        boolean secondBlock = false;

        while (!encodedStrings.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            String current = encodedStrings.substring(pos, pos + size);
            char[] buffer = current.toCharArray();
            int charIndex = 0;

            do {
                int keyValue;

                // Each character is XORed with key XOR a value chosen by its index mod 7, e.g.
                // index 9 gives 9 % 7 = 2, value 127, mask 84 ^ 127 = 43.
                switch (charIndex % 7) {
                    case 0: {
                        keyValue = 6;
                        break;
                    }

                    case 1: {
                        keyValue = 25;
                        break;
                    }

                    case 2: {
                        keyValue = 127;
                        break;
                    }

                    case 3: {
                        keyValue = 46;
                        break;
                    }

                    case 4: {
                        keyValue = 30;
                        break;
                    }

                    case 5: {
                        keyValue = 43;
                        break;
                    }

                    default: {
                        keyValue = 76;
                        break;
                    }
                }

                buffer[charIndex] = (char) (buffer[charIndex] ^ (key ^ keyValue));
                charIndex++;
            } while (charIndex < buffer.length);

            stringTable[stringCount++] = new String(buffer).intern();
            pos += size;

            // While input remains, the character at pos is the next part's length.
            if (pos < length) {
                size = encodedStrings.charAt(pos);
                continue;
            }

            // After the second block runs out, decoding stops.
            if (secondBlock) {
                break;
            }

            // Switches to the second block, with its own starting length and key.
            encodedStrings = "";
            length = encodedStrings.length();
            size = 18;
            pos = -1;
            key = 24;
            secondBlock = true;
        }

        messages = stringTable;
        bindName = messages[13];
    }
}
