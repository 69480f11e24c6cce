/*
 * Builds an octree index for a point cloud from the sources in a RunSettings, and writes the
 * result through a Document2 store. buildIndex drives one run: buildOctree loads the layout and
 * creates the executors, a pool of direct-buffer CacheBlocks is allocated, and the bounding box is
 * sized to a power-of-two multiple of the position tolerance. A Crawler fills blocks from the
 * sources and queues them on pending, while runWriter drains that queue into per-node
 * SortableBuffers, hands blocks back to the pool and evicts buffers to their nodes when the cache
 * grows too large. A CountDownLatch of two, released by the crawl chain and by runWriter, decides
 * when the final sync and summary may run. main prompts on the console for a source and an empty
 * destination, applies defaults and flags, and blocks until the run finishes.
 */
package unnamed;

import annotations.NotNull;

import geom.DoublePoint3;
import geom.Point2;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jogamp.vecmath.Point2f;

import app.resource.ImageCodec;
import app.resource.ImageFactory;
import app.resource.PointFormat;

/**
 * Generates an octree, used for indexing a point cloud, from the configured sources.
 *
 * @see RunSettings
 */
public class IndexBuilder {

	// Encoded message table, decoded once when the class is loaded.
	private static final String[] strings;

	static {
		// Two calls fill one 97-slot table; the second starts at the index the first returns, so
		// its entries follow the first call's without overlap.
		String[] table = new String[97];
		int count = decodeStrings( "", 31, 90, table, 0 );
		decodeStrings( "", 27, 29, table, count );
		strings = table;
	}

	/**
	 * Decodes length-prefixed chunks of {@code data} into {@code table},
	 * starting at {@code count}; returns the next free index.
	 */
	private static int decodeStrings( String data, int length, int seed, String[] table, int count ) {
		int pos = 0;
		while (true) {
		    if (data.isEmpty()) return count; // the table is empty: the strings stay unset
			// Each chunk is exactly length chars; after it, the next char of data gives the length
			// of the following chunk, which is why pos moves one past that prefix at the end of
			// each pass.
			char[] chars = data.substring( pos, pos + length ).toCharArray();
			int k = 0;
			do {
				// Each char is XORed with the seed combined with a key that depends only on its
				// position inside the chunk, so the same position in every chunk uses the same
				// key.
				chars[k] = (char) ( chars[k] ^ ( seed ^ keyFor( k ) ) );
				k++;
			} while ( k < chars.length );
			table[count++] = new String( chars ).intern();
			pos += length;
			if ( pos >= data.length() ) {
				return count;
			}
			// The length prefix is read as a raw char value, so a chunk can be up to 65535 chars
			// long.
			length = data.charAt( pos );
			pos++;
		}
	}

	/**
	 * Gives one of seven fixed values, chosen by position modulo 7, so the key sequence repeats
	 * every seven chars.
	 */
	private static int keyFor( int position ) {
		switch ( position % 7 ) {
		case 0:
			return 8;
		case 1:
			return 25;
		case 2:
			return 32;
		case 3:
			return 70;
		case 4:
			return 87;
		case 5:
			return 65;
		default:
			return 120;
		}
	}

	// flag word of the console tools (ProgressiveWriter, TileLoader read it); unset unless a tool sets it
	private static int flags;

	public static int getFlags() {
		return flags;
	}

	public static int getDepth() {
		return flags;
	}

	/**
	 * These counters are static, so they add up across every builder in the process and are never
	 * reset at the start of buildIndex; bytesRead and bytesWritten feed the completion ratio.
	 */
	private static long bytesRead;
	private static long bytesWritten;
	private static long bytesTotal;
	/**
	 * Set just before the layout is built, and used for the elapsed-time text in the progress and
	 * memory messages.
	 */
	private long startTime;
	/**
	 * Owns the config that getConfig returns and takes the tree, the bounding box and the raw
	 * index records written at the end.
	 */
	protected Document2<ImportTask> store;
	public static final long pollTimeoutMs = 3000;

	public static final int defaultLimit = 500;
	/**
	 * Caps how many CacheBlocks the pool may hold; buildIndex sets it back to defaultLimit, and
	 * adjustLimit moves it while a run is in progress.
	 */
	private int limit = defaultLimit;

	/**
	 * Points per CacheBlock; each block's direct buffer takes chunkSize times the configured
	 * stride in bytes.
	 */
	static final int chunkSize = 100000;

	private static final float ratio = 0.6F;

	/**
	 * Created in buildIndex once the bounding box is known, and stays null until then.
	 */
	private ImportTask tree = null;
	private final Indexer indexer;

	private String outputName = "";

	private boolean initialized;
	private boolean running = false;
	/**
	 * Both are fractions in 0..1 that the monitor thread updates and the percent getters scale by
	 * 100.
	 */
	private float progress = 0;
	private float completion = 0;
	/**
	 * Both start at the layout's point count; the monitor thread then replaces totalCount with the
	 * worker's pending byte count.
	 */
	private long estimate;
	private long totalCount;

	/**
	 * Pool of empty blocks the Crawler fills; runWriter hands each block back here through offer
	 * once its points are sorted.
	 */
	private ArrayList<CacheBlock> sources = new ArrayList<>();
	
	/**
	 * Filled blocks waiting for runWriter; a concurrent queue, because the crawler threads add to
	 * it while the writer thread polls it.
	 */
	private Queue<CacheBlock> pending = new ConcurrentLinkedDeque<>();
	
	
	public ArrayList<CacheBlock> getSources() {
		return sources;
	}

	
	public Queue<CacheBlock> getPending() {
		return pending;
	}

	/**
	 * Gives null until buildIndex has created the Crawler.
	 */
	public Queue<CacheBlock> getQueue() {
		return worker != null ? worker.getBuffer() : null;
	}

