/*
 * Records the screen to a video file using two threads that share a queue of OpenCV frames.
 * startRecording starts a writer thread, which builds the VideoWriter, registers a render listener
 * and schedules captureFrame at a fixed rate. It then sets running, releases the caller blocked on
 * a latch, and drains the queue into the writer. Each capture reuses a cached frame until the
 * listener sees a finished render and clears the cache. stopRecording clears running and cancels
 * capture. The writer keeps going until the queue is empty, reporting drain progress against the
 * queue size taken at stop.
 */
package unnamed;

import annotations.NotNull;
import imaging.MatConverter;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.videoio.VideoWriter;

public class ScreenRecorder {

	private static final Path defaultPath;

	/**
	 * Filled by the scheduler thread and drained by the writer thread.
	 */
	private Queue<Mat> frames = new ConcurrentLinkedQueue<>();
	/**
	 * Set true by the writer thread once capture is scheduled, and set false by stopRecording.
	 */
	private boolean running = false;
	@NotNull
	private Recordable context;
	private ScheduledFuture<?> captureTask;
	/**
	 * The same Mat is queued again by each capture until the render listener clears it.
	 */
	private Mat lastFrame;
	private SelectionHandler renderListener;
	private ProgressCallback progressListener;
	/**
	 * Queue size when stopRecording ran; it is the progress denominator, and -1 until then.
	 */
	private int pendingFrames = -1;
	private int frameCount = -1;
	private int finalFrameCount = -1;
	private File outputFile = null;
	private Dimension frameSize = new Dimension();

	/**
	 * The capture period is 1000 / 60 = 16 ms in integer math, about 62.5 captures per second,
	 * while the file is encoded at 60.
	 */
	private static final int FPS = 60;

	private static final String[] STRINGS;

	static {
		String[] decoded = new String[12];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '-';
		int mask = 2;
		boolean secondBlock = false;
		int pos = -1;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			// each character is masked with a key that cycles every seven positions
			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 9;
						break;
					case 1:
						key = 103;
						break;
					case 2:
						key = 32;
						break;
					case 3:
						key = 77;
						break;
					case 4:
						key = 70;
						break;
					case 5:
						key = 90;
						break;
					default:
						key = 48;
						break;
				}
				chars[index] = (char) (chars[index] ^ (mask ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			// the remaining strings come from a second block with its own mask
			data = "";
			dataLength = data.length();
			chunkLength = ')';
			mask = 30;
			secondBlock = true;
			pos = -1;
		}
		STRINGS = decoded;
		defaultPath = STRINGS[10] == null ? null : Paths.get(STRINGS[10]);
	}

	/**
	 * A null listener is logged as an error but still accepted; reportProgress then does nothing.
	 */
	public ScreenRecorder(Recordable context, ProgressCallback progressListener) {
		this(context);
		if (progressListener == null) {
			Log.LOGGER.error(STRINGS[7]);
		}
		this.progressListener = progressListener;
	}

	public ScreenRecorder(Recordable context) {
		this.context = context;
		// Clearing the cache after each render makes the next capture take a fresh screenshot. The
		// listener always returns false.
		renderListener = event -> {
			if (event == Event2.POST_RENDER) {
				lastFrame = null;
			}
			return false;
		};
	}

	public File getOutputFile() {
		return this.outputFile;
	}

	@NotNull
	private VideoWriter createWriter(File file, Size frameSize) {
		Log.LOGGER.info(STRINGS[6]);
		ImageWriter.loadNativeLibrary();
		int chosenCodec = VideoWriter.fourcc('M', 'P', '4', '2');
		return new VideoWriter(file.getAbsolutePath(), chosenCodec, FPS, frameSize);
	}

	/**
	 * Runs on the writer thread. The loop continues while recording is running or frames remain,
	 * and yields instead of blocking when the queue is momentarily empty.
	 */
	private void writeFrames(VideoWriter videoWriter) {
		frameCount = 0;
		try {
			while (true) {
				if (running || !frames.isEmpty()) {
					Mat frame = frames.poll();
					if (frame != null) {
						frameCount++;
						// Passes the count still queued after this poll, which reportProgress
						// turns into drain progress.
						reportProgress(frames.size());
						videoWriter.write(frame);
						continue;
					}
					Thread.yield();
				} else {
					Log.LOGGER.info(STRINGS[3]);
					videoWriter.release();
					break;
				}
			}
		} catch (Error e) {
			// a failure inside the writer ends the loop early
			if (running) {
				Log.LOGGER.error(STRINGS[11], frameCount);
			} else {
				Log.LOGGER.error(STRINGS[0]);
			}
		}
		// These steps also run after a caught Error, so any frames still queued are dropped by
		// clear().
		if (progressListener != null) {
			progressListener.accept(1.0f, STRINGS[9]);
		}
		Log.LOGGER.info(STRINGS[1]);
		frames.clear();
	}

