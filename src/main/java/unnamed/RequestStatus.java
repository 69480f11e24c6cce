package unnamed;

/** The answer to a submit request. */
public enum RequestStatus { SUCCESS, FAILURE }
