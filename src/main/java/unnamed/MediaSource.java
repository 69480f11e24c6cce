package unnamed;

import java.util.Calendar;

/**
 * The recording a timeline row ({@link BaseNode}, {@link SceneNode4}) is timed against: the span its rows must lie in.
 * The session's playback range ({@link ChoiceSource}) is one.
 */
public interface MediaSource {

    /** @return when the recording starts */
    Calendar getStart();

    /** @return when the recording ends */
    Calendar getEnd();
}
