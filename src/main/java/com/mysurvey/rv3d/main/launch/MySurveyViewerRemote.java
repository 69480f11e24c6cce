package com.mysurvey.rv3d.main.launch;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * The remote interface a running copy of the program offers on the local RMI registry: later copies link to it
 * and forward their command-line options.
 */
public interface MySurveyViewerRemote extends Remote {
    /** Handles the forwarded options; true when they were taken. */
    boolean call(Map<String, String> args) throws RemoteException;

    /** Links this copy to the one it forwards to. */
    boolean link(MySurveyViewerRemote peer) throws RemoteException;
}
