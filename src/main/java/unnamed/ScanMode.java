package unnamed;

/** Which images of a scan are looked for: the scan image, the UHD image, or both. */
public enum ScanMode {
    SCAN_ONLY,
    UHD_ONLY,
    BOTH
}
