package unnamed;

/**
 * The states of the video recorder of the record dialog.
 */
public enum RecordState {
    READY,
    RECORDING,
    PAUSED,
    FINALIZING,
    REINITIALIZING
}
