package unnamed;

// Outcome of exporting a scan pack.
public enum ExportResult
{
    /**
     * SUCCESS is the only outcome here that is not an error.
     */
    SUCCESS,
    ERROR_INVALID_SOURCE,
    ERROR_CREATE_OUT_DIR,
    ERROR_PACK_UNAVAILABLE,
    ERROR_DATA_CREATION_FAILED,
    ERROR_WRITING_TO_FILE_FAILED,
    ERROR_AT_LEAST_ONE_MASK
}
