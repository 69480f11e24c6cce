package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The keyframes of a project's trails by the start a trail's header names: a trail that reads its file takes the list
 * kept for its start and fills it ({@link Trail#readJson}), so trails of the same start share their segments.
 */
public class TrailStore {

    private final Map<Long, List<AnimationKeyframe>> segments = new ConcurrentHashMap<>();

    /** The segments kept for the trail that starts at the start (an empty list kept from now on when there are none). */
    public List<AnimationKeyframe> segmentsAt(long start) {
        // Even a lookup keeps an empty list, so a later reader of the same start gets that same
        // list. Only the map is concurrent: callers filling one list from several threads must
        // coordinate themselves.
        return segments.computeIfAbsent(start, key -> new ArrayList<>());
    }

    /** @see #segmentsAt(long) */
    public List<AnimationKeyframe> segmentsFor(int start) {
        // The int is widened, so the same start in either form gives the same list.
        return segmentsAt(start);
    }
}
