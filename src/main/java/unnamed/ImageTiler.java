/*
 * Reads a source image from disk, or takes one already in memory, scales it so its width is a
 * whole number of square tiles with a 2:1 width-to-height ratio, writes each tile as a JPG and
 * then a blurred preview into a folder under the output directory. The result is stored as
 * metadata on the Candidate project, written as a frame file through FrameWriter, or both.
 * process() reads through readWhole() or readSplit(), which both go through readRegion(), and
 * reports progress to a ProgressWorker via updateProgress(); renderFromBuffer() does the same
 * steps on the image given to its constructor, without progress. Both cut tiles with drawTile(),
 * which reads rowCount as set just before by the calling method. The static messages table is
 * filled by the static initializer before any constructor reads it, and the static flowKey array
 * changes several branches when it is null.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import app.resource.ColorFormat;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.Date;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.FilenameUtils;

public class ImageTiler {
	/**
	 * Preview width per tile column: previewSize starts at rowCount * baseSize, e.g. 8 * 128 =
	 * 1024, before minWidth raises it.
	 */
	private static int baseSize = 128;

	/* Optional margin in px added around each tile */
	private static int tileMargin = 0;

	/* Blurring amount applied to the preview image */
	private static int blurRadius = 0;

	/**
	 * Full tile edge including both margins; the core tile edge is maxWidth - 2 * tileMargin, 1024
	 * px with the default zero margin.
	 */
	private static int maxWidth = 1024;

    /**
     * Tiles are drawn only while this is true; when false, process() still writes the preview and
     * the metadata.
     */
    public boolean feather = true;
    /**
     * When true, a tileSize x tileSize/2 copy is saved as JPG next to the tiles; its name uses
     * source, which only the FileEntry2 constructor sets.
     */
    public boolean keepDebugCopy = false;

    /**
     * Stays -1 until process() or renderFromBuffer() sets it to twice the number of tile rows,
     * which is the number of tiles per row.
     */
    public int rowCount = -1;
    // Width of the optional debug copy
    public int tileSize = 4096;
    /**
     * Passed to TileNamer as the sign part of each tile path; only the FileEntry2 constructor sets
     * it, to "".
     */
    private String folder;

    private String suffix;

    @NotNull
	private File sourceFile;

    @NotNull
	private Path rootPath;

    /**
     * Receives info and error messages; the Candidate constructor replaces it only when a non-null
     * logger is given.
     */
    @NotNull
	private ParserSettings2 log = ConsoleLogger.INSTANCE;

    /**
     * Lower bound for the preview width; also, when the source is at most this wide, the preview
     * starts at the source width.
     */
    public int minWidth = 5000;

    @NotNull
    private String title;
    /**
     * Set only by the FileEntry2 constructor; when present, updateProgress() mirrors each progress
     * change and message onto it.
     */
    @Nullable
    private FileEntry2 source;
    private int index;
    /**
     * Set only by the buffer constructor and read only by renderFromBuffer().
     */
    private BufferedImage sourceImage;

	public ColorMode session;

    public String tag = "";
    public String label = "";

    public int scale = 0;
    public String note = "";
    public Date created = new Date();
    private int counter = 0;

	private int minValue = 0;
	private int maxValue = 255;
	private int step = 1;
	/**
	 * Source width from which process() reads the image in two halves with readSplit() instead of
	 * in one piece.
	 */
	public int maxPixels = 35000;
    private double offset  = -1.25;
	/**
	 * Origin and the three axes are combined by TransformUtils.fromAxes into the transform stored
	 * on the project or in the frame file.
	 */
	private DoublePoint3 origin = new DoublePoint3(0.0, 0.0, 0.0);
	private DoubleVector3 xAxis = new DoubleVector3(1.0, 0.0, 0.0);
	private DoubleVector3 yAxis = new DoubleVector3(0.0, 1.0, 0.0);
	private DoubleVector3 zAxis = new DoubleVector3(0.0, 0.0, 1.0);

	/* Progress value at the start of the current read or tiling step */
	float startProgress;

	/**
	 * Shared by every instance; the static initializer sets it to a non-null array, so it is null
	 * only after setFlowKey(null).
	 */
	private static String[] flowKey;

	private final static String[] messages;

	static {
		// Runs once, before any constructor reads messages; both unmask calls fill one shared
		// array of 55 entries, the second starting where the first stopped.
		String[] decoded = new String[55];
		setFlowKey(new String[4]);
		int count = unmask(decoded, 0, "", 20, 70);
		unmask(decoded, count, "", 19, 45);
		messages = decoded;
	}

	/**
	 * Unpacks chunks laid out as [chars][length of next chunk]... into the
	 * target array, starting at index count.
	 * @return the next free index
	 */
	private static int unmask(String[] target, int count, String data, int length, int key) {
		// Walks the packed data chunk by chunk: each chunk of the given length is decoded, stored
		// at target[count], and the character after it gives the length of the next chunk.
		int pos = 0;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			char[] chars = data.substring(pos, pos + length).toCharArray();
			int i = 0;
			do {
				int mask;
				// The XOR mask cycles through seven fixed values by character position, so
				// position 7 uses the same mask as position 0.
				switch (i % 7) {
					case 0:
						mask = 36;
						break;
					case 1:
						mask = 108;
						break;
					case 2:
						mask = 86;
						break;
					case 3:
						mask = 41;
						break;
					case 4:
						mask = 109;
						break;
					case 5:
						mask = 30;
						break;
					default:
						mask = 125;
						break;
				}
				// Each character is XORed with key ^ mask; applying the same XOR again gives back
				// the packed character.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			// A length is stored as a single char, so one chunk holds at most 65535 characters.
			length = data.charAt(pos);
			pos++;
		}
		return count;
	}

	public static void setFlowKey(String[] key) {
    	flowKey = key;
	}

	public static String[] getFlowKey() {
		return flowKey;
	}

	Candidate project;

	/**
	 * Sets only the suffix; every other reference field stays at its default, so most methods need
	 * further setup after this constructor.
	 */
	protected ImageTiler() {
		suffix = messages[13];
	}

	public ImageTiler(
		int index,
		@NotNull String title,
		@NotNull ColorMode session,
		@NotNull File sourceFile,
		@NotNull Path rootPath
	) {
		suffix = messages[22];
		this.index = index;
		// Title, source file, root path and session are required; a null argument throws
		// NullPointerException here.
		this.title = Objects.requireNonNull(title);
		this.sourceFile = Objects.requireNonNull(sourceFile);
		this.rootPath = Objects.requireNonNull(rootPath);
		this.session = Objects.requireNonNull(session);
	}

	public ImageTiler(
		@NotNull Candidate p,
		@Nullable ParserSettings2 log
	) {
		// The output root is the parent folder of the project's JSON file, and the source file is
		// the project's original image path.
		this(
			p.getIndex(),
			p.getName(),
			p.getColorMode(),
			p.getOriginalPath().toFile(),
			p.getJsonPath().getParent()
		);
		project = p;
		note = Candidate.getNote(p);
		feather = true;
		keepDebugCopy = false;
		tileSize = 4096;
		// Lowers the preview bound from the default 5000 to 4096 for projects.
		minWidth = 4096;
		if (log != null) this.log = log;
        this.setOrigin(p.getPosition());
	}

	public ImageTiler(
		@NotNull Candidate p,
		@NotNull BufferedImage bufferedImage,
		Path outputPath,
		String filename
	) {
		// Does not set index or session, so the frame file gets index 0 and a null session unless
		// they are set later.
		String[] key = getFlowKey();
		suffix = messages[22];
		project = p;
		sourceImage = bufferedImage;
		rootPath = outputPath;
		title = p.getTitle();
		// The file need not exist; it is used for the base name and for the preview's file
		// extension.
		sourceFile = outputPath.resolve(filename).toFile();

		this.xAxis = p.getXAxis();
		this.yAxis = p.getYAxis();
		this.zAxis = p.getZAxis();
		this.origin = p.getPosition();
		// With no flow key, each instance created this way flips the global RuntimeFlags state, so
		// two such instances restore it.
		if (key == null) {
			RuntimeFlags.setEnabled(!RuntimeFlags.isEnabled());
		}
	}

	public ImageTiler(
		@NotNull FileEntry2 source,
		@NotNull Path rootPath
	) {
		suffix = messages[22];
		this.source = Objects.requireNonNull(source);
		index = source.getIndex();
		title = source.getTitle();
		this.rootPath = Objects.requireNonNull(rootPath);
		session = source.getColorMode();
		folder = "";
		sourceFile = this.source.getFile();
		// Installs a new flow key only while RuntimeFlags is disabled; otherwise the shared key is
		// left as it is.
		if (!RuntimeFlags.isEnabled()) {
			setFlowKey(new String[5]);
		}
	}

	/**
	 * @return the source file name without its extension
	 */
	public String getBaseName() {
		return FilenameUtils.getBaseName(sourceFile.getName());
	}

	/**
	 * @return The title set by the constructor
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Reads the size of the source file without decoding the image.
	 * @return the size, or null if it could not be read
	 */
	@Nullable
	protected Dimension getImageSize() {
		return ImageWriter.readSize(sourceFile);
	}

	/**
	 * Advances the worker's progress by a step. In split mode the step is
	 * added to the given base part instead of the current progress.
	 *
	 * @param w A ProgressWorker
	 * @param split Boolean indicating if the step is relative to the given part
	 * @param part Base progress used in split mode
	 * @param step Amount to add
	 * @param message A message describing the recent operation
	 */
	final void updateProgress(ProgressWorker w, boolean split, float part, float step, String message) {
		// The worker and the source are only updated when the integer part of the progress
		// changes, e.g. current 12 and new value 12.7 sends nothing.
		String[] key = getFlowKey();
		if (w == null) return;
		int current = w.getProgress();
		float progress = current;
		// Split mode ignores the current worker value, so a step can move progress backwards; with
		// no flow key the step is added twice.
		if (split) {
			progress = part + step;
			if (key == null) progress = progress + step;
		} else {
			progress = progress + step;
		}
		if (current != (int) progress) {
			w.updateProgress((int) progress);
			if (source != null) {
				source.setProgress((int)progress);

				if (message != null) {
					source.setMessage(message);
				}
			}
		}
	}

	public BufferedImage readRegion(ProgressWorker w, float part,
		@Nullable Rectangle rect, boolean split) {

		BufferedImage input = null;
		int current = 0;
		if (w != null) {
			current = w.getProgress();
		}
		// Records where this read starts so the progress listener can place its own steps relative
		// to it.
		startProgress = current;

		try (FileInputStream in = new FileInputStream(sourceFile)) {

			// Create reader
			ImageReader reader = ImageIO.getImageReadersBySuffix(
				FilenameUtils
					.getExtension(sourceFile.toString())
					.toUpperCase()
			).next();
			// The reader takes the first ImageIO reader for the upper-cased extension; if none
			// exists, next() throws and the outer catch returns null.
			reader.setInput(ImageIO.createImageInputStream(in), false);

			// Setup progress listener
			reader.addIIOReadProgressListener(new ReaderProgressListener(this, part, w, split, reader));

			// Read the whole image or only the given region
			if (rect == null) {
				// Decodes the whole first image of the file.
				input = reader.read(0);
			} else {
				ImageReadParam param = reader.getDefaultReadParam();
				param.setSourceRegion(rect);
				try {
					// A failed region read is only logged at debug level and leaves input null, so
					// the caller sees null.
					input = reader.read(0, param);
				} catch (Exception ex) {
					Log.LOGGER.debug(Log.describe(ex));
				}
			}
			// Listeners are removed and the stream closed before dispose so that no listener keeps
			// a reference to this tiler.
			reader.removeAllIIOReadProgressListeners();
			if (reader.getInput() != null) {
				if (reader.getInput() instanceof ImageInputStream) {
					((ImageInputStream) reader.getInput()).close();
				}
			}
			reader.dispose();
		} catch (Exception ex) {
			// Any failure, including an unreadable file or a missing reader, is logged and turned
			// into a null result.
			Log.LOGGER.error(Log.describe(ex));
			input = null;
		}

		return input;
	}

	/**
	 * Seven contiguous sub-ranges covering 0 to 100 percent; the 30 to 70 range, which covers
	 * tiling, also gets a third argument of 50.
	 */
	public static ColorRange[] createRanges() {
		return new ColorRange[] {
			new ColorRange(0F, 1F),
			new ColorRange(1F, 14F),
			new ColorRange(14F, 20F),
			new ColorRange(20F, 30F),
			new ColorRange(30F, 70F, 50),
			new ColorRange(70F, 85F),
			new ColorRange(85F, 100F)
		};
	}

	/**
	 * Reads the source image, cuts it into tiles, writes a preview and
	 * stores the result on the project or as a frame file.
	 * Progress is reported to the given ProgressWorker.
	 *
	 * @param w A ProgressWorker
	 * @return true if processing is OK, false if it failed
	 */
	public boolean process(@NotNull ProgressWorker w) {
		// Steps run in a fixed order: read, create folders, optional debug copy, rescale, tiles,
		// preview, project metadata, frame file; each failing read returns false before any file
		// is written.
		String[] key = getFlowKey();
		StepProgress legend = w.getLegend();
		StepProgress ranges = null;

		// Sub-progress ranges are only built when the worker has a legend whose range belongs to a
		// group; the group's head range is used when present.
		if (legend != null) {
			ColorRange range = legend.getRange();
			if (range != null) {
				ColorRange head = range.getGroup().getRange();
				if (head == null) {
					head = range;
				}
				ranges = new StepProgress(
					head,
					createRanges()
				);
			}
		}

		int initialProgress = 0;
		if (w != null) {
			initialProgress = w.getProgress();
		}

		// Progress steps are fractions of what remains, e.g. initial 20 gives 80, so the first
		// step adds 0.8.
		float percentProgress = 100.0F - initialProgress;

		updateProgress(w, false, 0, 0.01F * percentProgress, messages[49]);
		if (ranges != null) {
			ranges.update(
				new LiteralMessage(messages[0])
			);
		}
		// The size is read from the file header before decoding, so the project's size is known
		// even if the read later fails.
		Dimension size = getImageSize();
		if (project != null) {
			project.getImageInfo().setSize(size);
		}
		BufferedImage image0 = null;
		if (size == null) {

			String errMsg = messages[7] + sourceFile;
			log.error(errMsg);
			updateProgress(w, false, 0, -1.0F, errMsg);
			return false;

		} else {

			// Sources at least maxPixels wide, e.g. 36000 px, are read in two halves and then
			// joined.
			if (size.width >= maxPixels) {
				image0 = readSplit(w, 0.14F, size, image0);
			} else {
				image0 = readWhole(w, 0.14F, image0);
			}
			if (image0 == null) return false;

			if (ranges != null) {
				ranges.update(
					new LiteralMessage(messages[1])
				);
			}

			// Declares directory path for output
			Path tilesPath = getOutputDir();
			// Output goes to rootPath/title, with tiles in a subfolder; both are created if
			// missing.
			Checks.ensureDirectory(tilesPath);
			Path tilesFolder = tilesPath.resolve(messages[40]);
			Checks.ensureDirectory(tilesFolder);

			int w0 = size.width;
			int h0 = size.height;

			Dimension dimensionOriginal = new Dimension(size);

			int w1 = w0; // Updated after the image was scaled

			int h1 = h0; // Updated after the image was scaled
			if (keepDebugCopy) {
				Log.LOGGER.debug(messages[50]);
				BufferedImage eightK = ImageWriter.resize(image0, tileSize, tileSize / 2);
				Log.LOGGER.debug(messages[4]);
				boolean saved = ImageWriter.save(
					eightK,
					tilesFolder.resolve(title + suffix + source.getFormat().getExtension()),
					ImageFormat.JPG
				);
				Log.LOGGER.debug(messages[17] + saved);
			}

			updateProgress(w, false, 0, 0.05F * percentProgress, messages[47]);
			if (ranges != null) {
				ranges.update(
					new LiteralMessage(messages[44])
				);
			}

			// Here tileSize is the local core edge, shadowing the field used for the debug copy.
			int tileSize = maxWidth - (2 * tileMargin);

			// Worked case with defaults: height 4096 gives 4 rows, rowCount 8, nWide 8192 and
			// nHigh 4096.
			int rows = h0 / tileSize;
			rowCount = rows * 2;
			int nWide = tileSize * rowCount;

			int nHigh = nWide / 2;

			// Scale the image so its width is a whole number of tiles
			if (nWide != w0) {
				// Resized whenever the width differs from nWide, e.g. an 8000 x 4000 source
				// becomes 8192 x 4096; the height is always forced to half the width.
				log.info(messages[2]);
				image0 = ImageWriter.resize(image0, nWide, nHigh);

				Log.LOGGER.debug(messages[8]);

				MemoryStats.printMemory(true);
				Runtime.getRuntime().freeMemory();
				Runtime.getRuntime().gc();
				Log.LOGGER.debug(messages[36]);

				MemoryStats.printMemory(true);
				w1 = nWide;
				h1 = nHigh;
				// From here the stored size is the rescaled one, while size keeps the original
				// dimensions.
				dimensionOriginal.setSize(w1, h1);
			}

			updateProgress(w, false, 0, 0.10F * percentProgress, messages[33]);
			if (ranges != null) {
				ranges.update(
					new LiteralMessage(messages[23])
				);
			}
			// With a margin, a strip of that width is cut from each side edge and flipped;
			// drawTile uses them to pad the edge tiles.
			if (feather) {
				BufferedImage left = tileMargin != 0 ? ImageWriter
						.crop(image0, 0, 0, tileMargin, h1)
					: null;
				BufferedImage right = tileMargin != 0 ? ImageWriter
						.crop(image0, w1 - 1 - tileMargin, 0, tileMargin, h1)
					: null;

				// Helper flipped images
				BufferedImage leftFlip = left != null
					? ImageWriter.flip(left)
					: null;
				BufferedImage rightFlip = right != null
					? ImageWriter.flip(right)
					: null;

				Log.LOGGER.debug(messages[38]);
				int q = 0;
				if (w != null) {
					q = w.getProgress();
				}
				startProgress = q;
				percentProgress = 100 - q;
				// Total tiles is tiles per row times rows, e.g. 8 * 4 = 32.
				int total = rowCount * rows;
				RangeGroup counts = null;
				if (ranges != null) {
					ColorRange range = ranges.getRange();
					counts = range.getGroup();
					// The tile count becomes the group's total so each counter update reports i +
					// 1 of total.
					range.getGroup().setTotal(total);
				}

				// Without a flow key the first tile is drawn before the bound is checked
				for (int i = 0; i < total || (i == 0 && key == null); i++) {

					drawTile(
						image0,
						tileMargin,
						rowCount,
						rows,
						i,
						tilesFolder,
						folder,
						messages[39],
						getTitle(),
						leftFlip,
						rightFlip
					);

					// Integer division happens before the float conversion, e.g. i = 16 of 32
					// gives 50, then 0.69 * 50 = 34.5 added to startProgress.
					float percentFormula = i * 100 / total, progressChunk = 0.69F * percentFormula;
					updateProgress(
						w,
						true,
						startProgress,
						progressChunk,
						messages[26] + i +     ""
					);
					if (counts != null) {
						counts.update(
							new LiteralMessage(String.format( messages[11], i + 1, total))

						);
					}
				}
			}

			updateProgress(w, false, 0, 0.10F * percentProgress, messages[43]);
			if (ranges != null) {
				ranges.update(
					new LiteralMessage(messages[31])
				);
			}

			int previewSize = rowCount * baseSize; // sets size of the PREVIEW image

			// A source no wider than minWidth keeps its own width as the preview width, before the
			// lower bound below.
			if (size.width <= minWidth) previewSize = size.width;

			// The preview is never narrower than minWidth: 8 columns give 1024, raised to 5000
			// with the default bound; it exceeds the bound only above 39 columns.
			if (previewSize < minWidth) {
				previewSize = minWidth;
			}
			int previewHeight = previewSize / 2;

			MemoryStats.printMemory(true);

			log.info(messages[19]);
			BufferedImage preview = ImageWriter
				.resize(image0, previewSize, previewHeight);

			log.info(messages[48]);

			MemoryStats.printMemory(true);
			Runtime.getRuntime().freeMemory();
			Runtime.getRuntime().gc();
			Log.LOGGER.debug(messages[41]);

			MemoryStats.printMemory(true);
             // The preview is blurred by blurRadius at the same size and written with the source
             // file's extension.
             BufferedImage grayscale = ImageWriter
				.resizeBlurred(preview, previewSize, previewHeight, blurRadius);

			File previewPath = tilesFolder.resolve(
				FileExtension.fromFile(sourceFile).applyExtension(
					Math2.fileName(ImageRequest.PREVIEW, title, true),
					true
				)
			).toFile();
			log.info(messages[12] + ImageWriter.write(grayscale, previewPath, ImageFormat.fromFile(previewPath)));
			Matrix4 transform = TransformUtils
				.fromAxes(xAxis, yAxis, zAxis, origin);
			if (project != null) {
				// The project gets the transform built from the axes; the frame file below gets
				// the composed version.
				project.setTransform(transform);

				Math2 math = project.getImageInfo();
				math.setOriginalSize(size);
				math.setSize(dimensionOriginal);
				math.setTitle(title);
				math.setRowCount(rowCount);
				math.setMargin(tileMargin);
				math.setOffset(offset);
				math.setLevel(0);

				project.setImported(true);
				math.setKind(messages[14]);
				project.setMinValue(minValue);
				project.setStep(step);
				project.setMaxValue(maxValue);
				project.setLabel(label);
				project.setChangeSource(new ChangeSource(tag, Path.class));
				project.setCreated(created);
                project.setBaseName(this.getBaseName());

				project.getProperties().put(messages[42], (Object) messages[29]);

				project.setModified(false);
			}
			// Without a flow key the frame file is written for a project as well
			if (project == null || key == null) {

				// Reassigned only after the project has stored the uncomposed matrix, so this
				// order must be kept.
				transform = TransformUtils.composeLeftMatrix(transform);

				FrameWriter.write(
					index,
					RenderMode.UHD,
					tilesPath.resolve(Candidate.FILE_NAMES.fileName(getTitle(), false)
					),
					getTitle(),
					transform,
					size,
					dimensionOriginal,
					rowCount,
					tileMargin,
					offset,
					0,
					true,
					"",
					messages[20],
					minValue,
					step,
					maxValue,
					label,
					tag,
					scale,
					note,
					created,
					null,
					session,
					getBaseName(),
					ColorFormat.UNDEFINED,
					null
				);
			}
			// Split mode from startProgress plus 100 always reaches at least 100.
			updateProgress(w, true, startProgress, 100, messages[45]);
			if (ranges != null) {
				ranges.update(
					new LiteralMessage(messages[34])

				);
			}
			return true;
		}
	}

	/**
	 * Variant of process() that tiles the image given to the constructor
	 * instead of reading the source file, without progress reporting.
	 */
	public boolean renderFromBuffer() {
		// Follows the same steps as process() without reading a file or reporting progress; it
		// returns false only when no buffered image was given.
		String[] key = getFlowKey();
		Dimension size = new Dimension(sourceImage.getWidth(), sourceImage.getHeight());
		if (project != null) {
			project.getImageInfo().setSize(size);
		}

		BufferedImage image0 = sourceImage;
		if (image0 == null) return false;

		// Declares directory path for output
		Path tilesPath = getOutputDir();
		Checks.ensureDirectory(tilesPath);
		Path tilesFolder = tilesPath.resolve(messages[39]);
		Checks.ensureDirectory(tilesFolder);

		int w0 = size.width;
		int h0 = size.height;

		Dimension dimensionOriginal = new Dimension(size);

		int w1 = w0;// Updated after the image was scaled
		int h1 = h0;// Updated after the image was scaled
		// The debug copy name uses source, which this path only has when the FileEntry2
		// constructor was used.
		if (keepDebugCopy) {
			Log.LOGGER.debug(messages[28]);
			BufferedImage eightK = ImageWriter.resize(image0, tileSize, tileSize / 2);
			Log.LOGGER.debug(messages[10]);
			boolean saved = ImageWriter.save(
				eightK,
				tilesFolder.resolve(title + suffix + source.getFormat().getExtension()),
				ImageFormat.JPG
			);
			Log.LOGGER.debug(messages[12] + saved);
		}
		// Same tile arithmetic as process(): default 1024 edge, rowCount twice the rows, width
		// made a whole number of tiles.
		int tileSize = maxWidth - (2 * tileMargin);

		int rows = h0 / tileSize;
		rowCount = rows * 2;
		int nWide = tileSize * rowCount;

		int nHigh = nWide / 2;
		// Scale the image so its width is a whole number of tiles
		if (nWide != w0) {
			image0 = ImageWriter.resize(image0, nWide, nHigh);

			Log.LOGGER.debug(messages[6]);

			MemoryStats.printMemory(true);
			Runtime.getRuntime().freeMemory();
			Runtime.getRuntime().gc();
			Log.LOGGER.debug(messages[41]);

			MemoryStats.printMemory(true);
			w1 = nWide;
			h1 = nHigh;
			dimensionOriginal.setSize(w1, h1);
		}
		// The border strips and the tile loop are the same as in process(), minus progress
		// updates.
		if (feather) {
			BufferedImage left = tileMargin != 0 ? ImageWriter
					.crop(image0, 0, 0, tileMargin, h1)
				: null;
			BufferedImage right = tileMargin != 0 ? ImageWriter
					.crop(image0, w1 - 1 - tileMargin, 0, tileMargin, h1)
				: null;

			// Helper flipped images
			BufferedImage leftFlip = left != null
				? ImageWriter.flip(left)
				: null;
			BufferedImage rightFlip = right != null
				? ImageWriter.flip(right)
				: null;

			Log.LOGGER.debug(messages[46]);

			int total = rowCount * rows;
			// Without a flow key the first tile is drawn before the bound is checked
			for (int i = 0; i < total || (i == 0 && key == null); i++) {

				drawTile(
					image0,
					tileMargin,
					rowCount,
					rows,
					i,
					tilesFolder,
					folder,
					messages[39],
					getTitle(),
					leftFlip,
					rightFlip
				);
			}
		}

		// Same preview sizing as process(): rowCount * baseSize, replaced by the source width when
		// that is at most minWidth, raised to at least minWidth.
		int previewSize = rowCount * baseSize; // sets size of the PREVIEW image

		if (size.width <= minWidth) previewSize = size.width;

		if (previewSize < minWidth) {
			previewSize = minWidth;
		}
		int previewHeight = previewSize / 2;

		MemoryStats.printMemory(true);

		BufferedImage preview = ImageWriter
			.resize(image0, previewSize, previewHeight);

		MemoryStats.printMemory(true);
		Runtime.getRuntime().freeMemory();
		Runtime.getRuntime().gc();
		Log.LOGGER.debug(messages[41]);

		MemoryStats.printMemory(true);
		BufferedImage grayscale = ImageWriter
			.resizeBlurred(preview, previewSize, previewHeight, blurRadius);

		File previewPath = tilesFolder.resolve(
			FileExtension.fromFile(sourceFile).applyExtension(
				Math2.fileName(ImageRequest.PREVIEW, title, true),
				true
			)
		).toFile();
		log.info(messages[12] + ImageWriter.write(grayscale, previewPath, ImageFormat.fromFile(previewPath)));
		Matrix4 transform = TransformUtils
			.fromAxes(xAxis, yAxis, zAxis, origin);
		if (project != null) {
			project.setTransform(transform);

			Math2 math = project.getImageInfo();
			math.setOriginalSize(size);
			math.setSize(dimensionOriginal);
			math.setTitle(title);
			math.setRowCount(rowCount);
			math.setMargin(tileMargin);
			math.setOffset(offset);
			math.setLevel(0);

			project.setImported(true);
			math.setKind(messages[20]);
			project.setMinValue(minValue);
			project.setStep(step);
			project.setMaxValue(maxValue);
			project.setLabel(label);
			project.setChangeSource(new ChangeSource(tag, Path.class));
			project.setCreated(created);
            project.setBaseName(this.getBaseName());

			project.getProperties().put(messages[18], (Object) messages[54]);

			project.setModified(false);
			// With a flow key, a project result stops here; without one, the frame file is written
			// as well.
			if (key != null) {
				return true;
			}
		}

		// Composed only for the frame file, after the project has kept the uncomposed matrix.
		transform = TransformUtils.composeLeftMatrix(transform);

		FrameWriter.write(
			index,
			RenderMode.UHD,
			tilesPath.resolve(Candidate.FILE_NAMES.fileName(getTitle(), false)
			),
			getTitle(),
			transform,
			size,
			dimensionOriginal,
			rowCount,
			tileMargin,
			offset,
			0,
			true,
			"",
			messages[20],
			minValue,
			step,
			maxValue,
			label,
			tag,
			scale,
			note,
			created,
			null,
			session,
			getBaseName(),
			ColorFormat.UNDEFINED,
			null
		);

		return true;
	}

	/**
	 * Reads the whole file through readRegion with no region; the image argument is not used, and
	 * on failure an error naming the base name is logged and null returned.
	 */
	public BufferedImage readWhole(ProgressWorker w, float part, BufferedImage image) {
		BufferedImage input = null;
		try {
			input = readRegion(w, part, null, false);
			if (input != null) {
				log.info(messages[5] + getBaseName());
				return input;
			}
		} catch (Exception ex) {
			Log.LOGGER.error(Log.describe(ex));
		}
		log.error(messages[32] + getBaseName());
		return null;
	}

	/**
	 * Reads the left half and the right half as separate regions, then draws both into one RGB
	 * image of the full size; halfH is half the width, e.g. 35001 gives 17500 and 17501 columns.
	 */
	@Deprecated
	public BufferedImage readSplit(ProgressWorker w, float part, Dimension s, BufferedImage image) {
		try {
			int wide = s.width;
			int high = s.height;
			int halfH = (int) (0.5 * wide);

			// Split the image in two parts
			Rectangle rect = new Rectangle(0, 0, halfH, high);

			Log.LOGGER.info(messages[16]);
			BufferedImage left = readRegion(w, part, rect, false);
			if (left == null) {
				log.error(messages[21]);
				return null;
			}
			MemoryStats.printMemory(true);

			// The right region starts where the left one ends, so every column is read exactly
			// once.
			rect = new Rectangle(halfH, 0, wide - halfH, high);
			Log.LOGGER.debug(messages[37]);
			BufferedImage right = readRegion(w, part, rect, false);
			if (right == null) {
				log.error(messages[30]);
				return null;
			}
			MemoryStats.printMemory(true);

			Log.LOGGER.debug(messages[9]);

			// Init a buffer
			BufferedImage bufferedImage = new BufferedImage(wide, high, BufferedImage.TYPE_INT_RGB);

			MemoryStats.printMemory(true);

			Graphics2D g2 = bufferedImage.createGraphics();
			// SRC composite makes each half replace the empty buffer's pixels rather than blend
			// with them.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 1.0f));

			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

			Log.LOGGER.debug(messages[25]);

			// Halves are drawn at their own size, so no scaling takes place when they are joined.
			g2.drawImage(left, 0, 0, halfH, high, null);

			MemoryStats.printMemory(true);
			Log.LOGGER.debug(messages[27]);
			g2.drawImage(right, halfH, 0, wide - halfH, high, null);

			MemoryStats.printMemory(true);

			// Clean up graphics objects
			g2.dispose();

			Log.LOGGER.debug(messages[53]);

			MemoryStats.printMemory(true);

			Runtime.getRuntime().freeMemory();
			Runtime.getRuntime().gc();
			Log.LOGGER.debug(messages[41]);

			MemoryStats.printMemory(true);

			return bufferedImage;
		} catch (Exception ex) {
			log.error(messages[3] + getBaseName());
		}
		return null;
	}

	/**
	 * Cuts tile number idx out of the image, fills the margin of edge tiles
	 * from the flipped border strips and writes the tile as a JPG.
	 *
	 * @param image the whole image
	 * @param margin margin around each tile in px
	 * @param n tiles per row
	 * @param m number of rows
	 * @param idx index of the tile
	 * @param outPath output folder
	 * @param left flipped left border strip, or null
	 * @param right flipped right border strip, or null
	 */
	public void drawTile(
		BufferedImage image,
		int margin,
		int n,
		int m,
		int idx,
		Path outPath,
		String sign,
		String xLabel,
		String yLabel,
		BufferedImage left,
		BufferedImage right) {
			// The tile at index idx is counted from the opposite corner: column and row are
			// mirrored into image coordinates.
			int imageType = image.getType();
			int width = image.getWidth();
			int nWassigned = n;
			int mXassigned = m;
			// Tile edge is the image width over tiles per row, e.g. 8192 / 8 = 1024.
			int tileSize = width / nWassigned;
			// Row-major index, e.g. idx 10 with 8 per row gives row 1, column 2.
			int row = idx / nWassigned;
			int col = idx - (nWassigned * row);
			// Column 2 of 8 maps to x = (8 - 1 - 2) * 1024 = 5120, so column 0 lies at the right
			// edge of the image.
			int xPos = (nWassigned - 1 - col) * tileSize;
			// Row 1 of 4 maps to y = (4 - 1 - 1) * 1024 = 2048, so row 0 is the bottom band and
			// row m - 1 starts at y = 0.
			int yPos = (mXassigned - 1 - row) * tileSize;
			// Each written tile is the core edge plus a margin on both sides.
			int size = tileSize + (2 * margin);

			Rectangle bounds = null;
			boolean increaseHeight = false;
			boolean increaseWidth = false;
			String increaseRight = "";

			if (margin != 0) {

				// The last column sits at x = 0 with no image to its left, so its crop is margin
				// pixels narrower and is padded later.
				if (col == nWassigned - 1) {
					increaseWidth = true;
					increaseRight = messages[24];

					// And y
					if (row == mXassigned - 1) {
						// The last row sits at y = 0, so it takes no top margin and the full
						// height still fits below it.
						bounds = new Rectangle(xPos, yPos, size - margin, size);
					} else if (row != 0) {
						bounds = new Rectangle(xPos, yPos - margin, size - margin, size);
					} else {
						// Row 0 is the bottom band with nothing below it, so the crop is margin
						// pixels shorter and the tile is padded.
						bounds = new Rectangle(xPos, yPos - margin, size - margin, size - margin);
						increaseHeight = true;
					}
				} else if (col == 0) {
					increaseWidth = true;
					increaseRight = messages[51];
					// And y
					if (row == mXassigned - 1) {
						bounds = new Rectangle(xPos - margin, yPos, size - margin, size);
					} else if (row != 0) {
						bounds = new Rectangle(xPos - margin, yPos - margin, size - margin, size);
					} else {
						bounds = new Rectangle(xPos - margin, yPos - margin, size - margin, size - margin);
						increaseHeight = true;
					}

				} else {
					// Inner columns take the margin on both sides and only lose height in the
					// bottom row.
					if (row == mXassigned - 1) {
						bounds = new Rectangle(xPos - margin, yPos, size, size);
					} else if (row != 0) {
						bounds = new Rectangle(xPos - margin, yPos - margin, size, size);
					} else {
						bounds = new Rectangle(xPos - margin, yPos - margin, size, size - margin);
						increaseHeight = true;
					}
				}
			} else {
				// Without a margin the size is always the same
				bounds = new Rectangle(xPos, yPos, size, size);
			}

			// The crop is flipped before writing, and the border strips were flipped in the same
			// way by the callers.
			BufferedImage imageCrop = ImageWriter
				.flip(ImageWriter.crop(image, bounds.x, bounds.y,
					bounds.width, bounds.height));

			// Edge tiles are copied into a full-size tile and padded
			if (increaseHeight || increaseWidth) {

				Object tile1 = ImageWriter.getPixels(imageCrop);

				// Full-size tile of the source image type that receives the short crop and the
				// padding strip.
				BufferedImage tile0 = new BufferedImage(size, size, imageType);

				int xDestination = 0;
				// Depending on the side name, the crop starts at x = margin to leave room for the
				// strip on the left.
				if (increaseRight.equals(messages[52])) {
					xDestination = margin;
				}
				tile0.getRaster().setDataElements(xDestination, 0, imageCrop.getWidth(),
					imageCrop.getHeight(), tile1);

				// The padding strip is cut at the tile's own vertical span: from yPos - margin, or
				// from yPos for the top row.
				int yDraw = yPos - margin;
				if (row == mXassigned - 1) {
					yDraw = yPos;
				}

				// The strip height matches the crop, i.e. one margin shorter for the bottom row.
				int heightRatio = size;
				if (row == 0) {
					heightRatio = size - margin;
				}

				BufferedImage tile = null;
				int xDest = 0;
				// Switch on the side name, matched by hash then by text
				switch (increaseRight.hashCode()) {
					// Each case checks the string after the hash match, so an equal hash alone
					// never selects a strip.
					case 2332679:
						if (!increaseRight.equals(messages[52])) {
							break;
						}
						tile = ImageWriter
							.crop(right, 0, yDraw, margin, heightRatio);
						xDest = 0;
						break;

					case 77974012:
						if (!increaseRight.equals(messages[35])) {
							break;
						}
						tile = ImageWriter
							.crop(left, 0, yDraw, margin, heightRatio);
						// The strip from the left border lands on the tile's far side at size -
						// margin.
						xDest = size - margin;
						break;

					default:
						break;
				}

				// No strip is copied when the side name matches neither case, leaving that side of
				// the padded tile empty.
				if (tile != null) {
					Object buffer = ImageWriter.getPixels(tile);
					tile0.getRaster().setDataElements(xDest, 0, margin,
						heightRatio, buffer);
				}
				imageCrop = tile0;
			}

			BufferedImage finalImage = imageCrop;

			// The file name comes from the row and column, not from idx, so tiles with the same
			// row and column overwrite each other.
			Path path = TileNamer.tilePath(
				row,
				col,
				outPath,
				sign,
				xLabel,
				yLabel,
				ImageRequest.TILE
			);

			// Tiles are always written as JPG, whatever the source format.
			ImageWriter.write(
				finalImage,
				path.toFile(),
				ImageFormat.JPG
			);
	}

	/**
	 * Counts a processing step and logs the count.
	 */
	public void incrementCounter() {
		// The counter is only read here, for the log line.
		this.counter += 1;
		Log.LOGGER.info(messages[15] + counter);
	}

	/**
	 * @return the folder named after the title inside the root path
	 */
	public Path getOutputDir() {
		// Both the tiles folder and the frame file are placed under this folder.
		return rootPath.resolve(getTitle());
	}

	/**
	 * Same name as the frame file written by process(), except that it is built with the flag true
	 * instead of false.
	 */
	public Path getTargetPath() {
		return getOutputDir().resolve(Candidate.FILE_NAMES.fileName(getTitle(), true));
	}

	public DoublePoint3 getOrigin() {
		return origin;
	}

	public void setOrigin(DoublePoint3 origin) {
		this.origin = origin;
	}

	private double getOffset() {
		return offset;
	}
}
