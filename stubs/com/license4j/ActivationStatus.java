// Stand-in for the license4j licence library (com.license4j), which no registry serves.
// Only the members the project calls. The stand-in refuses every key and reaches no activation server.
package com.license4j;

/** State of the online activation of a licence. */
public enum ActivationStatus {
    ACTIVATION_COMPLETED,
    ACTIVATION_NOT_REQUIRED,
    ACTIVATION_REQUIRED,
    ACTIVATION_NOT_FOUND_ON_SERVER,
    ACTIVATION_SERVER_CONNECTION_ERROR,
    DEACTIVATION_COMPLETED
}
