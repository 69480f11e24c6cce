package unnamed;

import geom.Matrix4;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * One file import: the file, the application it is imported into, the element tree it goes under, the options the
 * caller chose and the log of what happened. {@link #load()} picks the loader for the file's format (token data
 * files, attachment files, model sources, the app's scene and snapshot files, OBJ files, CAD files) and runs it; the
 * loaders read the options back through their getters.
 * <p>
 * The callers name one option differently from place to place; the names that hand the same value to the scene
 * export (each option's place in {@link SceneExporter}'s constructor) and to the element tree read one field:
 * link mode (isLinkMode, isLinkCampaign, isMerge, getStyles), kept hidden (isKeepHidden, getLinkTarget,
 * isNoTemporalLod, isEmbedded, getTheme), replace (isReplace, getExportScope, getScale, getTarget), strict (isStrict,
 * getExportSettings), flatten (isFlatten, getExportFilter, getFilter, getUnits, getOwner) and compress (isCompress, getExportListener,
 * isCaptureObbs, getLocale, getListener).
 */
public class FileLoader {

	/** The three view options that the callers set together. */
	public static class ViewOptions {
		/**
		 * These start false and are written only by FileLoader.setOptions, which sets all three at
		 * once.
		 */
		private boolean convertEnabled;
		private boolean hideUnselected;
		private boolean includeHidden;

		/** Whether hidden parts of the model are made unpickable when it is converted. */
		public boolean isConvertEnabled() {
			return convertEnabled;
		}

		/** Whether the nodes that are not selected are hidden after the import. */
		public boolean isHideUnselected() {
			return hideUnselected;
		}

		/** Whether the entries marked hidden are read too. */
		public boolean isIncludeHidden() {
			return includeHidden;
		}
	}

	/** The messages of one import, kept by severity in a {@link GroupedLog}. */
	public class ImportLog implements ParserSettings2 {
		/**
		 * Counts only reportException calls; a plain error() call does not add to it.
		 */
		private int exceptions;

		@Override
		public void info(String msg) {
			log.addAndLog(Level2.INFO.getLabel(), msg, verbose);
		}

		@Override
		public void warn(String msg) {
			log.addAndLog(Level2.WARN.getLabel(), msg, verbose);
		}

		@Override
		public void error(String msg) {
			log.addAndLog(Level2.ERROR.getLabel(), msg, verbose);
		}

		@Override
		public void debug(String msg) {
			// Debug messages are dropped entirely unless verbose. The other severities are always
			// handed to the log.
			if (verbose) {
				log.addAndLog(Level2.DEBUG.getLabel(), msg, true);
			}
		}

		@Override
		public void addMessage(String title, String text) {
			log.addAndLog(title, text, verbose);
		}

		@Override
		public void reportException(Throwable e) {
			exceptions++;
			error(Log.stackTrace(e));
		}

		@Override
		public List<String> getLines() {
			return log.allLines();
		}

		/** The messages of the given severity ({@link Level2#getValue()}). */
		public List<String> getEntries(int level) {
			Level2 severity = Level2.fromValue(level);
			// An unknown level gives a new empty list, never null.
			return severity == null ? new ArrayList<>() : log.linesOf(severity.getLabel());
		}

		/** All messages, grouped by severity. */
		public String getText() {
			return log.dump();
		}

		public int getExceptionCount() {
			return exceptions;
		}
	}

	private final AppContext3 context;
	private final File file;
	private File atFile;
	private ElementBuilder builder;
	private Matrix4 transform;
	/**
	 * Starts with all three placement flags off; getFormat and getConfiguration hand out this same
	 * instance.
	 */
	private final Format2 placement = new Format2(false, false, false);
	private final GroupedLog log = new GroupedLog();
	private final ImportLog importLog = new ImportLog();
	private final ViewOptions viewOptions = new ViewOptions();
	private ProgressWorker progressWorker;
	private ParserSettings2 progressSettings;
	private ShapeNode importRoot;
	private int loadedCount;
	private int failedCount;

	private boolean linkMode;
	private boolean keepHidden;
	private boolean replace;
	private boolean strict;
	private boolean flatten;
	private boolean compress;
	private boolean verbose;
	private boolean recursive;
	private boolean verify;
	private boolean reportErrors;
	private boolean collectStatistics;
	private boolean addToImported;
	private boolean trackImport;
	private boolean autoOpen;
	private boolean autoSelect;
	private boolean renamed;
	private boolean append;
	private boolean useCache;
	private boolean async;
	private boolean cloning;
	private boolean splitBodies;
	private boolean mergeFaces;

	/**
	 * Every option starts false, and builder, transform, atFile and progress sink start null until
	 * set. The file must not be null, as getImportRoot and the format checks use it.
	 */
	public FileLoader(AppContext3 context, File file) {
		this.context = context;
		this.file = file;
	}

	/**
	 * Whether the file is one of the app's own scene files (a group of elements the app wrote), which an import may
	 * overwrite.
	 */
	public static boolean isGroupFile(File file) {
		// MSZ2 is a group file too, but load reads it with SnapshotLoader, not loadScene.
		return FileAcceptor.MSZ.accepts(file) || FileAcceptor.MSZ2.accepts(file) || FileAcceptor.VSZ.accepts(file);
	}

	/** The format of the file, from its extension: one of {@link FileAcceptor}, a CAD format, or null. */
	public LoadStatus detectFormat() {
		// FileAcceptor constants are tried first and in declaration order. An extension that a
		// FileAcceptor and a CAD plugin both accept goes to the FileAcceptor.
		for (FileAcceptor format : FileAcceptor.values()) {
			if (format.accepts(file)) {
				return format;
			}
		}
		for (CadFormatPlugin plugin : cadFormats()) {
			if (plugin.accepts(file)) {
				return plugin;
			}
		}
		return null;
	}

	private static List<CadFormatPlugin> cadFormats() {
		// New instances on every call; the list order decides which plugin wins when two accept a
		// file.
		return List.of(new StepPlugin(), new IfcPlugin(), new FbxPlugin(), new DxfPlugin(), new StlPlugin(),
				new VrmlPlugin(), new ColladaPlugin(), new ParaPlugin(), new SldPlugin());
	}

	/** The type (name, extension, folder) of the file's format. */
	public FileFormat getDescriptor() {
		LoadStatus format = detectFormat();
		// Null when no format accepts the file.
		return format == null ? null : format.getType();
	}

	/**
	 * Reads the file with the loader of its format and answers the document it made (null when the loader failed;
	 * the reason is in the log).
	 *
	 * @throws ResolveException when no loader reads files of this kind
	 */
	public Document3 load() {
		LoadStatus format = detectFormat();
		if (format instanceof CadFormatPlugin plugin) {
			return plugin.load(this);
		}
		// A file of no known format (null) also ends here and throws.
		if (!(format instanceof FileAcceptor acceptor)) {
			throw new ResolveException(String.valueOf(file));
		}
		switch (acceptor) {
			case DATAL:
				return DataLoader.execute(this);
			case ATT:
				return AttachmentLoader.execute(this);
			case RVM:
				return SourceRefresher.execute(this);
			case MSZ2:
				return new SnapshotLoader(this).load();
			case OBJ:
				return new FileImporter(context, log).importFile(this);
			case MSZ:
			case VSZ:
				return loadScene();
			// An acceptor without a case throws, so a new FileAcceptor constant needs a case here.
			default:
				throw new ResolveException(String.valueOf(file));
		}
	}

	private Document3 loadScene() {
		// Without a builder the scene is loaded with a null campaign.
		Campaign campaign = builder != null ? builder.getCampaign() : null;
		SceneLoader sceneLoader = new SceneLoader(context, campaign, null, importLog);
		ExportOptions options = new ExportOptions();
		// embedded and standalone both come from the kept-hidden flag and are always opposite.
		options.embedded = isEmbedded();
		options.archiveOptions = builder;
		options.standalone = !isEmbedded();
		sceneLoader.setOptions(options);
		// The stream is closed as soon as createParser returns, so the parser must read all it
		// needs before then.
		try (InputStream in = new FileInputStream(file)) {
			return sceneLoader.createParser(new CountingDataInput(in));
		} catch (Exception e) {
			// Any exception, not only I/O, is counted and logged, and load answers null.
			importLog.reportException(e);
			return null;
		}
	}

	/** The encoding of a text file: UTF-16 when it starts with a UTF-16 byte order mark, else UTF-8. */
	public String getEncoding() {
		try (InputStream in = new FileInputStream(file)) {
			// read() gives -1 at the end, so a file shorter than two bytes never matches and is
			// taken as UTF-8.
			int first = in.read();
			int second = in.read();
			// FE FF is the big-endian mark and FF FE the little-endian one; both answer "UTF-16".
			if ((first == 0xFE && second == 0xFF) || (first == 0xFF && second == 0xFE)) {
				return "UTF-16";
			}
		} catch (IOException e) {
			// A file that cannot be read is logged at debug level only, and taken as UTF-8.
			Log.logger.debug(e.getMessage());
		}
		return "UTF-8";
	}

	/** Records how many entries the loader read and how many of those failed. */
	public void recordCounts(int loaded, int failed) {
		// Overwrites both counts; addStatistics below adds to them. Calling this after
		// addStatistics drops what was added.
		this.loadedCount = loaded;
		this.failedCount = failed;
	}

	/** Adds to the counts of read and failed entries. */
	public void addStatistics(int loaded, int failed) {
		this.loadedCount += loaded;
		this.failedCount += failed;
	}

	public int getLoadedCount() {
		return loadedCount;
	}

	/** The entries the loader could not read. */
	public int getWarningCount() {
		return failedCount;
	}

	/** The exceptions the import ran into. */
	public int getExceptionCount() {
		return importLog.getExceptionCount();
	}

	public File getFile() {
		return file;
	}

	/** The attachment (backup) file that goes with the model source; the file itself unless another was set. */
	public File getAtFile() {
		// Setting atFile back to null falls back to the file again.
		return atFile != null ? atFile : file;
	}

	public void setAtFile(File atFile) {
		this.atFile = atFile;
	}

	public AppContext3 getAppContext() {
		return context;
	}

	public AppContext3 getContext() {
		return context;
	}

	/** The application the parsed elements are made for. */
	public AppContext3 getParseRequest() {
		return context;
	}

	public AppContext3 getSettings() {
		return context;
	}

	public AppContext3 getLayout() {
		return context;
	}

	/** The campaign the import goes into: the target element tree's. */
	public Campaign getCampaign() {
		// Null until a builder is set.
		return builder != null ? builder.getCampaign() : null;
	}

	public Campaign getModel() {
		return getCampaign();
	}

	public ImportLog getLog() {
		return importLog;
	}

	public GroupedLog getConfig() {
		return log;
	}

	public ProgressWorker getProgressWorker() {
		return progressWorker;
	}

	/** The import's progress as a sink (percent done and a text) for the CAD importer; null without a worker or progress sink. */
	public ProgressSink getProgressSink() {
		ProgressWorker worker = progressWorker;
		// The fields are copied first, so a sink already handed out keeps the worker or sink it
		// was made with.
		ParserSettings2 sink = progressSettings;
		// The progress sink is used only when there is no worker. When both are set, the worker
		// wins.
		if (worker == null && sink != null) {
			return (percent, message) -> sink.accept(percent, message);
		}
		// The worker's sink passes only the percent; the message text is dropped.
		return worker == null ? null : (percent, message) -> worker.updateProgress(percent);
	}

	/** The sink (a progress row) the import reports its progress to when it runs without a worker. */
	public void setSettings(ParserSettings2 progressSettings) {
		this.progressSettings = progressSettings;
	}

	/** The worker that shows the import's progress, or null. */
	public ProgressWorker getMonitor() {
		return progressWorker;
	}

	public void setProgressWorker(ProgressWorker progressWorker) {
		this.progressWorker = progressWorker;
	}

	/** The node the parsed nodes go under: one per import, named after the file. */
	public ShapeNode getImportRoot() {
		// Made once on first use, then the same node is returned. "pump.step" gives a node named
		// "pump".
		if (importRoot == null) {
			importRoot = new ShapeNode();
			importRoot.setName(FilenameUtils.getBaseName(file.getName()));
		}
		return importRoot;
	}

	/** The placement (edge alignment, mirroring, smoothing) of the imported elements. */
	public Format2 getFormat() {
		return placement;
	}

	public Format2 getConfiguration() {
		return placement;
	}

	/** The element tree the import goes under. */
	public ElementBuilder getBuilder() {
		return builder;
	}

	public void setBuilder(ElementBuilder builder) {
		this.builder = builder;
	}

	public void setTarget(ElementBuilder builder) {
		setBuilder(builder);
	}

	public void setSource(ElementBuilder builder) {
		setBuilder(builder);
	}

	public ElementBuilder getRootBuilder() {
		return builder;
	}

	public ElementBuilder getRootElement() {
		return builder;
	}

	public ElementBuilder getChange() {
		return builder;
	}

	/** The colour of the imported elements: the target element tree's, or null for the default colour. */
	public Color getColor() {
		return builder != null ? builder.getColor() : null;
	}

	public Matrix4 getMatrix() {
		return transform;
	}

	public Matrix4 getTransform() {
		return transform;
	}

	public void setTransform(Matrix4 transform) {
		this.transform = transform;
	}

	/** The CAD meshing options: each body of a part as a mesh of its own, coplanar faces merged. */
	public boolean isSplitBodies() {
		return splitBodies;
	}

	public boolean isMergeFaces() {
		return mergeFaces;
	}

	public ViewOptions getOptions() {
		return viewOptions;
	}

	public ViewOptions getViewOptions() {
		return viewOptions;
	}

	/** Sets the three view options: convert, hide unselected, include hidden. */
	public void setOptions(boolean convert, boolean hideUnselected, boolean includeHidden) {
		// The outer class can write the nested class's private fields; there are no setters on
		// ViewOptions.
		viewOptions.convertEnabled = convert;
		viewOptions.hideUnselected = hideUnselected;
		viewOptions.includeHidden = includeHidden;
	}

	public void setUnitOptions(boolean convert, boolean hideUnselected, boolean includeHidden) {
		setOptions(convert, hideUnselected, includeHidden);
	}

	public void configure(boolean convert, boolean hideUnselected, boolean includeHidden) {
		setOptions(convert, hideUnselected, includeHidden);
	}

	public boolean isIncludeHidden() {
		return viewOptions.includeHidden;
	}

	// link mode: the imported elements are linked into the campaign (or merged into the group)
	public boolean isLinkMode() {
		return linkMode;
	}

	public boolean isLinkCampaign() {
		return linkMode;
	}

	public boolean isMerge() {
		return linkMode;
	}

	public boolean getStyles() {
		return linkMode;
	}

	public void setMerging(boolean merge) {
		this.linkMode = merge;
	}

	public void setGroupImport(Boolean groupImport) {
		// A null Boolean counts as false.
		this.linkMode = Boolean.TRUE.equals(groupImport);
	}

	// kept hidden: the imported documents stay hidden (embedded in their parent)
	public boolean isKeepHidden() {
		return keepHidden;
	}

	public boolean getLinkTarget() {
		return keepHidden;
	}

	public boolean isNoTemporalLod() {
		return keepHidden;
	}

	public boolean isEmbedded() {
		return keepHidden;
	}

	public boolean getTheme() {
		return keepHidden;
	}

	public void setReadOnly(boolean readOnly) {
		this.keepHidden = readOnly;
	}

	// replace: an element that is there already is replaced
	public boolean isReplace() {
		return replace;
	}

	public boolean getExportScope() {
		return replace;
	}

	public boolean getScale() {
		return replace;
	}

	public boolean getTarget() {
		return replace;
	}

	public void setCheckExisting(boolean checkExisting) {
		this.replace = checkExisting;
	}

	// strict: a malformed entry stops the import
	public boolean isStrict() {
		return strict;
	}

	public boolean getExportSettings() {
		return strict;
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	// flatten: the element hierarchy of the file is not kept
	public boolean isFlatten() {
		return flatten;
	}

	public boolean getExportFilter() {
		return flatten;
	}

	public boolean getFilter() {
		return flatten;
	}

	public boolean getUnits() {
		return flatten;
	}

	public boolean getOwner() {
		return flatten;
	}

	public void setNormalizing(boolean normalizing) {
		this.flatten = normalizing;
	}

	// compress: the resources are kept zipped
	public boolean isCompress() {
		return compress;
	}

	public boolean getExportListener() {
		return compress;
	}

	public boolean isCaptureObbs() {
		return compress;
	}

	public boolean getLocale() {
		return compress;
	}

	public boolean getListener() {
		return compress;
	}

	public void setForceZip(boolean forceZip) {
		this.compress = forceZip;
	}

	// verbose: the loaders log every step
	public Object getFlagValue() {
		// Boxes the verbose flag as a Boolean.
		return verbose;
	}

	public boolean isVerbose() {
		return verbose;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public void setTrace(boolean trace) {
		this.verbose = trace;
	}

	public void setQuiet(boolean quiet) {
		// setVerbose, setTrace, setQuiet and setSilent share one field. setQuiet and setSilent
		// store the inverse, and the last call wins.
		this.verbose = !quiet;
	}

	public void setSilent(boolean silent) {
		this.verbose = !silent;
	}

	// the options the import dialog and the callers record for the import
	public void setRecursive(boolean recursive) {
		// setRecursive, setUseImported and setValidating share this one field; the last call wins.
		this.recursive = recursive;
	}

	public void setUseImported(boolean useImported) {
		this.recursive = useImported;
	}

	public void setValidating(boolean validating) {
		this.recursive = validating;
	}

	public void setVerify(boolean verify) {
		this.verify = verify;
	}

	public void setReportErrors(boolean reportErrors) {
		this.reportErrors = reportErrors;
	}

	public void setIgnoreErrors(boolean ignoreErrors) {
		// Stores the inverse: ignoring errors means not reporting them.
		this.reportErrors = !ignoreErrors;
	}

	public void setCollectStatistics(boolean collectStatistics) {
		this.collectStatistics = collectStatistics;
	}

	public void setAddToImported(boolean addToImported) {
		this.addToImported = addToImported;
	}

	public void setTrackImport(boolean trackImport) {
		this.trackImport = trackImport;
	}

	public void setAutoOpen(boolean autoOpen) {
		this.autoOpen = autoOpen;
	}

	public void setAutoSelect(boolean autoSelect) {
		this.autoSelect = autoSelect;
	}

	/** Whether the file's name differs from the name it is known under (case included). */
	public void setRenamed(boolean renamed) {
		this.renamed = renamed;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		// Writes the same flag as setRenamed.
		this.renamed = caseSensitive;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	public void setCaching(boolean caching) {
		this.useCache = caching;
	}

	public void setAsync(boolean async) {
		this.async = async;
	}

	public void setCloning(boolean cloning) {
		this.cloning = cloning;
	}

	@Override
	public String toString() {
		// Shows only the recorded options, not link mode, kept hidden, replace, strict, flatten,
		// compress or verbose.
		return String.format("%s[file=%s, recursive=%b, verify=%b, reportErrors=%b, statistics=%b, addToImported=%b, "
				+ "track=%b, open=%b, select=%b, renamed=%b, append=%b, cache=%b, async=%b, cloning=%b]",
				getClass().getSimpleName(), file, recursive, verify, reportErrors, collectStatistics, addToImported,
				trackImport, autoOpen, autoSelect, renamed, append, useCache, async, cloning);
	}
}
