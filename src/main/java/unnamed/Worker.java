package unnamed;

import java.util.concurrent.CountDownLatch;

/**
 * One of the {@link Crawler}'s pool threads: while the crawl runs it takes the blocks the crawler buffered, hands
 * each to the index writer's queue and counts it as a finished task; it counts the crawler's latch down when the
 * crawl is complete or has failed. Its totals are logged by the crawler at the end.
 */
class Worker implements Runnable {

	final Crawler crawler;
	private final CountDownLatch latch;

	/** Bytes of the blocks handed on. */
	long retrieved;
	/** Bytes of the blocks handed on that belong to a node of the tree. */
	long fetched;
	/** Bytes of the blocks handed on that belong to no node yet. */
	long intermediate;
	/** Blocks handed on with, and without, their node. */
	int cached;
	int uncached;

	Worker(Crawler crawler, CountDownLatch latch) {
		this.crawler = crawler;
		this.latch = latch;
	}

	@Override
	public void run() {
		try {
			// Both counts are re-read on every pass. The loop ends on failure or once completed
			// reaches total.
			while (!crawler.hasFailed() && crawler.completed.get() < crawler.total.get()) {
				CacheBlock block = crawler.getBuffer().poll();
				if (block == null) {
					// With an empty buffer it waits 10 ms instead of spinning.
					Thread.sleep(10);
					continue;
				}
				int length = block.getLength();
				retrieved += length;
				// A block with an owner counts as cached; a block without one counts as
				// intermediate.
				if (block.owner != null) {
					fetched += length;
					cached++;
				} else {
					intermediate += length;
					uncached++;
				}
				crawler.input.offer(block);
				crawler.checkCompletion();
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag. Leaving the loop ends the worker.
			Thread.currentThread().interrupt();
		} finally {
			// Counted down exactly once, whether the loop ends normally, by interrupt, or by an
			// exception.
			latch.countDown();
		}
	}
}
