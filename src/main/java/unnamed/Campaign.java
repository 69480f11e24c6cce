package unnamed;

import annotations.Nullable;

import geom.DoublePoint3;
import geom.Matrix4;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A campaign: the scans, documents and items of one survey, stored below one folder.
 * It carries the descriptive fields of its descriptor (name, revision, author, ...) and
 * named properties that can be put into texts as ${name} variables.
 */
public class Campaign implements Projector, EvalContext {

    /** The date form of the created field in texts. */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Matches ${name} with at least one character that is not '}'; "${}" is left as it is.
     */
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)}");
    private static final String DATA_DIR = "data";
    private static final String WORK_DIR = "work";
    private static final String TREE_DIR = "tree";

    /**
     * One array shared by every campaign; getFlags returns it live.
     */
    private static final int[] flags = new int[8];

    protected final String type;
    /** The folder of the campaign. */
    protected Path directory;
    /** The root path under which the campaign is registered, or null. */
    protected String storedRootPath;
    protected boolean marked;
    protected final boolean parent;

    private final Map<String, String> properties = new LinkedHashMap<>();
    /** The folders whose files are filed as the campaign's autoload files. */
    private final AutoloadSettings autoloadSettings = new AutoloadSettings();
    private final List<String> tags = new ArrayList<>();
    private final List<String> groups = new ArrayList<>();

    private String spec = "";
    private String kind = "";
    private String name = "";
    private String revision = "";
    private String author = "";
    private String company = "";
    private String category = "";
    private String comment = "";
    private String accessCode = "";
    private String language = "";
    private String startPage = "";
    private String layout = "";
    private String header = "";
    private String footer = "";
    private String style = "";
    private String script = "";
    private String contact = "";
    private String location = "";
    private String serial = "";
    private String creatorName = "";
    private String dataFolder;
    private Object protection;
    private Object payload;
    private Object anonymous;
    private Date created;
    private boolean activated;
    private Double defaultHeight = 1.6;
    private EditMode editMode = EditMode.ENABLED;
    private boolean modified;
    private ProjectSettings settings;
    private Library library;
    private TreeUtils treeUtils;
    private final CampaignOptions documentOptions = new CampaignOptions(this);
    /** The model-to-world transform of the campaign. */
    private final Matrix4 transform = new Matrix4();
    /** The campaign's converted point cloud (its tree folder), opened on first use. */
    private ProjectDocument target;
    /** what the entries of a scene file read into this campaign's scene go to instead of its document; null: none */
    private EntryExporter exporter;

    @Override
    public AutoloadSettings getAutoloadSettings() {
        return autoloadSettings;
    }

    public Campaign(String type, Path path, boolean parent) {
        this.type = type;
        this.directory = path;
        this.parent = parent;
        // Starts with the identity, so model and world coincide until setMatrix.
        transform.setIdentity();
    }

    /** Flags shared by every campaign. */
    public static int[] getFlags() {
        return flags;
    }

    /**
     * Opens the campaign of the given kind stored at a path: its descriptor properties are read
     * from the file "campaign.properties" in the folder when there is one.
     *
     * @return the campaign, or null when the path is missing or the kind can't be made
     */
    public static <T extends Campaign> T load(Path path, Class<T> kind, Object format) {
        if (path == null || !Files.exists(path)) {
            return null;
        }
        Path folder = Files.isDirectory(path) ? path : path.getParent();
        try {
            Constructor<T> constructor = kind.getConstructor(Path.class);
            T campaign = constructor.newInstance(folder);
            campaign.readProperties();
            return campaign;
        } catch (ReflectiveOperationException | IOException e) {
            Log.logger.warn(Log.stackTraceOf(e));
            return null;
        }
    }

    /**
     * A missing descriptor is not an error. Read values overwrite properties of the same name and
     * never remove any.
     */
    protected void readProperties() throws IOException {
        Path file = directory.resolve("campaign.properties");
        if (!Files.isRegularFile(file)) {
            return;
        }
        java.util.Properties read = new java.util.Properties();
        try (InputStream in = Files.newInputStream(file)) {
            read.load(in);
        }
        for (String key : read.stringPropertyNames()) {
            setProperty(key, read.getProperty(key));
        }
    }

    // ---- frame ----

    /** The model-to-world transform, or its inverse. */
    @Override
    public Matrix4 getMatrix(boolean inverse) {
        // A copy, so callers cannot change the campaign's transform through it.
        Matrix4 m = new Matrix4(transform);
        if (inverse) {
            m.invert();
        }
        return m;
    }

    /** Sets the model-to-world transform. */
    public void setMatrix(Matrix4 matrix) {
        // Copies the values, so later changes to the argument do not reach the campaign.
        transform.set(matrix);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    // ---- folders ----

    public Path getDirectory() {
        return directory;
    }

    public Path getPath() {
        return directory;
    }

    /**
     * A stored path is returned as it is. Without resolve, null is returned when none is stored,
     * with no fallback to the folder.
     */
    public String getRootPath(boolean resolve) {
        if (storedRootPath != null || !resolve) {
            return storedRootPath;
        }
        return directory == null ? null : directory.toAbsolutePath().toString();
    }

    public boolean isSite() {
        return parent;
    }

    private ClassTable classTable;

    /** The classes of the campaign's points, each with the candidate that stands for it. */
    public synchronized ClassTable getClassTable() {
        if (classTable == null) {
            classTable = new ClassTable(this);
        }
        return classTable;
    }

    public String getDataFolder() {
        return dataFolder;
    }

    public void setDataFolder(String dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** The folder where the campaign's data files go. */
    public Path getWorkDirectory() {
        if (dataFolder != null && !dataFolder.isEmpty()) {
            Path data = Paths.get(dataFolder);
            return data.isAbsolute() || directory == null ? data : directory.resolve(data);
        }
        return directory == null ? Paths.get(DATA_DIR) : directory.resolve(DATA_DIR);
    }

    public String getWorkingDirectory() {
        return getWorkDirectory().resolve(WORK_DIR).toString();
    }

    public String getTreeFolder() {
        return getWorkDirectory().resolve(TREE_DIR).toString();
    }

    /** The document of the campaign's converted point cloud in its tree folder; null while the folder holds none. */
    public synchronized ProjectDocument getTarget() {
        // Cached only once a document is made; while the tree folder cannot be loaded, each call
        // checks again.
        if (target == null) {
            Path tree = Paths.get(getTreeFolder());
            if (ConverterBase.canLoad(tree)) {
                target = new ProjectDocument(this, null, tree);
            }
        }
        return target;
    }

    @Override
    public ProjectDocument getProjectDocument() {
        return getTarget();
    }

    /** The model the model browser shows: the root of the campaign's library tree. */
    public Document3 getModel() {
        return getLibrary().getRoot();
    }

    /** The content the campaign's scene shows: its point cloud (null until it has loaded). */
    public ProjectContent getScene() {
        return getConverter();
    }

    /** The campaign's point cloud; null until its document has loaded. */
    public ConverterBase getConverter() {
        ProjectDocument document = getTarget();
        return document == null ? null : document.getRecord();
    }

    /** The part of the scene a detection ran on: the campaign's point cloud (as getConverter). */
    public ConverterBase getPart() {
        return getConverter();
    }

    /** The project document selected in the campaign: the document of its point cloud (as getTarget). */
    public ProjectDocument getSelected() {
        return getTarget();
    }

    /** The content loaded for a project document of the campaign (an indexer once its cloud has loaded), or null. */
    public SettingsBase getItem(ProjectDocument document) {
        return document == null ? null : document.getContent();
    }

    /** The cloud the selection tools pick points in: the campaign's point cloud. */
    public ConverterBase getSelection() {
        return getConverter();
    }

    /** A campaign with no descriptor file is kept in memory only. */
    public boolean isLocal() {
        // Also true when the path exists but is a file.
        return directory == null || !Files.isDirectory(directory);
    }

    public Path getTempPath() {
        return null;
    }

    /** The stream of a data file of the campaign, as stored. */
    public InputStream wrapStream(InputStream inputStream) throws Exception {
        return inputStream;
    }

    // ---- properties and variables ----

    public void setProperty(String name, String value) {
        // A null value removes the property, so a removed key falls back to the descriptor field
        // in resolveKey.
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
    }

    /** The value of a named variable, or null. */
    public String resolveKey(String name) {
        // A stored property wins over the field of the same name; a property "name" hides
        // getName().
        String value = properties.get(name);
        if (value != null) {
            return value;
        }
        return switch (name) {
            case "name" -> getName();
            case "revision" -> getRevision();
            case "author" -> getAuthor();
            case "company" -> getCompany();
            case "location" -> getLocation();
            case "serial" -> getSerial();
            case "creator" -> getCreatorName();
            default -> null;
        };
    }

    /** Puts the values of the ${name} variables into a text; unknown variables stay. */
    public String replaceVariables(String value) {
        if (value == null) {
            return null;
        }
        Matcher matcher = VARIABLE.matcher(value);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String resolved = resolveKey(matcher.group(1));
            // quoteReplacement keeps '$' and '\' in values literal. Unknown variables keep their
            // ${...} text. Values are not expanded again, so a value holding ${x} stays as it is.
            matcher.appendReplacement(result, Matcher.quoteReplacement(resolved != null ? resolved : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    // ---- life cycle ----

    /** Saves the descriptor; there is none to save here. */
    public boolean launch() {
        return true;
    }

    public boolean verify() {
        return directory != null && Files.isDirectory(directory);
    }

    public void unloadEntries() {
    }

    public void onReady() {
        activated = true;
    }

    /** @return what the entries of a scene file read into this campaign's scene go to instead of its document; null: none */
    public EntryExporter getExporter() {
        return exporter;
    }

    /** Puts the items the layout builds into this campaign. */
    public ItemPlacer getPlacer() {
        return new ItemPlacer(this);
    }

    /** Tells the item listeners of the changes made to this campaign's items. */
    /** Imports documents (read from files) into the campaign. */
    public CampaignImporter getImporter() {
        return new CampaignImporter(this);
    }

    public ChangeRecorder getRecorder() {
        return new ChangeRecorder(this);
    }

    public AppContext3 getApp() {
        return AppContext3.getInstance();
    }

    /** The transform from the campaign's model frame to the world, or its inverse. */
    public Matrix4 getTransform(boolean inverse) {
        return getMatrix(inverse);
    }

    /** The projection of the campaign's frame into the frame it is used in (the world), or back. */
    public Matrix4 getProjection(boolean inverse) {
        return getMatrix(inverse);
    }

    /** A point given in the campaign's model frame, taken into the world with toWorld. */
    public DoublePoint3 createPoint(double x, double y, double z, boolean toWorld) {
        DoublePoint3 point = new DoublePoint3(x, y, z);
        if (toWorld) {
            getMatrix(false).transform(point);
        }
        return point;
    }

    /**
     * A scene point (given in the frame of the scene's root item, SceneContext.getRoot(); none: the world) in the
     * campaign's model frame: the frame a transform dialog shows and takes its values in.
     */
    public DoublePoint3 toPoint(double x, double y, double z, ItemNode root) {
        // With a root, the point is first taken from the root's frame to the world, then by the
        // inverse transform into the model frame.
        DoublePoint3 point = root == null ? new DoublePoint3(x, y, z) : root.toWorldPoint(x, y, z);
        getMatrix(true).transform(point);
        return point;
    }

    /** Takes the point, in place, from the campaign's model frame into the world (with inverse: back). */
    public void convertPoint(DoublePoint3 point, boolean inverse) {
        // Changes the argument itself; toGlobal leaves its argument unchanged and returns a copy.
        getMatrix(inverse).transform(point);
    }

    /** A point of the campaign's model frame in the world (with inverse: a world point in the model frame). */
    public DoublePoint3 toGlobal(DoublePoint3 point, boolean inverse) {
        DoublePoint3 result = new DoublePoint3(point.x, point.y, point.z);
        getMatrix(inverse).transform(result);
        return result;
    }

    /**
     * The point format the campaign's files are written in by default: the descriptor's "format" value
     * (a format name or file ending, such as "xyz"), or null when it names none.
     */
    public OutputFormat getDefaultFormat() {
        String value = properties.get("format");
        if (value == null) {
            return null;
        }
        // Dots are removed and case is ignored, so ".XYZ" and "xyz" both match. The first format
        // in enum order that matches by name or suffix wins.
        String name = value.trim().replace(".", "");
        for (OutputFormat format : OutputFormat.values()) {
            if (format.name().equalsIgnoreCase(name) || format.getDescriptor().suffix().equalsIgnoreCase(name)) {
                return format;
            }
        }
        return null;
    }

    /** The campaign's descriptor file ("campaign.properties" in its folder). */
    public Path getFilePath() {
        return directory == null ? null : directory.resolve("campaign.properties");
    }

    /** The folder of the campaign's work files; with create, it is made when missing. */
    public Path getWorkPath(boolean create) {
        Path work = Paths.get(getWorkingDirectory());
        if (create) {
            try {
                // A failure is only logged; the path is returned either way.
                Files.createDirectories(work);
            } catch (IOException e) {
                Log.logger.warn(Log.stackTraceOf(e));
            }
        }
        return work;
    }

    /**
     * The scene settings (node tree and builders) of the campaign, made on first use. (Not getSettings():
     * Project's getSettings() is its descriptor's settings map.)
     */
    public synchronized ProjectSettings getProjectSettings() {
        if (settings == null) {
            settings = new ProjectSettings(true, this);
        }
        return settings;
    }

    /** The content context of the campaign (its candidates, hits and selection), made on first use. */
    public Context3 getContext() {
        return Context3.find(this, true);
    }

    /** The active content context when it is this campaign's, else the campaign's context. */
    public Context3 getActiveContext() {
        Context3 active = Context3.getActive();
        // Falls back to the campaign's own context when the active one belongs to another campaign
        // or there is none.
        return active != null && active.getOwner() == this ? active : getContext();
    }

    /** The document options of the campaign (such as whether its image layer may be shown). */
    public CampaignOptions getDocument() {
        return documentOptions;
    }

    /** The campaign's document library, made on first use. */
    public synchronized Library getLibrary() {
        if (library == null) {
            library = new Library(getApp(), this);
        }
        return library;
    }

    /** The tree of the campaign's library as the tree tables show it, made on first use. */
    public synchronized TreeUtils getTreeUtils() {
        if (treeUtils == null) {
            treeUtils = new TreeUtils(getLibrary());
        }
        return treeUtils;
    }

    // ---- preparing and installing ----

    /**
     * Makes the campaign's folders ready for use: its data folder with the work and tree folders in it.
     * With strict, a campaign whose own folder is missing is reported as an error; with forceOverwrite,
     * the work folder is emptied first. Nothing is done after a failed step (success false).
     */
    public void prepare(boolean strict, boolean success, boolean forceOverwrite, @Nullable ProgressWorker progress, int worker) {
        // Skips everything after an earlier failed step, so callers can chain calls with the same
        // flag.
        if (!success) {
            return;
        }
        if (strict && isLocal()) {
            report(progress, true, "campaign folder missing: " + directory);
            return;
        }
        try {
            Path work = Paths.get(getWorkingDirectory());
            // Removes the whole work folder and its contents; the tree folder is never emptied
            // here.
            if (forceOverwrite && Files.isDirectory(work)) {
                deleteTree(work);
            }
            Files.createDirectories(work);
            Files.createDirectories(Paths.get(getTreeFolder()));
        } catch (IOException e) {
            report(progress, true, Log.stackTraceOf(e));
        }
    }

    /**
     * Copies the campaign's folder into another folder (the install place of a read-only copy).
     *
     * @return whether every file was copied
     */
    public boolean install(ProgressWorker progress, Path path) {
        if (directory == null || !Files.isDirectory(directory)) {
            report(progress, true, "nothing to install: " + directory);
            return false;
        }
        // A null target, or the same folder after normalizing, counts as success with nothing
        // copied.
        if (path == null || directory.toAbsolutePath().normalize().equals(path.toAbsolutePath().normalize())) {
            return true;
        }
        try (java.util.stream.Stream<Path> files = Files.walk(directory)) {
            // Walk visits each folder before its contents, so folders exist before their files are
            // copied. The relative path is resolved as a string, so the target may be on another
            // file system.
            for (Path source : (Iterable<Path>) files::iterator) {
                Path target = path.resolve(directory.relativize(source).toString());
                if (Files.isDirectory(source)) {
                    Files.createDirectories(target);
                } else {
                    // Existing files are replaced. Target files with no source are kept. On the
                    // first error, files copied so far stay.
                    Files.copy(source, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
            report(progress, false, "installed " + directory + " into " + path);
            return true;
        } catch (IOException e) {
            report(progress, true, Log.stackTraceOf(e));
            return false;
        }
    }

    private static void report(@Nullable ProgressWorker progress, boolean error, String text) {
        // Without a worker, messages go to the console logger.
        ParserSettings2 log = progress != null ? progress.getLog() : ConsoleLogger.INSTANCE;
        if (error) {
            log.error(text);
        } else {
            log.info(text);
        }
    }

    private static void deleteTree(Path folder) throws IOException {
        try (java.util.stream.Stream<Path> files = Files.walk(folder)) {
            // Reverse order puts children before their parents (a/b/c, a/b, a), so each folder is
            // empty when deleted. The list is collected before anything is deleted.
            for (Path each : files.sorted(java.util.Comparator.reverseOrder()).toList()) {
                Files.delete(each);
            }
        }
    }

    /**
     * Lets the campaign check the licence of the running program before it opens.
     *
     * @return whether the campaign took the check over; a plain campaign does not (false)
     */
    public boolean handle(SystemInfo info) throws LicenseException {
        return false;
    }

    /** Called when the document of a shared item was read; a plain campaign keeps no metadata of shared items. */
    protected void updateDocumentMeta(Item4 item, Document3 doc) {
    }

    /** Ties the document to the shared item it is processed for. */
    public void prepare(Item4 item, Document3 doc) {
        doc.setType(item);
    }

    /**
     * Processes the document of a shared item: its items are scaled by the factor about the origin (the unit of the
     * item's file), with recursive those of the documents below it too.
     *
     * @return whether anything was changed (not for a factor of 1 or a document without items)
     */
    public boolean process(Item4 item, Document3 doc, @Nullable ProgressWorker worker, double scale, boolean recursive) {
        // With recursive, the leaves of the whole document are scaled; otherwise only its direct
        // children.
        List<Node7> nodes = recursive ? doc.getLeaves() : doc.getChildNodes();
        // Exact comparison, so a scale of 1 changes nothing.
        if (scale == 1 || nodes.isEmpty()) {
            return false;
        }
        geom.Matrix42 factor = Transforms.compose(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, scale);
        // Cancelling part way returns false, but nodes already scaled stay scaled.
        for (Node7 node : nodes) {
            if (worker != null && worker.isCancelled()) {
                return false;
            }
            // The factor is multiplied in front, so it scales each node in its parent's frame. A
            // scale of 0.001 turns a node at 2500 into one at 2.5.
            node.setTransform(Transforms.multiply(factor, node.getLocalTransform()));
        }
        return true;
    }

    /** Makes the processed document the item's and records its metadata. */
    public void commit(Item4 item, Document3 doc) {
        // The document is set before the metadata is recorded, so updateDocumentMeta sees it on
        // the item.
        item.setDocument(doc);
        updateDocumentMeta(item, doc);
    }

    // ---- access and changes ----

    public EditMode getAccess() {
        return editMode;
    }

    public void setEditMode(EditMode editMode) {
        this.editMode = editMode;
    }

    /**
     * Brings the campaign's entries up to date with their files: the items read from them are dropped, so that they
     * are read again, and the campaign is made ready again (a project rewrites its index).
     */
    public void synchronize() {
        // Unloads before marking ready, so the campaign is only reported ready with its entries
        // cleared.
        unloadEntries();
        onReady();
    }

    /** A dialog that edits the campaign's settings: the folder its data files go to. */
    public ButtonDialog createConfigDialog() {
        PropertyKey dataFolderKey = Configurable.createProperty(PropertyType.FOLDER_PATH, "dataFolder",
                (ButtonDialog dialog) -> getWorkDirectory(), (ButtonDialog dialog, Object folder) -> {
                    setDataFolder(folder == null ? null : folder.toString());
                    setModified(true);
                    return true;
                }, dialog -> EditMode.ENABLED);
        return new ButtonDialog() {
            @Override
            public java.util.stream.Stream<PropertyKey> getSteps() {
                return java.util.stream.Stream.of(dataFolderKey);
            }

            @Override
            protected boolean isActionEnabled() {
                return true;
            }

            @Override
            protected ButtonType getButtonType() {
                return ButtonType.OK_CLOSE;
            }

            @Override
            protected String getTitleKey() {
                return "campaign.settings";
            }

            @Override
            protected boolean canDismiss() {
                return true;
            }
        };
    }

    /** The change state of the campaign (whether its descriptor was changed since it was saved): the campaign itself. */
    public Campaign getChangeState() {
        return this;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * A default folder of the given kind: the user's survey folder is "Surveys" in the user's home.
     *
     * @param create whether the folder is made when it is missing
     */
    public String getDefaultFolder(FolderKind kind, boolean create) {
        Path folder = Paths.get(System.getProperty("user.home"), "Surveys");
        if (create) {
            try {
                Files.createDirectories(folder);
            } catch (IOException e) {
                Log.logger.warn(Log.stackTraceOf(e));
            }
        }
        return folder.toString();
    }

    // ---- descriptor fields ----

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        // A null spec becomes empty, so getSpec never returns null; the other text setters keep
        // null.
        this.spec = spec == null ? "" : spec;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    /** The name views and the property panel show: the projector's label. */
    @Override
    public String getLabel() {
        return Projector.super.getLabel();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setStartPage(String startPage) {
        this.startPage = startPage;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setProtection(Object protection) {
        this.protection = protection;
    }

    public void setAnonymous(Object anonymous) {
        this.anonymous = anonymous;
    }

    public void setTags(List<String> tags) {
        // The list is copied; a null list leaves the tags empty.
        this.tags.clear();
        if (tags != null) {
            this.tags.addAll(tags);
        }
    }

    public void setGroups(List<String> groups) {
        this.groups.clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public boolean isActivated() {
        return activated;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    /** Sets the created date from its text form; a text that isn't a date leaves it unset. */
    public void setCreatedText(String text) {
        try {
            // A new formatter per call, since SimpleDateFormat is not thread-safe. It is lenient,
            // so out-of-range fields roll over instead of failing.
            this.created = text == null || text.isBlank() ? null : new SimpleDateFormat(DATE_FORMAT).parse(text);
        } catch (ParseException e) {
            Log.logger.warn(e.getMessage());
            this.created = null;
        }
    }

    /** The height of the scanner above the floor, in metres. */
    public Double getDefaultHeight() {
        return defaultHeight;
    }
}
