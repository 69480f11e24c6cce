package render;

import geom.Matrix4;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import resource.PanoramaSize;
import unnamed.CaptureResult;
import unnamed.ColorMode;
import unnamed.Context2;
import unnamed.Document2;
import unnamed.ItemList2;
import unnamed.Log;
import unnamed.OpenClFilter;
import unnamed.ParserSettings2;
import unnamed.SystemInfo;

/**
 * The capture an image dialog makes: the panorama image (rendered from the point cloud at the session's transform,
 * or taken from a file the user picks), its name, size and data type, the folder it is written to and the scene it
 * belongs to, and the state of its render and capture. A preset session renders its image; the others take the
 * user's file.
 */
public class Session {
	/** States: nothing running, a render running, a capture running. */
	public static final int IDLE = 0, RENDERING = 1, CAPTURING = 2;

	private final Object dataSource;
	private final boolean preset;
	private final OpenClFilter filter;
	private Matrix4 transform;
	private ColorMode mode;
	private PanoramaSize format;
	private String name;
	private String description = "";
	private String notes = "";
	private boolean autoSave;
	/**
	 * Volatile because the background tasks write it and the dialog thread reads it.
	 */
	private volatile int state = IDLE;
	private volatile Context2 status = Context2.UNKNOWN;
	private ItemList2 currentScene;

	private Session(Object dataSource, Matrix4 transform, ColorMode mode, PanoramaSize format, String name, boolean autoSave,
			boolean preset) {
		this.dataSource = dataSource;
		this.transform = transform;
		this.mode = mode;
		// At construction a null format takes the default size and a null name becomes empty;
		// setFormat can still set null later.
		this.format = format != null ? format : PanoramaSize.defaultDim;
		this.name = name != null ? name : "";
		this.autoSave = autoSave;
		this.preset = preset;
		// Only a point cloud document gets a renderer; for any other source startRender reports
		// UNPREPARED.
		this.filter = dataSource instanceof Document2<?> document ? new OpenClFilter(transform, document) : null;
		// A source that is a scene is the current scene from the start.
		if (dataSource instanceof ItemList2 scene) {
			currentScene = scene;
		}
	}

	/**
	 * @param dataSource what the capture renders from (a point cloud document) or belongs to
	 * @param transform the place and heading of the capture
	 * @param autoSave whether a capture is written to the output folder
	 * @param preset whether the session renders its image (else the user gives one)
	 */
	public static Session create(Object dataSource, Matrix4 transform, ColorMode mode, PanoramaSize format, String name,
			boolean autoSave, boolean preset) {
		return new Session(dataSource, transform, mode, format, name, autoSave, preset);
	}

	/** Whether the image is an equirectangular panorama: twice as wide as high. */
	public static boolean isValidImage(BufferedImage image) {
		// The height must be above 0, so an empty image fails; 4096 by 2048 passes, 4096 by 2047
		// does not.
		return image != null && image.getHeight() > 0 && image.getWidth() == 2 * image.getHeight();
	}

	public boolean isPreset() {
		return preset;
	}

	/** The renderer of the point cloud, or null when the session's source is no point cloud document. */
	public OpenClFilter getFilter() {
		return filter;
	}

	/** The folder captures are written to: "captures" beside the point cloud document, else in the work folder. */
	public Path getOutputFolder() {
		if (dataSource instanceof Document2<?> document && document.getPath() != null) {
			// resolveSibling puts the folder beside the document file, not inside it.
			return document.getPath().resolveSibling("captures");
		}
		return SystemInfo.getInstance().getWorkPath().resolve("captures");
	}

	/** The file the capture is written to. */
	public Path getOutputFile() {
		// The name is not checked here; validateName does that.
		return getOutputFolder().resolve(name + OpenClFilter.format.extension());
	}

	public ColorMode getColorMode() {
		return mode;
	}

	public void setMode(ColorMode mode) {
		this.mode = mode;
	}