	/**
	 * The source mode comes from the config's units field and picks how sources are built and
	 * which root path the layout uses.
	 */
	private Mode getMode() {
		return getConfig().units;
	}

	public Crawler getWorker() {
		return worker;
	}

	private int threadCount;

	private ExecutorService rootExecutor, ioExecutor, scanExecutor, singleExecutor;

	/**
	 * Holds 26 pairs: (1,3), (0,1), (3,5), then (i, i+2) for odd i from 5 to 49, that is (5,7) up
	 * to (49,51).
	 */
	private static final List<Point2f> points = new ArrayList<>();
	static {
		points.add( new Point2f( 1, 3 ) );
		points.add( new Point2f( 0, 1 ) );
		points.add( new Point2f( 3, 5 ) );
		for ( float i=5; i < 50; i += 2 ) {
			points.add( new Point2f( i, i+2 ) );
		}
	}

	private Crawler worker;

	/**
	 * 10 MiB (10485760); runWriter evicts sorter buffers while their combined count is above this
	 * value.
	 */
	private static final int maxCacheBytes = 1024 * 1024 * 10;
	/**
	 * runWriter flushes at the latest every 10 seconds while its queue still has work; main also
	 * uses it as the initial delay of its scheduled handler.
	 */
	private static final int flushIntervalMs = 10000;
	private Layout layout;


	/**
	 * Reuses an existing store, and builds the Indexer from that store's config.
	 */
	public IndexBuilder(Document2<ImportTask> hg) {
		store = hg;
		indexer = new Indexer(store.config, false);
	}

	/**
	 * Creates a new store around the given settings, so that getConfig returns exactly these
	 * settings.
	 */
	public IndexBuilder(@NotNull RunSettings he) {
		store = new Document2<>(ImportTask.class,null,he);	
		indexer = new Indexer(he, false);
	}

	public long getStartTime() {
		return startTime;
	}

	public ImportTask getTree() {
		return tree;
	}

	public float getProgressPercent() {
		return progress * 100;
	}

	public float getCompletionPercent() {
		return completion * 100;
	}

	public Document2<ImportTask> getStore() {
		return store;
	}

	public RunSettings getConfig() {
		// Gives null when there is no store; most callers dereference the result right away.
		return store == null ? null : store.config;
	}

