package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Crawls the entries of a deque one after another on a shared executor, while a pool
 * of {@link Worker}s runs alongside.
 * 
 * <p>Tracks progress and failures, and periodically traverses a {@link StreamOwner}
 * to load pending data, with a delay that adapts to the fill level of a buffer.
 */
public class Crawler {
	
	private static final String[] STRINGS;
	
	static {
		String[] decoded = new String[29];
		int count = decode(decoded, 0, "", 12, 31);
		decode(decoded, count, "", 37, 116);
		STRINGS = decoded;
	}
	
	private double delay = 2L * 60 * 1000;
	private boolean stopped = false;
	
	public void configure(boolean stopped, double delay) {
		this.delay = delay;
		this.stopped = stopped;
	}
	
	public double getDelay() {
		return delay;
	}
	
	/**
	 * Executor on which entries are loaded and their samples processed.
	 */
	final ExecutorService executor;
	
	/**
	 * Buffer of blocks; its fill level steers the delay used when loading pending data.
	 */
	final Queue<CacheBlock> buffer;
	
	/**
	 * Queue of blocks passed in at construction.
	 */
	final Queue<CacheBlock> input;
	
	/**
	 * Pending {@code CacheBlock}s
	 */
	List<CacheBlock> pending;
	
	/**
	 * Whether a crawl has been started.
	 */
	private boolean running = false;

	public boolean isRunning() {
		return running;
	}

	public Queue<CacheBlock> getBuffer() {
		return buffer;
	}
	
	/**
	 * Progress estimate (0.0 to 1.0) based on task completion and subtask progress
	 */
	private float progress = 0;

	public float getProgress() {
		return progress;
	}

	/**
	 * Total bytes loaded until the point of invocation
	 */
	private long bytesLoaded = 0;

	public long getBytesLoaded() {
		return bytesLoaded;
	}

	/**
	 * Bytes still expected; reduced as entries complete.
	 */
	private long pendingBytes = 0;

	public long getPendingBytes() {
		return pendingBytes;
	}

	/**
	 * Configuration supplying the output path, the validity filter and the tree.
	 */
	final RunSettings config;
	
	/**
	 * Number of blocks crawled so far
	 */
	final AtomicLong completed;
	
	/**
	 * Number of blocks expected to be crawled
	 */
	final AtomicLong total;
	
	/**
	 * Completed with true once all tasks finished, or with false on failure.
	 */
	private CompletableFuture<Boolean> result;
	
	/**
	 * Traversed periodically to load its pending data
	 */
	final StreamOwner source;
	
	/**
	 * Latch used internally to ensure task completion before invoking the callback
	 */
	private CountDownLatch doneLatch;
	
	/**
	 * Predicate used to test the validity of a sample
	 */
	final Predicate<PointState> filter;
	
	/**
	 * Listener used to emit progress events
	 */
	private ProgressTracker reporter = new ProgressTracker();
	
	/**
	 * Receives progress messages; logs them at debug level by default
	 */
	private Consumer<String> messageSink = Log.logger::debug;
	
	/**
	 * Number of entries in the deque when the crawl started
	 */
	private int totalTasks;
	
	/**
	 * Base path under which log entries are appended
	 */
	private String outputPath;

	/**
	 * Size reported by the configured tree
	 */
	final int threadsPerBatch;

	/**
	 * Concurrent tasks multiplied by {@link #threadsPerBatch}
	 */
	int maxInFlight;

	/**
	 * When set, pending data is loaded without any delay
	 */
	public boolean throttled = false;
	
