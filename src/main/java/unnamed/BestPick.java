package unnamed;

import java.util.Comparator;
import java.util.function.Predicate;

/** The best of the candidates offered so far, safe to use from several threads at once. */
public final class BestPick<T> {

	private T best;

	private BestPick() {
	}

	public static <T> BestPick<T> create() {
		return new BestPick<>();
	}

	/**
	 * Keeps the candidate when there is no best yet or it is better (smaller by the order) than the best.
	 *
	 * @return whether the candidate is now the best
	 */
	public synchronized boolean offer(T candidate, Comparator<? super T> order) {
		// Null candidates are refused, so a null from get always means there is no best yet.
		if (candidate == null) return false;
		// On a tie the earlier candidate stays; only a strictly smaller one replaces it.
		if (best == null || order.compare(candidate, best) < 0) {
			best = candidate;
			return true;
		}
		return false;
	}

	/** Whether there is a best and it passes the test. */
	public synchronized boolean anyMatch(Predicate<? super T> test) {
		return best != null && test.test(best);
	}

	/** The best so far, or null. */
	public synchronized T get() {
		return best;
	}
}