	/**
	 * In debug mode an empty path falls back to defaultPath.
	 */
	public boolean startRecording(Path path) {
		boolean debugMode = Feature2.DebugMode.isEnabled();
		if (debugMode && "".equals(path.toString())) {
			return startRecording(defaultPath.toFile());
		}
		return startRecording(path.toFile());
	}

	public boolean startRecording(String path) {
		boolean debugMode = Feature2.DebugMode.isEnabled();
		if (debugMode && "".equals(path)) {
			return startRecording(defaultPath.toFile());
		} else {
			File f = new File(path);
			return startRecording(new File(path));
		}
	}

	/**
	 * outputFile is assigned before the running check, so a rejected call still changes what
	 * getOutputFile returns.
	 */
	public boolean startRecording(File output) {
		this.outputFile = output;
		if (running) {
			return false;
		}

		// Each call creates its own single-thread scheduler for the capture task.
		ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
		int period = 1000 / FPS;
		// Makes the caller wait until the writer thread has set running, so the return value
		// reflects whether setup succeeded.
		CountDownLatch countDownLatch = new CountDownLatch(1);

		Thread writerThread = new Thread(() -> {
			VideoWriter writer;
			AppearanceFactory display = this.context.getDisplay();
			try {
				Size frameSize = new Size(display.getWidth(), display.getHeight());
				writer = createWriter(output, frameSize);
				display.addRenderListener(renderListener);

				Robot robot = new Robot();
				captureTask = scheduler.scheduleAtFixedRate(() -> captureFrame(robot), period, period, TimeUnit.MILLISECONDS);
				running = true;

				countDownLatch.countDown();
				writeFrames(writer);
			} catch (AWTException e) {
				Log.LOGGER.error(STRINGS[2]);
			}
		});
		writerThread.start();
		Log.LOGGER.info(STRINGS[8]);
		try {
			// An interrupt ends the wait early, and the current value of running is returned.
			countDownLatch.await();
		} catch (InterruptedException ignored) {

		}
		return running;
	}

	/**
	 * Runs on the scheduler thread. It takes a screenshot only when no cached frame exists.
	 */
	private void captureFrame(Robot robot) {
		if (lastFrame == null) {
			BufferedImage bufferedImage = ScreenshotEditor.captureScreen(robot,
					context.getDisplay());
			lastFrame = MatConverter.fromBufferedImage(bufferedImage);
		}
		frames.add(lastFrame);
	}

	/**
	 * Queue size and frameCount are captured before running is cleared, so drain progress starts
	 * at 0. cancel(false) lets a capture already in progress finish, and the method returns false
	 * if capture was never scheduled.
	 */
	public boolean stopRecording() {
		pendingFrames = frames.size();
		finalFrameCount = frameCount;
		running = false;
		context.getDisplay().removeRenderListener(renderListener);
		if (captureTask != null) {
			return captureTask.cancel(false);
		}
		return false;
	}

	/**
	 * Odd dimensions are rounded up to even. The first call fixes frameSize; later images are
	 * redrawn at that size. For example, a first image of 1921x1081 sets 1922x1082, and a later
	 * 1920x1080 image is stretched to 1922x1082.
	 */
	private BufferedImage scaleImage(BufferedImage originalImage) {
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();

		// Make sure the dimensions are even
		if (originalImage.getWidth() % 2 != 0) {
			width++;
		}
		if (originalImage.getHeight() % 2 != 0) {
			height++;
		}

		BufferedImage targetImage = null;
		Graphics2D g2d = null;
		if (frameSize.getWidth() != 0 || frameSize.getHeight() != 0) {
			if (width != frameSize.getWidth() || height != frameSize.getHeight()) {
				targetImage = new BufferedImage((int) frameSize.getWidth(), (int) frameSize.getHeight(),
						originalImage.getType());
				g2d = targetImage.createGraphics();
				g2d.drawImage(originalImage, 0, 0, (int) frameSize.getWidth(), (int) frameSize.getHeight(), null);
			} else {
				targetImage = new BufferedImage(width, height, originalImage.getType());
				g2d = targetImage.createGraphics();
				g2d.drawImage(originalImage, 0, 0, width, height, null);
			}
		} else {
			frameSize.setSize(width, height);
			targetImage = new BufferedImage(width, height, originalImage.getType());
			g2d = targetImage.createGraphics();
			g2d.drawImage(originalImage, 0, 0, width, height, null);
		}
		if (g2d != null) {
			g2d.dispose();
		}

		return targetImage;
	}

	public void setContext(Recordable context) {
		this.context = context;
	}

	public Recordable getContext() {
		return context;
	}

	/**
	 * While recording, or before any stop, it sends a null progress. After a stop it sends 1 -
	 * current/pending; for example, pending 200 and current 50 give 0.75.
	 */
	public void reportProgress(int currentFrames) {
		if (progressListener == null)
			return;

		if (running || pendingFrames == -1) {
			progressListener.accept(null, STRINGS[5]);
			return;
		}

		float progress = 1.0f - (currentFrames / (float) pendingFrames);
		progressListener.accept(progress, CollectionUtil.format(STRINGS[4], new Object[]{currentFrames}));
	}

}
