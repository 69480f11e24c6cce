package unnamed;

import java.util.function.Predicate;

/** Lets through the nodes that the level-of-detail run's view shows. */
public class NodeFilter implements Predicate<EntityFilter> {

	private final JobRunner runner;

	public NodeFilter(JobRunner runner) {
		this.runner = runner;
	}

	@Override
	public boolean test(EntityFilter entity) {
		// Anything not a Node7 is rejected; the camera is read on every test, so the current view
		// counts.
		return entity instanceof Node7 node && node.isVisibleIn(runner.host.getCamera());
	}
}
