package unnamed;

/** How an OpenCL capture or publish step ended. */
public enum Context2 {
    SUCCESS,
    SKIPPED,
    UNKNOWN,
    UNPREPARED,
    ABORT,
    EXCEPTION,
    COMPILE_FAILED,
    CREATE_BUFFERS,
    DL_BUFFERS,
    OCL_KERNEL_ERROR,
    MASK,
    PROJECTION
}
