package unnamed;

/** A scene node that is a recorded sequence (an archive) of the session. */
public interface SequenceBase {
}