	/** Places the capture; the renderer renders from there. */
	public void setTransform(Matrix4 transform) {
		// A copy, so later changes to the caller's matrix do not move the capture; null stays
		// null.
		this.transform = transform == null ? null : new Matrix4(transform);
		if (filter != null) {
			// The renderer gets the session's own copy, not the caller's matrix.
			filter.setViewTransform(this.transform);
		}
	}

	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
	}

	public String getBaseName() {
		return name;
	}

	public void setName(String name) {
		// Surrounding spaces are trimmed; null becomes empty.
		this.name = name != null ? name.trim() : "";
	}

	public PanoramaSize getFormatItem() {
		return format;
	}

	public void setFormat(PanoramaSize format) {
		this.format = format;
	}

	public Session setDescription(String description) {
		this.description = description;
		return this;
	}

	public Session setNotes(String notes) {
		this.notes = notes;
		return this;
	}

	/** The scene the capture belongs to (null while none is chosen). */
	public ItemList2 getCurrentScene() {
		return currentScene;
	}

	/** The scenes a capture can be put in: the session's scene (or the selected one) and every scene below it. */
	public List<ItemList2> getScenes() {
		List<ItemList2> scenes = new ArrayList<>();
		// Without a scene of its own, the session starts from the node of the application session;
		// if there is none, the list is empty.
		ItemList2 root = currentScene != null ? currentScene : unnamed.Session.getInstance().getNode();
		if (root != null) {
			addScenes(root, scenes);
		}
		return scenes;
	}

	private static void addScenes(ItemList2 scene, List<ItemList2> into) {
		// A scene already listed is skipped, so one reached twice is listed once and a cycle
		// cannot recurse forever. Parents come before their children.
		if (into.contains(scene)) {
			return;
		}
		into.add(scene);
		for (ItemList2 child : scene.getChildNodes()) {
			addScenes(child, into);
		}
	}

	/** The paths of the scenes, in the order of {@link #getScenes()}. */
	public List<Path> getPathList() {
		List<Path> paths = new ArrayList<>();
		for (ItemList2 scene : getScenes()) {
			// There is one path per scene, so the indices match getScenes().
			paths.add(scene.getPath(false));
		}
		return paths;
	}

	/**
	 * Whether the name can name a capture: not blank, no folder in it, and (unless the capture may replace one) no
	 * capture of that name in the output folder yet.
	 */
	public boolean validateName(boolean rename, String name) {
		// Refused characters are the slash, the backslash and the platform path separator (':' or
		// ';').
		if (name == null || name.isBlank() || name.contains("/") || name.contains("\\") || name.contains(File.pathSeparator)) {
			return false;
		}
		// The name is checked as passed, not trimmed as setName would trim it. With rename, an
		// existing capture of that name may be replaced.
		return rename || !Files.exists(getOutputFolder().resolve(name + OpenClFilter.format.extension()));
	}

	/** What runs now: {@link #IDLE}, {@link #RENDERING} or {@link #CAPTURING}. */
	public int getState() {
		return state;
	}

	/** How the last render or capture ended. */
	public Context2 getStatus() {
		return status;
	}

	/** Renders the panorama at the session's transform in its size, in the background. */
	public CompletableFuture<CaptureResult> startRender() {
		// Without a renderer no task starts, and the state stays as it was.
		if (filter == null) {
			status = Context2.UNPREPARED;
			return CompletableFuture.completedFuture(CaptureResult.ofCode(Context2.UNPREPARED));
		}
		// Set before the task starts, so a caller sees RENDERING as soon as the future is
		// returned.
		state = RENDERING;
		// The progress reports are ignored.
		return CompletableFuture.supplyAsync(() -> filter.run(transform, format, (percent, message) -> {
		})).handle((result, error) -> {
			// handle runs on success and on failure, so the state always goes back to IDLE; a
			// failure becomes an EXCEPTION result instead of a failed future.
			state = IDLE;
			CaptureResult done = error != null ? CaptureResult.ofCode(Context2.EXCEPTION) : result;
			status = done.getCode();
			return done;
		});
	}

	/**
	 * Takes the capture in the background: the rendered image, else the user's file; with auto-save it is written
	 * to the output file. The scene becomes the session's.
	 * @param preview whether the capture is a preview (its log line then says "Captured", not "Saved")
	 * @return the future of the capture's end code
	 */
	public CompletableFuture<Context2> startCapture(CaptureResult result, File imageFile, ItemList2 scene,
			boolean preview, ParserSettings2 log) {
		// Set on the calling thread, before the task exists.
		state = CAPTURING;
		return CompletableFuture.supplyAsync(() -> {
			try {
				// A rendered image wins; the file is read only when there is none. ImageIO.read
				// gives null for a format it cannot read, and the check below turns that into
				// UNPREPARED.
				BufferedImage image = result != null && result.getIrgb() != null ? result.getIrgb()
						: imageFile != null ? ImageIO.read(imageFile) : null;
				if (!isValidImage(image)) {
					log.error("No panorama image to capture");
					return Context2.UNPREPARED;
				}
				// The scene is taken only after the image passes, so a failed capture leaves the
				// session's scene unchanged.
				if (scene != null) {
					currentScene = scene;
				}
				if (autoSave) {
					Path file = getOutputFile();
					// Creates the output folder on first use and does nothing if it exists.
					Files.createDirectories(file.getParent());
					ImageIO.write(image, "png", file.toFile());
					log.accept(100f, (preview ? "Captured " : "Saved ") + file);
				}
				return Context2.SUCCESS;
			} catch (IOException e) {
				Log.logger.error("The capture is not written: " + e);
				return Context2.EXCEPTION;
			}
		}).whenComplete((code, error) -> {
			// An unchecked exception from the task still lands here and sets EXCEPTION, while the
			// returned future fails.
			status = error != null ? Context2.EXCEPTION : code;
			// IDLE is restored however the task ended.
			state = IDLE;
		});
	}
}