	/**
	 * Constructs a crawler that loads and processes entries on the given executor.
	 * 
	 * @param executor executor for loading and processing entries
	 * @param maxConcurrentTasks number of concurrent tasks
	 * @param input queue of blocks
	 * @param pending pending blocks
	 * @param config configuration of this crawler
	 * @param source owner of the data traversed for loading
	 */
	public Crawler(ExecutorService executor, int maxConcurrentTasks, Queue<CacheBlock> input, List<CacheBlock> pending, RunSettings config,
			StreamOwner source) {
		
		this.completed = new AtomicLong(0);
		this.total = new AtomicLong(0);
			
		this.buffer = new ArrayBlockingQueue<>(1000000);
		this.input = input;
		this.pending = pending;
		this.executor = executor;
		this.config = config;
		
		this.outputPath = this.config.basePath.toString();
		
		if (this.config.validityFilter == null) {
			this.filter = (Sample) -> { return true; };
		}
		else {
			this.filter = this.config.validityFilter;
		}
		
		this.source = source;
		this.threadsPerBatch = this.config.tree.size();
		
		if ((long) maxConcurrentTasks * this.threadsPerBatch >= Integer.MAX_VALUE) {
			maxConcurrentTasks = Integer.MAX_VALUE / this.threadsPerBatch;
		}
		
		this.maxInFlight = maxConcurrentTasks * this.threadsPerBatch;
	}
	
	/**
	 * Loads the owner's pending data if its last update is older than {@code delay}.
	 * 
	 * @return the value returned by the load, or 0 if nothing was loaded
	 */
	public int fetchPage(StreamOwner owner, double now, double delay) throws IOException, InterruptedException {
		try (StreamHandle handle = owner.openHandle()) {
			if (owner.pendingCount() > 0 && now - owner.lastUpdateTime() > delay) {
				return owner.load();
			}
		}
		catch (StreamException e) {
			// nothing was loaded
		}
		return 0;
	}
	
	private List<Worker> workers;
	
	public long sumWorkerBytes() {
		long sum = 0;
		for (Worker w : workers) {
			sum += w.retrieved;
		}
		return sum;
	}

	int maxBuffer = 500;
	
	private Exception failure;
	
