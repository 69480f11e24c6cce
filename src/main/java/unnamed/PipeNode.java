package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The bends kept at one straight pipe segment while {@link PipeBend#buildPipeBends} pairs the segments. */
public class PipeNode {

	/**
	 * Filled by PipeBend.buildPipeBends and empty for a new segment.
	 */
	public final List<BendRecord> bends = new ArrayList<>();
}
