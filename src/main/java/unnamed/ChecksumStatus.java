package unnamed;

/** Outcome of checking a loaded cache block against its stored checksum. */
public enum ChecksumStatus {
	/** No checksum is kept for the data. */
	NONE,
	/** A checksum is kept but the data has not been checked yet. */
	UNTESTED,
	/** The data matches its checksum. */
	PASSED,
	/** The data does not match its checksum. */
	FAILED
}