	public CompletableFuture<Boolean> start3(Deque<Entry> deque, long pendingBytes, int magicCaps, int nThreads) throws InterruptedException {
		
		Log.logger.debug(STRINGS[25]);
		
		running = true;
		
		this.pendingBytes = pendingBytes;
		this.maxBuffer = magicCaps;
		
		/*
		 * Prepare a thread pool backed by thread factory which uniquely names threads
		 * upon creation.
		 */
		
		AtomicInteger counter = new AtomicInteger(0);
		ExecutorService threads = Executors.newFixedThreadPool(nThreads, (runnable) -> {
			int count = counter.incrementAndGet();
			return new Thread(runnable, STRINGS[28] + count);
		});
		
		workers = new ArrayList<>(nThreads);
		
		int totalTasks = deque.size();
		total.set(totalTasks);
		
		/*
		 * Latch used to signal completion when all workers finished
		 */
		
		CountDownLatch latch = new CountDownLatch(nThreads);
		
		/*
		 * Submit one worker per thread.  Once all are submitted, start the thread which
		 * loads pending data and load the first entry.
		 */
		
		for (int i = 0; ; i++) {
			if (i >= nThreads) {
				
				Log.logger.debug(STRINGS[19] + nThreads + STRINGS[16]);
				
				doneLatch = new CountDownLatch(totalTasks);
				this.totalTasks = totalTasks;
				result = new CompletableFuture<>();
				
				new Thread(() -> {
					
					while (!this.hasFailed()) {

						if (!this.stopped) {
							
							/*
							 * When throttled, load pending data without waiting.
							 */
							
							if (this.throttled) {
								this.delay = 0;
							}
							
							/*
							 * Otherwise adapt the delay to how full the buffer is.
							 */
							
							else if (this.buffer.size() > 0.75 * maxBuffer) {
								this.delay = 5L * 60 * 1000;
							}
							else if (this.buffer.size() < 0.4 * maxBuffer) {
								this.delay = 1L * 60 * 1000;
							}
							else {
								this.delay = 2L * 60 * 1000;
							}
						}
						
						long startTime = System.currentTimeMillis();

						try {
							
							double currentDelay = this.delay;
							
							// @formatter:off
							
							/*
							 * Iterate over entries in StreamOwner and process them using provided instructions.
							 */
									
							this.source.traverse(Strategy.LEVEL_BY_LEVEL, (so) -> {
								
								try {
									bytesLoaded += this.fetchPage((StreamOwner) so, startTime, currentDelay);
									return true;
								} catch (IOException e) {
									throw new UncheckedIOException(e);
								} catch (InterruptedException e) {
									throw new RuntimeException(e);
								}
							});
							
							Thread.sleep(1000);
							
							// @formatter:on
						} catch (UncheckedIOException e) {
							Log.logger.error(STRINGS[13]);
							Log.logger.error(Log.describe(e));
						} catch (RuntimeException e) {
							if (e.getCause() instanceof InterruptedException) {
								Thread.currentThread().interrupt();
								return;
							}
							throw e;
						} catch (Exception e) {
							Log.logger.error(STRINGS[1]);
							Log.logger.error(Log.describe(e));
						}

					}
					
				}).start();
				
				/*
				 * Load the first entry on the shared executor
				 */
				
				executor.submit(() -> {
					this.loadNext(deque);
				});
				
				Log.logger.debug(STRINGS[24]);
				
				return this.result.thenApplyAsync((Boolean b) -> {

					Log.logger.debug(STRINGS[27]);
					
					try {
						doneLatch.await();
						latch.await();
					}
					catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						
						return false;
					}
					
					/*
					 * If all tasks were completed, log a summary of the workers' totals.
					 */
					
					if (Boolean.TRUE.equals(b)) {
						long retrieved = 0;
						long bytes = 0;
						long intBytes = 0;
						int cached = 0;
						int uncached = 0;
						
						for (Worker w : workers) {
							retrieved += w.retrieved;
							bytes += w.fetched;
							intBytes += w.intermediate;
							cached += w.cached;
							uncached += w.uncached;
						}
						
						Log.logger.debug(String.format(STRINGS[7]));
						Log.logger.debug(String.format(STRINGS[10]));
						Log.logger.debug(String.format(STRINGS[12], bytes + retrieved));
						Log.logger.debug(String.format(STRINGS[15], bytes, bytes * 20));
						Log.logger.debug(String.format(STRINGS[18], retrieved, retrieved * 20));
						Log.logger.debug(String.format(STRINGS[8], intBytes, intBytes * 20));
						Log.logger.debug(String.format(STRINGS[4], cached, uncached));
						Log.logger.debug(String.format(STRINGS[20]));
					}
					else {
						Log.logger.error(STRINGS[17]);
					}
					
					threads.shutdown();
					
					return b;
				});
			}
			
			Worker w = new Worker(this, latch);
			workers.add(w);
			
			threads.submit(w);
		}

	}
	
	/**
	 * Loads the next entry from the deque
	 * 
	 * @param deque entries still to load
	 */
	
	private void loadNext(Deque<Entry> deque) {
		
		if (deque.isEmpty()) {
			Log.logger.debug(STRINGS[11]);
			return;
		}
		
		final Entry entry = deque.pop();
		entry.prepare();
		
		/*
		 * Log the entry being loaded.
		 */
		
		IndexBuilder.appendToFile(this.outputPath, STRINGS[5], STRINGS[22] + entry.getName() + "\n");
		this.messageSink.accept(STRINGS[9] + entry.getName());
		
		reporter.setFirstLabel(entry.getName());
		
		entry.whenReady().thenAccept((b) -> {
			if (b) {
				processTask(entry, deque);
			}
		});
	}
	
	private void processTask(Entry entry, Deque<Entry> deque) {
		try {
			entry.prepare();
			
			Callback3 w = new Callback3(this, entry);

			/*
			 * Iterate over the samples of the entry
			 */
			
			Iterator<PointState> iterator = entry.samples(1);
			
			/* 
			 * Pass the samples to the callback
			 */
			
			handleResult(iterator, w, deque);
		}
		catch (RuntimeException e) {
			result.cancel(false);

			if (e.getCause() instanceof InterruptedException) {
				Thread.currentThread().interrupt();
				return;
			}
			else {
				throw e;
			}
		}
		
	}
	
	private void handleResult(Iterator<PointState> iterator, Callback3 w, Deque<Entry> deque) {
		try {
			float subtasksDone = totalTasks - deque.size() - 1;
			
			if (w.advance(iterator)) {
				
				IndexBuilder.appendToFile(outputPath, STRINGS[21], STRINGS[2] + w.label + "\n");
				messageSink.accept(STRINGS[6] + w.label);
				
				long diff = w.expectedBytes - w.actualBytes;
				pendingBytes -= diff;

				executor.submit(() -> {
					loadNext(deque);
				});
				
				doneLatch.countDown();
				checkCompletion();

				progress = (subtasksDone + 1) / totalTasks;
			}
			else {
				executor.submit(() -> {
					handleResult(iterator, w, deque);
				});
				
				progress = subtasksDone / totalTasks + w.getProgress() / totalTasks;
			}
		}
		catch (EmptyException e) {
			Log.logger.debug(STRINGS[14]);
			
			PickDispatcher.addTask(() -> {
				executor.submit(() -> {
					handleResult(iterator, w, deque);
				});
			}, 1_000_000_000L, 1000L);
		}
		catch (Exception e) {
			Log.logger.error(e.getMessage());
			
			IndexBuilder.appendToFile(outputPath, STRINGS[26], STRINGS[3]);
			IndexBuilder.appendToFile(outputPath, STRINGS[23], Log.describe(e));
			
			failure = (e);
			result.complete(false);
			
			/*
			 * Count the latch all the way down so nothing keeps waiting on it.
			 */
			
			while (doneLatch.getCount() > 0) {
				doneLatch.countDown();
			}
		}
	}
	
	/**
	 * Returns true if crawler has encountered an exception
	 */
	
	public boolean hasFailed() {
		return getFailure() != null;
	}
	
	/**
	 * Get exception encountered by crawler
	 * 
	 * @return the exception, or null if none occurred
	 */
	
	public Exception getFailure() {
		return failure;
	}
	
	private void enqueue(CacheBlock block) {
		this.total.incrementAndGet();
		
		if (block.data.remaining() == 0) {
			Log.logger.error(STRINGS[0]);
			return;
		}
		
		this.buffer.offer(block);
	}
	
	/**
	 * Increment the completion count and determine if crawler has finished all tasks, in which
	 * case the CompletableFuture is marked as complete.
	 */
	
	final void checkCompletion() {
		long value = this.completed.incrementAndGet();
		long totalValue = this.total.get();
		
		if (value == totalValue) {
			this.result.complete(true);
		}
	}
	
	/**
	 * Replaces the progress tracker and the message sink.
	 * 
	 * @param tracker receives the name of each loaded entry
	 * @param messageSink receives progress messages
	 */
	
	public void setListener(ProgressTracker tracker, Consumer<String> messageSink) {
		this.reporter = tracker;
		this.messageSink = messageSink;
	}
	
	/**
	 * Decodes length-prefixed, XOR-masked chunks of {@code data} into {@code target}. The first
	 * chunk has length {@code firstLength}; every following chunk is preceded by a character
	 * holding its length.
	 * 
	 * @return the next free index in {@code target}
	 */
	
	private static int decode(String[] target, int count, String data, int firstLength, int key) {
		int length = firstLength;
		int pos = 0;
		while (true) {
		    if (data.isEmpty()) return count; // the table is empty: the strings stay unset
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
			}
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			length = data.charAt(pos);
			pos++;
		}
	}
	
	private static int mask(int index) {
		switch (index % 7) {
			case 0:
				return 67;
			case 1:
				return 34;
			case 2:
				return 99;
			case 3:
				return 37;
			case 4:
				return 127;
			case 5:
				return 120;
			default:
				return 106;
		}
	}

}