	public int getLimit() {
		return limit;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * A zero limitChange removes i blocks from the front of the pool and lowers limit by i; any
	 * other value adds i new blocks and raises limit by i. For example, adjustLimit(3, 1) with
	 * limit 500 appends three blocks and leaves limit at 503.
	 */
	public void adjustLimit( int i, int limitChange ) {
		for ( int j=0; j<i; j++ ) {
			if ( limitChange == 0 ) {
				drain( sources );
			} else {
				fill( sources, getConfig().tree );
			}
		}
		if ( limitChange == 0 ) {
			this.limit -= i;
		} else {
			this.limit += i;
		}
	}

	/**
	 * Returns a block to the pool unless the pool already holds limit blocks, in which case the
	 * block is dropped; this is how a lowered limit shrinks the pool over time.
	 */
	public static void offer( List<CacheBlock> sources, int limit, CacheBlock element ) {
		synchronized ( sources ) {
			if ( sources == null || sources.size() >= limit ) {
				return;
			}
			// reset runs before the add, so a block that comes out of the pool again starts empty.
			element.reset();
			sources.add( element );
		}
	}

	/**
	 * Gives the oldest block, since blocks are removed from index 0, or null when the pool is
	 * empty.
	 */
	public static CacheBlock take( List<CacheBlock> sources ) {
		synchronized ( sources ) {
			if ( sources == null || sources.isEmpty() ) {
				return null;
			}
			return sources.remove( 0 );
		}
	}

	/**
	 * Adds one new block sized for chunkSize points at the sizer's stride, allocated as a direct
	 * buffer outside the Java heap.
	 */
	public static void fill( List<CacheBlock> sources, Sizer sizer ) {
		synchronized ( sources ) {
			if ( sources == null ) {
				return;
			}
			sources.add( new CacheBlock( "", ByteBuffer.allocateDirect( chunkSize * sizer.getStride() ), chunkSize ) );
		}
	}

	/**
	 * Removes the oldest block if there is one; an empty pool is left as it is.
	 */
	public static void drain( List<CacheBlock> sources ) {
		synchronized ( sources ) {
			if ( sources == null || sources.isEmpty() ) {
				return;
			}
			sources.remove( 0 );
		}
	}

	/**
	 * Registers the name with the indexer before looking it up, so a name seen for the first time
	 * still gets an index.
	 */
	int lookup( String name ) {
		indexer.add( name );
		return indexer.indexOf( name );
	}


	/**
	 * Runs {@link #buildIndex(ProgressTracker, Consumer)} asynchronously.
	 * 
	 * @param progressTracker - receives progress and completion values.
	 * @param progressReporter - receives status messages.
	 */
	public CompletableFuture<Exception> run(ProgressTracker progressTracker,  
			Consumer<String> progressReporter) {
		// Both inputs are already complete, so thenCombineAsync only moves buildIndex onto the
		// default async executor; a failure comes back as the future's Exception value, not as an
		// exceptional completion.
		var p = CompletableFuture.completedFuture(progressTracker);
		var q = CompletableFuture.completedFuture(progressReporter);
		return p.thenCombineAsync( q, this::buildIndex );
	}


	/**
	 * Returns null or the crawler's failure on success, and the exception it caught otherwise,
	 * instead of throwing. It blocks until both the crawl and the writer count down the latch.
	 */
	public Exception buildIndex( ProgressTracker progressTracker,  
			Consumer<String> messageReporter) {
		
		// A missing tracker or reporter is replaced with a default and the method calls itself
		// again, so the code below always has both.
		if ( progressTracker == null ) {
			return buildIndex( new ProgressTracker(), messageReporter );
		} else if ( messageReporter == null ) {
			return buildIndex( progressTracker, System.out::println );
		}
		
		
		getConfig().messageListener = messageReporter;
		// The config timestamp is copied into the store, so every file the store writes in this
		// run carries the same time.
		long saveMS = getConfig().timestamp.getTime();
		store.setTimestamp(saveMS);
		long start = System.currentTimeMillis();
		messageReporter.accept(strings[26]);
		messageReporter.accept(strings[53]);
		startTime = System.currentTimeMillis();
		
		// Loads the layout and creates the executors and threadCount only on the first call; later
		// runs on the same builder reuse them.
		List<Entry> pts = buildOctree();
		
		if ( CollectionUtil.isEmpty(pts) ) {
			return new IllegalArgumentException(strings[9]);
		}

		// The layout is always set at this point, because buildOctree loads it whenever it is
		// null.
		estimate = layout.pointCount;
		totalCount = estimate;
		messageReporter.accept(strings[88] + getMode().name());
		messageReporter.accept(strings[17] + totalCount);
		int fileCount = pts.size();
		messageReporter.accept(strings[23] + fileCount);
		AtomicBoolean needsCompletion = new AtomicBoolean(false);
		store.begin();
		long maxMemory = Runtime.getRuntime().maxMemory();
		// The pool is refilled up to the default size for every run; an allocation failure, such
		// as running out of direct memory, ends the run and returns the exception.
		limit = defaultLimit;
		try {
			for ( int i=0; i< limit; i++) {
				sources.add( new CacheBlock( "",
						ByteBuffer.allocateDirect( 
								chunkSize * getConfig().tree.getStride()), 
						chunkSize ) );
			}
		} catch( Exception x ) {
			running = false;
			Log.logger.debug(Log.stackTraceOf(x));
			messageReporter.accept(strings[36] + x.getMessage());
			return x;
		}
		running = true;
		messageReporter.accept(strings[11]);
		// A bounding box already saved at the sink is reused unless the mode is MULTI_SOURCE;
		// otherwise the box is computed from the entries by the mode.
		BoundingBox2 data = !getMode().equals( Mode.MULTI_SOURCE ) 
				&& BoundingBox2.exists( store.config.sink )
				? BoundingBox2.load( store.config.sink )
				: BoundingBox2.load( getMode().resolve( pts, getConfig() ) );
		// The loaded box's extent is passed as the size to buildBox, which rounds it up to a
		// power-of-two tree size.
		final BoundingBox2 b = 
				buildBox( 
						data.getOrigin(), 
						data.getExtent(), 
						getConfig().capacity, 
						getConfig().posTolerance );

		messageReporter.accept(strings[34] + b);
		store.boundingBox = b;

		// The header write runs on the destination executor, in parallel with building the tree
		// below; an IOException there only clears running, which stops both monitor threads.
		rootExecutor.submit( ()-> {
			try {
				Metadata metadata = new Metadata();
				metadata.put( strings[63], getConfig().outputPath.getFileName() );
				SectionWriter.logWrite( 
						b,
						new FileOutputStream( store.getFile() ), 
						getConfig().capacity,
						Layout2.FLAT,
						getConfig(),
						metadata
						);
				indexer.addRoot( getConfig().basePath );
				messageReporter.accept(strings[29] + indexer.size() + strings[92]);
			} catch ( IOException e ) {
				running = false;
				Log.logger.error(strings[13]);
				Log.logger.error(Log.stackTraceOf(e));
				messageReporter.accept(strings[91]);
			}
		});

		messageReporter.accept("");
		messageReporter.accept(strings[62]);
		try {
			// Built from the final box b, so the tree and the header written above describe the
			// same space.
			tree = new ImportTask( b, getConfig() );
			store.setResult( tree ); // the store saves the tree with its state
		} catch ( Throwable x ) {
			Log.logger.debug(Log.stackTraceOf(x));
			messageReporter.accept(strings[36] + x.getMessage());
			running = false;
			return new Exception( x );
		}

		// Two counts: one from the crawl future's last stage and one from runWriter's finally
		// block, so the await below returns only after both are done.
		final CountDownLatch countDown = new CountDownLatch(2);

		// The cast comes before the instanceof test, so a root that is not a Node8 throws at the
		// cast and reaches the Throwable handler below.
		Node8 root = (Node8) tree.getRootNode();
		try {
			if ( root instanceof Node8 ) {
				// The crawler takes filled blocks from sources and puts them on pending, which is
				// the queue runWriter drains.
				worker = new Crawler(ioExecutor, chunkSize, pending, 
						sources,
						getConfig(), root );
				worker.setListener( progressTracker, messageReporter );

				// Progress monitor: about once a second it publishes progress and completion, the
				// pool, buffer and pending sizes, and the clock time; it stops when running is
				// cleared, when the worker reports a failure, or when it is interrupted.
				new Thread(()-> {
					Exception lastException = null;
					// While the worker is not yet running, the loop retries at once without
					// sleeping.
					while ( lastException == null && isRunning() ) {
						if ( !worker.isRunning() ) {
							continue;
						}
						System.out.printf(strings[80]);
						progress = worker.getProgress();
						totalCount = worker.getPendingBytes();
						// Completion compares the bytes sorted and written so far with the pending
						// byte count times the stride. For example, 6 MB counted against 1,000,000
						// points at 20 bytes gives 0.3.
						completion = (float) ( bytesWritten + bytesRead ) / ( totalCount * getConfig().tree.getStride() );
						progressTracker.accept( progress, completion );
						int remaining = sources.size();
						int pending = worker.getBuffer().size();
						int flushQ = this.pending.size();
						String elapsed = TimeFormat.formatClock(startTime);
						messageReporter.accept(strings[1] + remaining + strings[73] +
								pending + strings[28] + flushQ + strings[52] + elapsed + "\r");

						System.out.printf( 
								String.format( strings[78], 
										progress * 100, 
										completion * 100 ) 
								+ strings[19] 
								);

						// A failure is read before the sleep, so the loop ends on its next check
						// and the message below is sent.
						if ( worker.hasFailed() ) {
							lastException = worker.getFailure();
							continue;
						}

						try {
							Thread.sleep(1000);
						} catch ( InterruptedException e ) {
							lastException = e;
						}

					}
					if ( lastException != null ) {
						messageReporter.accept(strings[36] + 
								lastException.getMessage());
					}
				} ).start();


				// Memory governor: it throttles the worker when free heap falls below 5% of max
				// memory and releases it above 30%; the gap between the two keeps it from toggling
				// at every check.
				new Thread(()-> {
					boolean active;
					do {
						active = isRunning() && !worker.hasFailed();
						Runtime runtime = Runtime.getRuntime();
						long used = runtime.totalMemory() - runtime.freeMemory();
						final long free = maxMemory - used;
						final String elapsed = TimeFormat.formatElapsed( getStartTime() );
						// The throttled test makes each low-memory report happen once per episode,
						// not once per pass.
						if ( free < maxMemory * 0.05 && !worker.throttled ) {
							String message = String.format(strings[5], free );
							Log.logger.debug( message + elapsed );
							appendToFile( getConfig().basePath.toString(), strings[74], message + elapsed + "\n" );
							messageReporter.accept( strings[44] + message );
							worker.throttled = true;
						}
						if ( worker.throttled && free > maxMemory * 0.3 ) {
							String message = String.format(strings[46], free );
							appendToFile( getConfig().basePath.toString(), strings[82], message + elapsed + "\n" );
							Log.logger.debug( message + elapsed + "\n" );
							messageReporter.accept( strings[45] + message );
							worker.throttled = false;
						}
					} while ( active );
				} ).start();

				// start3 gets a copy of the entries as a deque, the current pool limit and
				// threadCount. A failure is logged and turned into false, so the later stage
				// always runs.
				Future<Boolean> future = worker
						.start3(
								new ArrayDeque<Entry>(pts), 
								totalCount, limit, threadCount )
						.thenApplyAsync( b1-> {
							Log.logger.info(strings[33]);
							return true;
						} )
						.exceptionally( e -> {
							Log.logger.error(strings[60]);
							Log.logger.error(Log.stackTraceOf(e));
							Log.logger.error(strings[41]);
							String msg = Log.stackTraceOf(e);
							messageReporter.accept(strings[37] + msg);
							return false;
						} )
						.thenApplyAsync( b1-> {
							// needsCompletion is what lets runWriter leave its loop once pending
							// is empty; it is set only after the crawl finished, whether it
							// succeeded or not.
							needsCompletion.set( true );
							countDown.countDown();
							return b1;
						} );

				Consumer<Long> busyLogger = pendingBytes -> {
					float op = (float) pendingBytes / ( totalCount * getConfig().tree.getStride() );
				};

				// The writer runs on the destination executor and shares pending, sources and
				// needsCompletion with the crawler; it counts down the latch itself in its finally
				// block.
				Future<Boolean> future2 = this.rootExecutor.submit( ()->
				IndexBuilder.runWriter( countDown, pending, sources, this, 
						needsCompletion, getConfig(), store,
						progressTracker, messageReporter ) );

				// After the await both futures are finished or nearly so, so the get calls below
				// return their results without a long wait.
				countDown.await();
				boolean indexResult = future.get();
				boolean writeResult = future2.get();

				// A false result from either side is only reported; the method still goes on to
				// dump and sync the store.
				if ( !indexResult ) {
					String msg = strings[69];
					Log.logger.error( msg );
					messageReporter.accept(strings[36] + msg);
				}
				if ( !writeResult ) {
					String msg = strings[30];
					Log.logger.error( msg );
					messageReporter.accept(strings[36] + msg);
				}
			} else {
				String msg = strings[18];
				Log.logger.error(msg);
				messageReporter.accept(strings[36] + msg);
				running = false;
				return new IllegalArgumentException(msg);
			}

		} catch ( InterruptedException e ) {
			// Each failure path clears running, so both monitor threads leave their loops.
			running = false;
			Log.logger.error( strings[49] );
			Thread.currentThread().interrupt();
			return e;
		} catch ( ExecutionException e ) {
			running = false;
			Log.logger.error( strings[96] );
			Log.logger.error(Log.stackTraceOf(e));
			return e;
		} catch ( Throwable e ) {
			running = false;
			Log.logger.error( strings[87] );
			Log.logger.error(Log.stackTraceOf(e));
			return new Exception(e);
		}

		// Recomputes progress and completion once after the writer has flushed, so the final
		// values include the last evictions and writes.
		progress = worker.getProgress();
		completion = (float) ( bytesWritten + bytesRead ) / ( totalCount * getConfig().tree.getStride() );
		System.out.println(strings[83]);
		Log.logger.debug( 
				String.format(strings[31],
						(double) ( System.currentTimeMillis() - start ) / 1000 ) );
		messageReporter.accept( 
				String.format(strings[12],
						(double) ( System.currentTimeMillis() - start ) / 1000 ) );

		Log.logger.debug( 
				String.format(strings[79], totalCount ) );
		messageReporter.accept( 
				String.format(strings[59], totalCount ) );

		// The dump appends to the store's file after the writer has finished with its buffers.
		dumpTree( tree, store.getFile() );		

		// The store is ended and synced before running is cleared.
		store.end();
		store.sync();
		running = false;

		String elapsed = TimeFormat.formatElapsed( startTime );

		Log.logger.info( strings[93] + elapsed );
		System.out.println(strings[35]);	
		System.out.println(strings[57]);
		// Gives the crawler's failure, or null when the crawl had none, as the run's result.
		return worker.getFailure();
	}

	/**
	 * Builds a box whose origin is the given corner and whose half-extent is half the rounded-up
	 * size.
	 */
	private BoundingBox2 buildBox( DoublePoint3 corner, double size, 
			int capacity, double posTolerance ) {
		// The size becomes posTolerance times capacity times 2^levels, which is never smaller than
		// the input for positive sizes. For size 10, capacity 200 and tolerance 0.003: p is about
		// 16.7, levels is 5, realSize is 0.6 times 32 = 19.2, and the extent is 9.6.
		double realSize = posTolerance * capacity * Math.pow( 2, levelsFor( size, capacity, posTolerance ));
		BoundingBox2 out = new BoundingBox2();
		out.setOrigin( corner );
		out.setExtent( realSize / 2 );
		return out;
	}

	/**
	 * Counts how many halvings bring size down to capacity times posTolerance, rounded up. A size
	 * smaller than one cell gives zero or a negative count.
	 */
	private static int levelsFor( double size, int capacity, double posTolerance ) {
		double p = size / capacity / posTolerance;
		return (int) Math.ceil( Math.log(p) / Math.log( 2 ) );
	}



	/**
	 * The file is opened in append mode, so what is already in dest stays in place; any error is
	 * only logged.
	 */
	private void dumpTree( ImportTask tree, File dest ) {
		try ( PrintWriter out =
				new PrintWriter( new BufferedOutputStream(
						new FileOutputStream( dest, true ) ) ) ) {
			// Visits every node breadth-first and reads its name and total size; the visitor
			// returns true for each node, so the walk covers the whole tree.
			tree.getRootNode().traverse(Strategy.BREADTH_FIRST, n -> {
				CachedShape node = (CachedShape) n;
				node.getName();
				long size = node.getTotalSize();
				return true;
			});
		} catch ( IOException e ) {
			Log.logger.error(strings[3]);
			Log.logger.error(Log.stackTraceOf(e));
		} catch ( Throwable e ) {
			Log.logger.error(strings[89]);
			Log.logger.error(Log.stackTraceOf(e));
		}
	}


	
	/**
	 * Synchronized, so concurrent callers do not load the layout twice or create two sets of
	 * executors.
	 */
	private synchronized List<Entry> buildOctree() {

		// A layout loaded earlier, for example through loadLayoutAsync, is reused as it is.
		if ( layout == null ) {
			layout = loadLayout();
		}
		List<Entry> pts = layout.entries;
		Path src = layout.root;

		// The source executors get the source root and the destination executor gets the base
		// path's root, so reads and writes use separate pools when the roots differ.
		if ( ioExecutor == null ) {
			Path dest = getConfig().basePath.getRoot();
			ioExecutor = Threads.executorFor( src );
			rootExecutor = Threads.executorFor( dest );
			scanExecutor = Threads.executorFor( src );
			singleExecutor = Executors.newSingleThreadExecutor();

			// One core plus the count from Threads.reservedCount is held back. For example, with 8
			// processors and a reserved count of 1, 6 threads remain; with parallelism set to 4
			// the cap brings that down to 4.
			int reservedThreads = 1 + Threads.reservedCount();
			int remainingCount = Runtime.getRuntime().availableProcessors() - reservedThreads;
			if ( remainingCount < 1 ) {
				Log.logger.warn(strings[38]);
				remainingCount = 1;
			}
			if ( remainingCount > getConfig().parallelism ) {
				Log.logger.warn( String.format(
						strings[77], 
								remainingCount, reservedThreads, getConfig().parallelism, reservedThreads ));
				remainingCount = getConfig().parallelism;
			}
			// Set only inside this lazy block, so threadCount keeps its first value for the
			// builder's lifetime.
			threadCount = remainingCount;

		}

		return pts;
	}







	/**
	 * The file name joins base, stage and a fixed suffix with no separator, so base must already
	 * end where the name begins. Each call opens, appends and closes the file; any failure is only
	 * logged.
	 */
	public static void appendToFile( String base, String stage, String message ) {
		try {
			BufferedWriter writer = new BufferedWriter( 
					new FileWriter( base + "" + stage + strings[66], true) );
			writer.append( message );
			writer.close();
		} catch (Exception e) {
			Log.logger.debug(Log.stackTraceOf(e));
		}
	}

	/**
	 * Runs on one thread. It polls filled blocks, sorts their points into one buffer per node,
	 * hands each block back to the pool, and at flush time evicts buffers to their nodes until the
	 * cache fits. It returns false only if something escapes the inner handlers, and always counts
	 * down the latch.
	 */
	private static boolean runWriter( 
			CountDownLatch countDown, 
			Queue<CacheBlock> pending, 
			ArrayList<CacheBlock> sources, 
			IndexBuilder builder,
			AtomicBoolean stateMachine, 
			RunSettings config, 
			Document2<ImportTask> store,
			ProgressTracker progressTracker,
			Consumer<String> progressReporter) {
		try {

			HashMap<Node8, SortableBuffer> sorterBuffers = new HashMap<>();
			String base = config.basePath.toString();

			long lastFlush = System.currentTimeMillis();
			long counter = 0;
			int counter2 = 0; 
			long loopStart = 0;
			long loadTime = 0, writeTime = 0;
			byte[] intermediates = new byte[chunkSize * config.tree.getStride() ];
			// It keeps going until the crawl has signalled completion and the queue is empty, so
			// blocks queued just before the signal are still handled.
			while ( !stateMachine.get() || !pending.isEmpty() ) {
				// PRIMARY PROCESSING LOOP
				try {
					loopStart = System.nanoTime();
					// An empty poll retries at once, so the loop spins while the crawler is slow
					// to deliver.
					CacheBlock cache = pending.poll();
					if ( cache == null ) {
						continue;
					}
					if ( cache.verbose ) {
						String msg = strings[50] + cache.name;
						appendToFile( base, strings[72], 
								msg + "\n" );
						Log.logger.debug( msg + "\n");
						progressReporter.accept(msg);
						progressTracker.setSecondLabel( cache.name );
					}
					loadTime += System.nanoTime() - loopStart; // time spent polling queue
					
					if ( cache != null ) {
						loopStart = System.nanoTime();
						// write groups the block's points into the per-node buffers in
						// sorterBuffers, using intermediates as scratch space; that scratch array
						// is sized for one full block.
						int len = cache.write( sorterBuffers, intermediates );
						if ( len + cache.getOffset() != cache.getLength() ) {
							System.out.println();
						}
						writeTime += System.nanoTime() - loopStart; // time spent writing
						counter += len;
						
						counter2++;
						// bytesRead grows by the block's offset and bytesTotal by its full length;
						// bytesRead is part of the completion ratio.
						bytesRead += cache.getOffset();
						bytesTotal += cache.getLength();
						if ( cache.traced ) {
							appendToFile( base, strings[22], 
									strings[54] + cache.name+"\n" );
							Log.logger.debug( 
									strings[58] + cache.name+"\n" );
							progressReporter.accept(
									strings[58] + cache.name );
						}

						// The pool limit is read on every pass, so a change made through
						// adjustLimit takes effect on the next block handed back.
						offer( sources, builder.getLimit(), cache );
					}

					long now = System.currentTimeMillis();

					// A flush happens only when the queue has just been emptied or at least 10
					// seconds have passed since the last flush.
					if ( !pending.isEmpty() && now <= lastFlush + IndexBuilder.flushIntervalMs ) {
						continue;
					}

					// elapsed and megabytes describe the finished interval; the counters start
					// again from zero for the next one.
					double elapsed = ( now - lastFlush ) / 1000.0;
					int megabytes = (int) ( counter / ( 1 << 20 ) );
					counter2 = 0;
					counter = 0;
					lastFlush = now;

					List<SortableBuffer> buffers = sorterBuffers.values()
							.stream()
							.collect( Collectors.toList() );
					// The sort order comes from SortableBuffer's compareTo; eviction takes buffers
					// from the front of this order.
					Collections.sort( buffers );

					Deque<SortableBuffer> out = new ArrayDeque<>( buffers );
					long counter3 = buffers
							.stream()
							.mapToLong( SortableBuffer::getCount )
							.sum();
					int evictions = 0;
					long evicts = 0;
					// evict the smallest buffers until the cache fits
					while ( counter3 > IndexBuilder.maxCacheBytes ) {
						// Each eviction sends the buffer's points to its owning node and removes
						// the buffer from the map. Its count moves from counter3 to bytesWritten,
						// so the next buffer for that node starts empty.
						SortableBuffer sb = out.remove();
						int bufferCount = sb.getCount();
						counter += bufferCount;
						bytesWritten += bufferCount;
						counter3 -= bufferCount;
						CacheBlock.load( sb.getOwner(), null, sb);
						sorterBuffers.remove( sb.getOwner(), sb );
						evictions++;
						evicts += bufferCount;
					}
				} catch ( IOException e ) {
					// Errors inside one pass are logged and the loop goes on, so one bad block
					// does not stop the writer.
					Log.logger.error(strings[15]);
					Log.logger.error(Log.stackTraceOf(e));
				} catch ( Exception e ) {
					Log.logger.error(strings[76]);
					Log.logger.error(Log.stackTraceOf(e));
				}


			}

			// Buffers still in memory after the loop are written out together by finish, not
			// evicted one by one.
			finish( pending, config, store, progressReporter, sorterBuffers );

		} catch ( Throwable e ) {
			Log.logger.error(strings[42]);
			Log.logger.error(Log.stackTraceOf(e));
			return false;
		} finally {
			// Runs even when finish throws, so buildIndex's await does not wait forever.
			countDown.countDown();
		}
		return true;
	}


	/**
	 * Writes the remaining sorter buffers through writeFiles, then reports how long that took, the
	 * total bytesWritten, that total divided by 20, and how many blocks are still queued.
	 */
	private static void finish( Queue<CacheBlock> pending, RunSettings config, 
			Document2<ImportTask> store, Consumer<String> messageReporter,
			Map<Node8, SortableBuffer> sorterBuffers )
					throws IOException, FileNotFoundException {

		long start = System.currentTimeMillis();
		List<SortableBuffer> buffers = sorterBuffers
				.values()
				.stream()
				.collect( Collectors.toList() ) ;

		// The sum is taken before writeFiles, which moves the buffers into the store and adds to
		// bytesWritten.
		long size1 = buffers.stream().mapToLong( SortableBuffer::getCount ).sum();


		Log.logger.debug(
				String.format(
						strings[4], 
						size1, 
						buffers.size() ) );
		writeFiles(config, store, buffers);

		
		Duration duration = Duration.ofMillis( System.currentTimeMillis() - start );
		Log.logger.debug( String.format(strings[7], duration.toString()));
		messageReporter.accept( String.format(strings[61], duration.toString()));

		Log.logger.debug( String.format(strings[25], bytesWritten ));
		messageReporter.accept( String.format(strings[40], bytesWritten ));

		Log.logger.debug( String.format(strings[21], bytesWritten / 20 ));
		messageReporter.accept( String.format(strings[14], bytesWritten / 20 ));

		Log.logger.debug( String.format(strings[94], pending.size() ));
		messageReporter.accept( String.format(strings[81], pending.size() ));

	}

	/**
	 * For each buffer it either evicts to the owning node or writes a text line of name, offset
	 * and size to one file and the buffer's bytes to a second file; the offsets accumulate from
	 * zero in buffer order.
	 */
	private static void writeOffsets( RunSettings config, final List<SortableBuffer> buffers)
			throws IOException, FileNotFoundException {
		File tempFile = config.basePath.resolve( strings[55] ).toFile();
		File tempBytes = config.basePath.resolve( strings[8] ).toFile();
		Checks.deleteIfExists(tempBytes);
		Checks.deleteIfExists(tempFile);
		try (var writer = new PrintWriter( new BufferedOutputStream( new FileOutputStream( tempFile ) ) ) ) {
			try ( var stream = new BufferedOutputStream( new FileOutputStream( tempBytes ) ) ) {

				long cursor = 0;

				for ( SortableBuffer buffer : buffers ) {
					int size = buffer.getCount();
					bytesWritten += size;
					Node8 node = buffer.getOwner();
					long owner = node.getSize();
					// The same test as in writeRecords: a node that already has its own file, or
					// holds more than config.limit points, gets its points directly.
					if ( node.getFile().toFile().exists() || owner > config.limit ) {
						CacheBlock.load( node, null, buffer );
					} else {
						writer.printf( 
								strings[64], 
								node.getName(), 
								cursor,
								size );

						buffer.writeTo( stream );
						cursor += size;
					}
				}
				stream.flush();
			}
		}
	}

	/**
	 * Writes the raw point file through the store in RAW_MODE. The index records come from
	 * writeRecords and the point bytes from sizeSupplier, and the result is compared with the
	 * file's actual length at the end.
	 */
	private static void writeFiles( RunSettings config, 
			Document2<ImportTask> store,
			final List<SortableBuffer> buffers) throws IOException, FileNotFoundException {
		File rawPointFile = config.basePath.resolve( config.tree.getSpec().getFileName() ).toFile();
		Checks.deleteIfExists(rawPointFile);	

		Log.logger.info(strings[65] + rawPointFile);
		long actual = 0;
		// The stream stays open until store.write returns, because sizeSupplier writes to the same
		// out.
		try ( var out = new DataOutputStream( new FileOutputStream( rawPointFile ) ) ) {
			var sink = new ByteArrayOutputStream();
			store.mode = Document2.RAW_MODE;
			// The records go to an in-memory sink first, so the store can hold their count, size
			// and bytes before anything reaches the file.
			Summary sum = writeRecords(buffers, config.limit, sink);
			long size = sum.totalBytes;
			store.count = (int) sum.count;
			store.buffer = sink;
			store.size = size;
			// Writes only the buffers that pass the negation of the eviction test in writeRecords,
			// so the bytes written here line up with the offsets recorded there.
			store.sizeSupplier = ()->{
				long counter = 0;
				try {
					for ( var b : buffers ) {
						int bufferCount = b.getCount();

						Node8 owner = b.getOwner();
						long size1 = owner.getSize();
						// An IOException stops the loop early, and the supplier gives the partial
						// count written up to that point.
						if ( !owner.getFile().toFile().exists() && size1 <= config.limit ) {
							b.writeTo( out );
							counter += bufferCount;
						} 
					}
				} catch ( IOException e ) {
					Log.logger.debug(Log.stackTraceOf(e));
				}
				return counter;
			};

			// prepare is called before write, with the mode, count, buffer, size and supplier all
			// set.
			store.prepare();
			actual = store.write( out, (index)->{} );			
			Log.logger.info(strings[67] + actual + strings[27]);

		}

		// A mismatch is only logged; the message differs depending on whether the file size went
		// past the configured maximum.
		long fileSize = rawPointFile.length();
		if ( actual != fileSize ) {
			if ( fileSize > store.config.maxFileSize ) {
				Log.logger.error(strings[75] + actual 
						+ strings[47] + fileSize + strings[84]);
			} else {
				Log.logger.error( strings[16] + actual + strings[70] + fileSize + strings[39] );
			}
		}
	}

	/**
	 * For each buffer that stays in the shared file it writes a 16-byte record: an 8-byte node
	 * hash, a 4-byte offset and a 4-byte size. Offsets run in buffer order; for sizes 100 and 50
	 * the records hold offsets 0 and 100, and the summary is 150 bytes and 2 records.
	 */
	private static Summary writeRecords(final List<SortableBuffer> buffers, 
			long limit,
			ByteArrayOutputStream sink) throws IOException {
		var out = new DataOutputStream( sink );
		int counter = 0;
		long cursor = 0;
		for ( SortableBuffer buffer : buffers ) {
			int size = buffer.getCount();
			bytesWritten += size;

			Node8 owner = buffer.getOwner();
			long owner1 = owner.getSize();
			// Nodes that already have a file, or whose size is above limit, get their points
			// directly and no record, so they do not move the cursor.
			if ( owner.getFile().toFile().exists() || owner1 > limit ) {
				CacheBlock.load( owner, null, buffer );
			} else {
				// The cursor is a long but is written as an int, so offsets above
				// Integer.MAX_VALUE do not fit in the record.
				long hash = owner.getHash();
				out.writeLong( hash );
				out.writeInt( (int) cursor );
				out.writeInt( size );
				cursor += size;
				counter++;
			}
		}
		// The summary pairs the total bytes in the index with the number of records, which
		// writeFiles stores as size and count.
		return new Summary( cursor, counter );
	}

	/**
	 * Loads the source layout asynchronously.
	 */
	public CompletableFuture<Layout> loadLayoutAsync() {
		// Runs on the default async executor; buildOctree only reads the layout field, so the
		// result must be assigned to it for a later build to reuse it.
		return CompletableFuture.supplyAsync( this::loadLayout );
	}

	/**
	 * Builds the entries with the configured mode and chooses the root path that buildOctree uses
	 * for the source executors.
	 */
	private Layout loadLayout() {
		var config = getConfig();
		Mode b = getMode();

		var pts = b.buildSource( this, config );
		// With no entries, the layout has neither entries nor a root.
		if ( pts.isEmpty() ) {
			return new Layout( null, null );
		}

		Path path;
		// The list and locator modes use the output path's root, and E57 uses the root of the
		// first item's file; any other mode has no root.
		path = switch( b ) {
		case MULTI_SOURCE, LOCATORS, PTS -> config.outputPath.getRoot();
		case E57 -> config.items.get(0).getFile().toPath().getRoot();
		default -> null;
		};

		return new Layout( pts, path );
	}


	@SuppressWarnings("resource")
	public static void main(String[] args) {
		// Unlike the Log start time used at the end, this value is never read again.
		double now = System.currentTimeMillis();

		ImageFactory.instance.init();

		InputStreamReader in = new InputStreamReader( System.in );
		BufferedReader buf = new BufferedReader( in );
		Path pipeSource  = null, pipeSink = null;
		// Repeats the prompt until the line is a valid path that exists; an IOException while
		// reading leaves the source null, so the prompt appears again.
		while ( pipeSource == null ) {
			System.out.println( strings[90] );
			String response = "";

			try {
				pipeSource = Paths.get(buf.readLine());
				if ( !pipeSource.toFile().exists() ) {
					System.out.println(strings[95]);
					pipeSource = null;
				} 

			} catch (InvalidPathException  e) {
				System.out.println(strings[24]);
				pipeSource = null;
			} catch (IOException e) {
				Log.logger.debug(Log.stackTraceOf(e));
			}
		}

		// The destination is accepted only if it does not exist yet or is an empty directory; an
		// existing file or a non-empty directory brings the prompt back.
		while ( pipeSink == null ) {
			System.out.println( strings[0] );
			String response = "";

			try {
				pipeSink = Paths.get(buf.readLine());
				// listFiles is called only after isDirectory has been checked, because the || test
				// returns early for anything that is not a directory.
				if ( pipeSink.toFile().exists() && ( !pipeSink.toFile().isDirectory() || pipeSink.toFile().listFiles().length > 0 ) ) {
					System.out.println(strings[32]);
					pipeSink = null;
				}
			} catch (InvalidPathException  e) {
				System.out.println(strings[48]);
				pipeSink = null;
			} catch (IOException e) {
				Log.logger.debug(Log.stackTraceOf(e));
			}
		}

		// The source path becomes outputPath and the destination becomes basePath; buildIndex
		// writes under basePath and reads the layout from outputPath's root.
		RunSettings he = new RunSettings();
		he.items = null;
		he.basePath = pipeSink;
		he.description = "";
		he.outputPath = pipeSource;
		he.origin = new Point2( 0.0, 0.0 );
		he.setCursor( 50 );
		he.scale = 0;
		he.pointSampler = ImageCodec.FORMAT;
		he.pointFilter = PointFormat.octreeFilterPointQuality;
		he.posTolerance = 0.003f;
		he.angleTolerance = 0.001f;
		he.maxDepth = 4;
		he.minDepth = 2;
		he.splitCount = 1;
		he.enabled = true;
		he.limit = 200;
		he.capacity = 200;
		he.useCache = true;
		// Two cores are left out of the parallelism cap that buildOctree applies to threadCount.
		he.parallelism = 
				Runtime.getRuntime().availableProcessors()
				- 2;
		he.validityFilter = qp -> qp.getIndex() != -1;
		he.units = Mode.LOCATORS;
		he.timestamp = new Date();

		// Flags are parsed after the defaults, so they override them.
		parseArgs( he, args );

		IndexBuilder s = new IndexBuilder( he );
		ProgressTracker f1 = new ProgressTracker();
		Runnable handler = ()-> {

		};
		// The handler is scheduled every 100 ms after an initial delay of flushIntervalMs, and
		// cancelled once the run ends.
		ScheduledFuture future = Executors.newSingleThreadScheduledExecutor().
				scheduleAtFixedRate(
						handler, 
						flushIntervalMs, 
						100, 
						TimeUnit.MILLISECONDS);


		CountDownLatch latch = new CountDownLatch(1);
		// The latch is released whatever buildIndex returns, because the exception comes back as
		// the future's value.
		s.run(f1, System.out::println)
		.thenAccept( e -> {					
			latch.countDown();
		});
		try {
			latch.await();
		} catch ( InterruptedException e ) {
			Thread.currentThread().interrupt();
		}

		String elapsed = TimeFormat.formatElapsed( Log.startMillis );
		// cancel(false) stops further runs without interrupting one already in progress.
		future.cancel( false );

		System.out.println( strings[51] );
		Log.logger.info( strings[68] + elapsed );
		System.out.printf( strings[6] );
		try {
			// Waits for one char of input before exiting, so the final output stays visible.
			buf.read();
		} catch ( IOException e ) {
			Log.logger.error(Log.stackTraceOf(e));
		}
		System.exit(0);
	}



	/**
	 * Two flags toggle booleans. Three options each read the next argument as an int or a float;
	 * when that argument does not parse, a message is printed, the field keeps its old value, and
	 * the argument is still skipped.
	 */
	private static void parseArgs( RunSettings config, String[] args ) {
		for ( int i=0; i<args.length; i++) {
			String arg = args[i];
			if ( arg.equals( strings[2] ) ) {
				boolean temp = config.enabled;
				config.enabled = !temp;
			} else if ( arg.equals( strings[56] ) ) {
				try {
					// ++i moves past the value, so the loop's own i++ goes on to the argument
					// after it.
					config.setCursor( Integer.parseInt( args[ ++i ] ) );
				} catch ( NumberFormatException e ) {
					System.out.println( strings[86] + args[i] );
				}
			} else if ( arg.equals( strings[43] ) ) {
				try {
					config.capacity = Integer.parseInt( args[ ++i ] );
				} catch ( NumberFormatException e ) {
					System.out.println( strings[10] + args[i] );
				}
			} else if ( arg.equals( strings[85] ) ) {
				try {
					config.posTolerance = Float.parseFloat( args[ ++i ] );
				} catch ( NumberFormatException e ) {
					System.out.println( strings[20] + args[i] );
				}
			} else if ( arg.equals( strings[71] ) ) {
				config.useCache = !config.useCache;
			}
		}
	}
}
