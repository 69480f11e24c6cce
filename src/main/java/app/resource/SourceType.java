package app.resource;

/** Where a resource's bytes come from. */
public enum SourceType {
    FILE,
    RAM,
    ZIP_STREAM,
    IN_JAR_STREAM
}
