package unnamed;

import java.util.Observable;
import java.util.Observer;

/**
 * Follows the progress of the level-of-detail runs ({@link JobRunner}): how many nodes are shown
 * (x) and how many points they hold (y). Its observer is told of each change.
 */
@SuppressWarnings("deprecation")
public class ProgressListener extends Observable {

	private volatile int x;
	private volatile int y;

	public ProgressListener(Observer observer) {
		// A null observer is allowed, and then no one is told.
		if (observer != null)
			addObserver(observer);
	}

	/** Records the node count and point count reached so far. */
	public void onProgress(int nodes, int points) {
		// Unchanged counts notify nobody.
		if (nodes == x && points == y)
			return;
		x = nodes;
		y = points;
		setChanged();
		notifyObservers();
	}

	public int getX() { return x; }

	public int getY() { return y; }
}
