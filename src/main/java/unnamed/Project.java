/*
 * Models a launchable project folder: it opens a descriptor from the folder, copies its fields
 * into the inherited project state, and writes them back in MYP or SITE_MYP format. Licence
 * details arrive either as a bundle (through handle and setBundle) or as a ProjectConfig (through
 * setConfig); both mark the project loaded and fill the owner, url, label and version that
 * getBaseUrl and isUsable read. Whether the project's files are local is worked out once and
 * cached, and that decides whether wrapStream decrypts incoming streams. During install a
 * temporary path is set, which saveTo uses to redirect writes, and it is cleared again in a
 * finally block. Message texts and keys come from a constants table built in the static
 * initializer, which the methods index by position.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * A standalone project which is launchable. It wraps a project descriptor.
 */
public class Project extends Campaign implements FileOwner {

    /**
     * Assigned once in the static initializer from slot 10 of the constants table; Paths.get is
     * called only when that slot is non-null, so a null slot leaves this null instead of throwing.
     */
    public static final Path DEFAULT_DIR;

    /**
     * Null until openDescriptor runs; getFile, replaceVariables, syncFields, getLocale and
     * getSettings each treat null as "no descriptor" and fall back instead of failing.
     */
    private AppUtils descriptor;
    private Date lastAccess = null;
    private String title = "";
    private String description = "";
    private String notes = "";
    private String source = null;
    /**
     * Set by setBundle, usually through handle, and cleared by setConfig; computeLocal logs a
     * warning when local files exist while this is null.
     */
    private LicenseManager2 bundle = null;
    private ProjectConfig config = null;
    private File dataFile = null;
    private File indexFile = null;

    /**
     * Set true by setConfig and by setBundle with a non-null bundle; isUsable accepts either this
     * flag or local files.
     */
    protected boolean loaded = false;
    protected boolean readOnly = false;
    protected String url = null;
    protected String label = null;
    protected String version = null;
    protected String owner = null;
    /**
     * Non-null only while install runs; saveTo then sends any save aimed at another folder into
     * this one.
     */
    private Path tempPath = null;
    public static final String ROOT_LABEL;
    /**
     * Boxed so that null can mean "not computed yet"; isLocal fills it on first use and nothing
     * clears it, so later changes on disk are not picked up.
     */
    private Boolean localCache = null;
    /**
     * Holds 34 slots that the initializer fills in order; any slot it does not reach stays null.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[34];
        int count = 0;
        // the constants are stored as two blocks of length-prefixed, XOR-masked chunks
        for (int block = 0; block < 2; block++) {
            String data = block == 0 ? "" : "";
            // Each block starts with its own first chunk length and key; every later chunk length
            // is read from the character that follows the previous chunk.
            int chunkLength = block == 0 ? '\u0010' : '\f';
            int key = block == 0 ? 63 : 109;
            int position = 0;
            while (!data.isEmpty()) { // the table is empty: the strings stay unset
                char[] chars = data.substring(position, position + chunkLength).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    // The mask repeats every seven characters within a chunk, and each character
                    // is XORed with the block key combined with that mask.
                    switch (index % 7) {
                        case 0:
                            mask = 74;
                            break;
                        case 1:
                            mask = 16;
                            break;
                        case 2:
                            mask = 50;
                            break;
                        case 3:
                            mask = 47;
                            break;
                        case 4:
                            mask = 11;
                            break;
                        case 5:
                            mask = 45;
                            break;
                        default:
                            mask = 87;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                // The counter is shared by both blocks, so the second block's strings take the
                // slots after the first block's.
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                // Stops once a chunk reaches the end of the data; otherwise the next character
                // gives the next chunk's length, and position moves past it.
                if (position >= data.length()) {
                    break;
                }
                chunkLength = data.charAt(position);
                position++;
            }
        }
        strings = decoded;
        ROOT_LABEL = strings[21];
        DEFAULT_DIR = strings[10] == null ? null : Paths.get(strings[10]); // the table is empty: no default folder
    }

    /** The animation trails of the project. */
    private final TrailService trailService = new TrailService();

    public TrailService getTrailService() {
        return trailService;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    private void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    private void setLabel(String label) {
        this.label = label;
    }

    private void setVersion(String version) {
        this.version = version;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * True once licence data has been applied, or when local files exist; because of
     * short-circuiting, isLocal is never computed while loaded is already true.
     */
    public boolean isUsable() {
        return this.loaded || isLocal();
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    public String getLabel() {
        return this.label;
    }

    public String getVersion() {
        return this.version;
    }

    public String getOwner() {
        return this.owner;
    }

    public String getUrl() {
        return this.url;
    }

    public Date getLastAccess() {
        return lastAccess;
    }

    public void setLastAccess(Date lastAccess) {
        this.lastAccess = lastAccess;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public File getDataFile() {
        return this.dataFile;
    }

    public void setDataFile(File dataFile) {
        this.dataFile = dataFile;
    }

    public File getIndexFile() {
        return this.indexFile;
    }

    public void setIndexFile(File indexFile) {
        this.indexFile = indexFile;
    }

    public Project(String type, Path path) {
        super(type, path, false);
    }

    public Project(String type, Path path, boolean parent) {
        super(type, path, parent);
    }

    /**
     * Uses an empty type and the non-parent form of the superclass constructor.
     */
    public Project(Path path) {
        this("", path);
    }

    /**
     * Builds a project with no path and then parses the spec text: the whole spec becomes the
     * name, and after a split the first part becomes the kind. The method returns early unless the
     * kind matches the compared value. Only in that case are the next parts read as name, revision
     * and a packed field. Any exception during parsing is caught and logged with the spec, so bad
     * input leaves a partly filled project instead of aborting construction.
     */
    public Project(String descriptor) {
        this((Path)null);
        try {
            this.descriptor = null;
            setSpec(descriptor);

            String s1 = getSpec();
            if (!s1.contains("")) {
                Log.logger.error(strings[16] + s1 + "");
            } else if (!s1.equals("")) {
                setName(s1);

                String[] arr = s1.split(Pattern.quote(""));
                if (arr.length > 0) {
                    setKind(arr[0]);
                    if (!getKind().equals("")) {
                        return;
                    }
                    // With fewer than four parts these indexes throw, and the catch below turns
                    // that into a log entry.
                    setName(arr[1]);
                    setRevision(arr[2]);
                    String s3 = arr[3];
                    String s4 = s3.length() > 3 ? s3.substring(0, 4) : s3;
                    // The fourth part packs two values: characters 4 to 9 become the serial and
                    // everything from index 10 onward the payload. For a 14-character part the
                    // serial is substring(4,10), six characters, and the payload is
                    // substring(10,14), four characters. A part of 10 characters or fewer gives an
                    // empty payload, and one of 9 or fewer an empty serial.
                    String s5 = s3.length() > 9 ? s3.substring(4, 10) : "";
                    String s6 = s3.length() > 10 ? s3.substring(10, s3.length()) : "";
                    setSerial(s5);
                    setPayload(s6);
                    return;
                }

                Log.logger.error(strings[26] + s1 + "");
            }
        } catch (Exception exception) {
            Log.logger.error(strings[26] + getSpec() + "");
        }
    }

    /**
     * Computed on the first call and cached in localCache; wrapStream and isUsable depend on it.
     */
    @Override
    public boolean isLocal() {
        if (this.localCache == null) {
            this.localCache = this.computeLocal();
        }
        return this.localCache;
    }

    /**
     * The primary file wins: if it exists the project counts as local, with a warning when no
     * bundle is set. Otherwise the project is not local. A warning is logged only when the
     * secondary file is missing as well, so finding just the secondary file is the quiet non-local
     * case.
     */
    @NotNull
    private Boolean computeLocal() {
        File localFile = ContextFile.primaryFile((FileOwner) this);
        File altFile = ContextFile.secondaryFile(this, false);
        if (localFile.exists()) {
            if (this.bundle == null) {
                Log.logger.warn(strings[1] + localFile.toString() + strings[5]);
            }
            return true;
        } else if (altFile.exists()) {
            return false;
        } else {
            Log.logger.warn(strings[23] + altFile.toString() + strings[0]);
            return false;
        }
    }

    /**
     * Streams of local projects are decrypted through AesCodec using getBaseUrl; all others pass
     * through unchanged. The first call also fixes the cached isLocal result.
     */
    @Override
    public InputStream wrapStream(InputStream inputStream) throws CryptoException {
        if (this.isLocal()) {
            return AesCodec.decryptStream(this.getBaseUrl(), inputStream);
        } else {
            return inputStream;
        }
    }

    @Override
    public Path getTempPath() {
        return this.tempPath;
    }

    private void setTempPath(Path path) {
        this.tempPath = path;
    }

    /**
     * Hashes the canonical class name, a separator constant and the directory. Two projects of the
     * same class that equals accepts therefore hash alike, because equals also requires equal
     * directories.
     */
    @Override
    public int hashCode() {
        return (getClass().getCanonicalName() + strings[13] + getDirectory()).hashCode();
    }

    /**
     * True only when this project's stored root path is non-blank, equals the other project's root
     * path read with false, and both directories are equal. When the stored root path is blank,
     * the result is false for every argument.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof Project) {
            String id = storedRootPath;
            Project another = (Project)other;
            if (!CollectionUtil.isBlank(id) && id.equals(another.getRootPath(false)) && getDirectory().equals(another.getDirectory()))
                return true;
        }

        return false;
    }

    /**
     * Get the descriptor for this entry, if loaded.
     * @return The descriptor or null if it's missing or hasn't been opened.
     */
    public AppUtils getDescriptor() {
        return descriptor;
    }

    /**
     * If the descriptor is loaded, return it. Otherwise, it is opened first.
     * @return The descriptor or null if it's missing
     */
    public AppUtils ensureDescriptor() {
        // The open is attempted only while no descriptor is held, so after an open fails because
        // the path is missing, each call tries again. The change state is set to unmodified on
        // every call, even when the descriptor was already loaded.
        if (descriptor == null) {
            openDescriptor(directory);
        }
        getChangeState().setModified(false);
        return getDescriptor();
    }

    /**
     * Loads the descriptor, and through it the synced fields, before the superclass prepare runs.
     */
    @Override
    public void prepare(boolean strict, boolean success, boolean forceOverwrite, @Nullable ProgressWorker offsets, int worker) {
        ensureDescriptor();
        super.prepare(strict, success, forceOverwrite, offsets, worker);
    }

    /**
     * Returns false only for a missing path. Otherwise it always builds a new descriptor,
     * replacing any earlier one, and returns true. When that descriptor has a source file, the
     * fields are synced without a reload. A file the validator rejects is then rewritten into the
     * project's own directory, which may differ from path, in SITE_MYP format for sites and MYP
     * otherwise.
     */
    public boolean openDescriptor(Path path) {
        if (CollectionUtil.isMissing(path))
            return false;
        descriptor = new AppUtils(path.toFile(), true, isSite());
        if (hasFile()) {
            syncFields(false);

            File file = getFile();
            if (!ReportExporter.VALIDATOR.accepts(file)) {
                Log.logger.info(strings[30] + file);
                if (isSite()) {
                    saveTo(directory, ProjectFormat.SITE_MYP);
                    return true;
                }
                saveTo(directory, ProjectFormat.MYP);
            }
        }
        return true;
    }

    /**
     * A missing file fails and a file the validator accepts passes. Any other file passes unless
     * it exists and Checks.isIntact reports it not intact.
     */
    private boolean isValidFile(File target) {
        if (CollectionUtil.isMissingFile(target)) return false;

        if (ReportExporter.VALIDATOR.accepts(target)) {
            return true;
        }
        Log.logger.info(strings[27] + target);
        if (target.exists() && !Checks.isIntact(target)) {
            Log.logger.warn(strings[6] + target);
            return false;
        }
        return true;
    }

    public File getFile() {
        return descriptor == null ? null : descriptor.getSourceFile();
    }

    public boolean hasFile() {
        return getFile() != null;
    }

    /**
     * Substitutes descriptor constants first, then settings, and then hands the text to the
     * superclass. Each pass works on the result of the previous one, so a key found in both uses
     * the constant's value, because its placeholder is already gone when settings run. Entries
     * whose key or value is not a String are skipped. Without a descriptor the value comes back
     * untouched, and the superclass is not called either.
     */
    @Override
    public String replaceVariables(String value) {
        if (descriptor == null) return value;
        for (Object item : descriptor.getConstants().entries()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) item;
            if (entry.getKey() instanceof String && entry.getValue() instanceof String)
                value = value.replace("" + (String) entry.getKey() + "", (String) entry.getValue());
        }
        for (Object item : descriptor.getSettings().entries()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) item;
            if (entry.getKey() instanceof String && entry.getValue() instanceof String)
                value = value.replace("" + (String) entry.getKey() + "", (String) entry.getValue());
        }
        return super.replaceVariables(value);
    }

    /**
     * Answers two keys itself, the creator name and the creation date formatted with a pattern
     * constant; every other key goes to the superclass.
     */
    @Override
    public String resolveKey(String name) {
        if (name.equals(strings[17])) {
            return getCreatorName();
        }
        if (name.equals(strings[28])) {
            return DateUtils.formatDateWith(getCreated(), strings[9]);
        }

        return super.resolveKey(name);
    }

    /**
     * Two property names both set the creator name, and two others both set the creation text; all
     * other names go to the superclass.
     */
    @Override
    public void setProperty(String name, String value) {
        if (name.equals(strings[7]) || name.equals(strings[29])) {
            setCreatorName(value);
        } else if (name.equals(strings[19]) || name.equals(strings[15])) {
            setCreatedText(value);
        } else {
            super.setProperty(name, value);
        }
    }

    public boolean canReport() {
        return BrowserReporter.isAvailable(this);
    }

    /**
     * A missing directory counts as not on disk, so toFile is never called on it.
     */
    public boolean existsOnDisk() {
        Path dir = getDirectory();
        if (!CollectionUtil.isMissing(dir))
            return dir.toFile().exists();
        return false;
    }

    /**
     * Sync fields from the project descriptor
     * @param force reloads the descriptor before reading it
     */
    private void syncFields(boolean force) {
        // Nothing is copied when no descriptor is held or its source file is absent or deleted, so
        // the project keeps its current field values.
        if (descriptor == null) return;

        if (descriptor.getSourceFile() == null || !descriptor.getSourceFile().exists()) return;

        if (force) {
            descriptor.reload();
            descriptor.reloadVariables();
        }

        // The data folder value is read before the setters run and applied last.
        String nameZeta = descriptor.getDataFolder();

        setName(descriptor.getName());
        setRevision(descriptor.getRevision());
        setAuthor(descriptor.getAuthor());
        setCompany(descriptor.getCompany());
        setProtection((Object) descriptor.getProtection());
        setCategory(descriptor.getCategory());
        setComment(descriptor.getComment());
        setSource(descriptor.getSource());

        setDescription(descriptor.getDescription());
        setSerial(descriptor.getSerial());
        // Sites never take the access code from the descriptor, so they keep whatever value they
        // already hold.
        if (!isSite())
            setAccessCode(descriptor.getAccessCode());
        setLanguage(descriptor.getLanguage());
        setPayload((Object) descriptor.getPayload());
        setStartPage(descriptor.getStartPage());
        setLayout(descriptor.getLayout());
        setMarked(descriptor.isMarked());

        setHeader(descriptor.getHeader());
        setFooter(descriptor.getFooter());
        setStyle(descriptor.getStyle());
        setScript(descriptor.getScript());
        setAnonymous((Object) descriptor.getAnonymous());

        setContact(descriptor.getContact());
        setLocation(descriptor.getLocation());
        setCreated(DateUtils.parseDate((Object) descriptor.getCreatedText()));
        setTags(descriptor.getTags());
        setGroups(descriptor.getGroups());

        setActivated(descriptor.isActivated());
        setDataFolder(nameZeta);
    }

    /**
     * Editing is allowed only when the app context reports it; false is the fallback given to
     * safeGet.
     */
    @Override
    public EditMode getAccess() {
        return AppContext3.safeGet(AppContext3::isEditable, false) ? EditMode.ENABLED : EditMode.READ_ONLY;
    }

    /**
     * While install has set a temp path and a root path is known, any save aimed elsewhere goes
     * into the temp folder instead. For example, with temp /t and target /p the descriptor lands
     * in /t, but a target of /t itself is used as is and no prompt appears. The redirected save is
     * stamped with the current user and time, and answering no to the dialog points the data
     * folder at the default survey folder.
     */
    public boolean saveTo(Path target, ProjectFormat type) {
        Path dir = getTempPath();
        String rootPath = getRootPath(true);
        if (!CollectionUtil.isMissing(dir) && !CollectionUtil.isBlank(rootPath) && !target.toString().equals(dir.toString())) {
            target = dir;
            setCreatorName(getApp().getUserName());
            setCreated(new Date());
            if (JOptionPane.showConfirmDialog(null, new LiteralMessage(strings[33]), strings[14], JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                setDataFolder(getDefaultFolder(FolderKind.MY_SURVEY, true));
            }
        }
        File targetFile = target.resolve(type.getFileName()).toFile();
        AppUtils desc = new AppUtils(targetFile, false, isSite());
        // An unregistered project gets its root path as its data folder before the write.
        if (!isRegistered()) {
            Log.logger.info(strings[8] + rootPath);
            setDataFolder(rootPath);
        }
        // finishSave runs only after a successful write; a failed write returns false and changes
        // nothing on disk through this method.
        if (desc.write(this, targetFile, type)) {
            finishSave(target);
            return true;
        }
        return false;
    }

    /**
     * Sites only call the cache directory getter. All other projects check the legacy cache file
     * under the target folder, and the result of that check is not used.
     */
    private void finishSave(Path target) {
        if (isSite()) {
            AppContext.getCacheDir();
            return;
        }
        isValidFile(target.resolve(AppContext.getLegacyCacheDir()).toFile());
    }

    /**
     * The temp path makes every save inside launch go into the install folder, and the finally
     * clears it whether install succeeds, returns false or throws. Exceptions are reported to the
     * progress log with their message, and install then returns false.
     */
    @Override
    public boolean install(@NotNull ProgressWorker progress, Path path) {
        try {
            setTempPath(path);
            if (!super.install(progress, path))
                return false;

            // record data folder
            String dataFolder = getDataFolder();

            // read-only copy
            setEditMode(EditMode.READ_ONLY);

            // write the project descriptor
            launch();
            String newDataFolder = getDataFolder();
            ParserSettings2 configs = progress.getLog();
            configs.info(strings[18] + newDataFolder);

            if (CollectionUtil.isBlank(dataFolder))
                setDataFolder(dataFolder);
        } catch (Exception e1) {
            ParserSettings2 log = progress.getLog();
            String message = e1.getMessage();
            log.error(strings[24] + message);
            return false;
        } finally {
            setTempPath(null);
        }

        return true;
    }

    /**
     * Saves the project descriptor in the MYP format
     */
    @Override
    public boolean launch() {
        return saveTo(directory, ProjectFormat.MYP);
    }

    /**
     * With the feature flag on and no owner, a fixed constant is returned. Otherwise the result is
     * the owner followed by the url, or the owner alone when url is null; owner "v1" and url "k9"
     * give "v1k9". With the flag off and no owner, the result begins with the text "null".
     */
    public String getBaseUrl() {
        if (FeatureFlags.isActive() && getOwner() == null)
            return strings[20];
        return getOwner() + (getUrl() != null ? getUrl() : "");
    }

    /**
     * Returns the project configuration.
     */
    public ProjectConfig getConfigValue() {
        return this.config;
    }

    /**
     * Applies a project configuration; it replaces any bundle.
     */
    public void setConfig(ProjectConfig source) {
        // source must be non-null, since its getters are called directly. Unlike setBundle, this
        // also marks the project activated and drops any bundle.
        this.config = source;
        this.setLoaded(true);
        this.setIndexFile(source.getIndexFile());
        this.bundle = null;
        this.setReadOnly(source.isReadOnly());
        this.setLabel(source.getLabel());
        this.setVersion(source.getVersion());
        this.setOwner(source.getOwner());
        this.setActivated(true);
    }

    /**
     * Only an AppContext is handled; any other SystemInfo returns false with no change. A checker
     * that is not ready throws LicenseException. Otherwise its licence info becomes the bundle,
     * which fills the loaded flag, the data file and the licence fields.
     */
    @Override
    public boolean handle(SystemInfo info) throws LicenseException {
        if (info instanceof AppContext) {
            LicenseChecker2 licenseChecker = new LicenseChecker2(null, info, this);
            if (!licenseChecker.isReady()) {
                throw new LicenseException(this);
            }
            setBundle(licenseChecker.getLicenseInfo());
            return true;
        }
        return false;
    }

    /**
     * Returns the license bundle.
     */
    public LicenseManager2 getBundleValue() {
        return bundle;
    }

    /**
     * Configure the project from a license bundle.
     * @param bundle the bundle, or null
     */
    public void setBundle(LicenseManager2 bundle) {
        // A null bundle clears only the bundle itself; loaded and the licence fields keep their
        // earlier values. Read-only follows the bundle's modified flag.
        this.bundle = bundle;
        if (bundle != null) {
            setLoaded(true);
            setDataFile(bundle.getLicenseFile());
            setReadOnly(bundle.isModified());
            setUrl(bundle.getActivationKey());
            setLabel(bundle.getClientId());
            setVersion(bundle.getHostName());
            setOwner(bundle.getVendorId());
        }
    }

    /** The project the program has open (the one the start opened), or null. */
    public static Project current() {
        // Returns null when no application context exists yet.
        final AppContext5 context = AppContext5.getInstance();
        return context == null ? null : context.getProjector();
    }

    /**
     * An existing path that is not a directory is taken as a file inside the project, so its
     * parent is used; for example, an existing /p/a.myp becomes /p. A path that does not exist is
     * kept as given. Folders that AlternateProject matches get that subtype, and for them isOrigin
     * is ignored. Otherwise isOrigin opens the descriptor right away, and without it
     * ensureDescriptor opens it later.
     */
    public static Project open(Path path, boolean isOrigin) {
        File source = path.toFile();
        final boolean isVault = source.exists();
        if (!source.isDirectory() && isVault) {
            path = path.getParent();
        }
        if (AlternateProject.matches(path)) {
            return new AlternateProject(path);
        }
        Project tempProyect = new Project(path);
        if (isOrigin)
            tempProyect.ensureDescriptor();
        return tempProyect;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /**
     * Registered means the stored root path is non-blank and differs from one reserved constant.
     */
    public final boolean isRegistered() {
        return !CollectionUtil.isBlank(storedRootPath)
                && !strings[2].equals(storedRootPath);
    }

    /**
     * Finds the file entry in the document's properties, or else on the item; without one nothing
     * changes. It then stores the entry and its path in the properties, copies the checksum,
     * modification time and log text into the document meta, and fires a light group change.
     */
    @Override
    protected void updateDocumentMeta(@NotNull Item4 item, @Nullable Document3 doc) {
        if (doc == null) return;

        PropertyBag properties = doc.getPropertyBag();
        Object factor = properties.getObject(strings[22]);
        if (!(factor instanceof FileEntry))
            factor = item.getEntry();
        if (factor instanceof FileEntry) {
            FileEntry entry1 = (FileEntry) factor;
            properties.put(strings[4], entry1);
            String rootPath = entry1.getPath().toString();
            properties.put(strings[25], (Object) rootPath);

            doc.setChecksum(entry1.getChecksum(false));
            doc.setMeta(AppConstants.legacyName, entry1.getModified(false).getTime(), false);
            doc.setMeta(AppConstants.logName, (Object) entry1.getLogText(), false);

            doc.setMeta(AppConstants.dataDirName, entry1.getModified(false).getTime(), true);
            doc.fireChange(ChangeKind.GROUP_MODIFIED_LIGHT, false, Scope.globally);

            long stamp = doc.getStamp();
            // A document with exactly one child takes that child's stamp instead of its own, so
            // the entry matches what the child holds.
            if (doc.getChildCount() == 1) {
                stamp = doc.getChild(0).getStamp();
            }
            entry1.setStamp(stamp);
            entry1.setState(ChangeType3.UP_TO_DATE);
            syncWithCopies(entry1);
            Log.logger.debug(strings[12]);
            Log.logger.debug(strings[31]);


            // A progress row stored in the properties is set to 100 percent, and a message panel
            // is combined with it and then detached.
            ProgressRow progressRow = (ProgressRow)properties.getObject(strings[32]);
            if (progressRow != null) {
                progressRow.setProgress(100f);
                ComponentFactory toolkit = AppContext3.getInstance().getComponentFactory();
                MessagePanel messageLabel = new MessagePanel(toolkit);
                messageLabel.setMessage(strings[11]);
                toolkit.combine(progressRow, messageLabel);
                toolkit.detach(messageLabel);
            }
        }
    }

    /**
     * Walks every registered file entry and skips detached ones. Each entry whose item path equals
     * this entry's item path has its state applied to this item. The return inside the lambda ends
     * only that callback, so every entry is still visited.
     */
    private boolean syncWithCopies(@NotNull FileEntry entry) {
        Item4 item = entry.getItem();
        if (item != null) {
            Path path = item.getPath();
            AppContext3.getInstance().getEntryRegistry().forEachFile(copy -> {
                if (copy.isDetached()) return;
                Item4 copyItem = copy.getItem();
                if (path.equals(copyItem.getPath())) {
                    item.applyState(copyItem.getState(), true);
                    return;
                }
            });
        }
        return false;
    }

    /**
     * Unloads the items of this project's entries
     */
    @Override
    public void unloadEntries() {
        // After the superclass has run, each of this project's file entries from the registry that
        // holds an item has that item unloaded; entries without an item are skipped.
        super.unloadEntries();
        List<FileEntry> store = getApp().getEntryRegistry().filterFiles(this, false, true);
        if (!CollectionUtil.isEmpty(store)) {
            for (FileEntry e : store) {
                Item4 item = e.getItem();
                if (item != null)
                    item.unload();
            }
        }
    }

    @Override
    public void onReady() {
        super.onReady();

        writeIndex();
    }

    /**
     * Collects the items of this project's file entries that have both an item and a source, and
     * writes them to a file named by a constant under the work directory, using
     * Settings2.getNameZeta() as the key.
     */
    private void writeIndex() {
        String key = Settings2.getNameZeta();
        Path base = getWorkDirectory().resolve(strings[3]);
        File xFile = new File(base.toString());
        List<FileEntry> store = getApp().getEntryRegistry().filterFiles(this, false, true);
        List<Item4> items = new ArrayList<>();
        for (FileEntry e: store) {
            Item4 item = e.getItem();
            if (item == null || item.getSource() == null)
                continue;
            items.add(item);
        }
        Store.write(items, xFile, key);
    }

    /**
     * Save the project with MyP format
     */
    @Override
    public boolean verify() {
        // Goes through writeVariant, so unlike launch there is no temp-path redirect, no prompt
        // and no finishSave, and the descriptor is written with secured launch mode.
        return writeVariant(ProjectFormat.MYP, getDirectory());
    }

    public boolean writeVariant(ProjectFormat type, Path dir) {
        File targetFile = dir.resolve(type.getFileName()).toFile();
        AppUtils desc = new AppUtils(targetFile, false, isSite());
        desc.setLaunchMode(LaunchOption.SECUREDLAUNCHFILE.getValue());
        return desc.write(this, targetFile, type);
    }

    /**
     * Returns a new empty map when no descriptor is loaded; it never opens one.
     */
    @NotNull
    public Map<String, String> getSettings() {
        if (getDescriptor() != null) {
            return getDescriptor().getSettings().toMap();
        }
        return new HashMap<>();
    }

    // ---- what the reports, the book and the licence check read of a project ----

    /** The descriptor format projects are loaded with. */
    public static final Object FORMAT = ProjectFormat.MYP;

    /** The project's descriptor file: the one read, else where it goes in the project folder. */
    public Path descriptor() {
        // Returns null only when no descriptor file and no directory are known.
        File file = getFile();
        if (file != null) {
            return file.toPath();
        }
        Path dir = getDirectory();
        return dir == null ? null : dir.resolve(ProjectFormat.MYP.getFileName());
    }

    /** The key the project is booked under: its name, with its revision when asked. */
    public String getKey(boolean withRevision) {
        // For example, name "Alpha" with revision "3" gives "Alpha_3" when asked; a null or empty
        // revision, or false, gives "Alpha", and a null name becomes "".
        String name = getName() == null ? "" : getName();
        String revision = getRevision();
        return withRevision && revision != null && !revision.isEmpty() ? name + "_" + revision : name;
    }

    public String getIdentifier(boolean withRevision) {
        return getKey(withRevision);
    }

    /** The title of the project in reports: its name. */
    public String getTitle() {
        return getName();
    }

    /** The count of files in the project folder. */
    public int getCount() {
        // Counts only regular files directly inside the folder, not subfolders; a null directory,
        // or a listing that returns null, gives 0.
        Path dir = getDirectory();
        File[] files = dir == null ? null : dir.toFile().listFiles(File::isFile);
        return files == null ? 0 : files.length;
    }

    public Path getDefaultDir() {
        return DEFAULT_DIR;
    }

    public Path DEFAULT_DIR() {
        return DEFAULT_DIR;
    }

    public String getFolder() {
        return getDataFolder();
    }

    /** The project described in one line: name, revision, author and folder. */
    public String getSummary(boolean withFolder) {
        // For example, name "Alpha", revision "2" and author "Ops" with the folder give "Alpha 2,
        // Ops (dir)"; a null name shows as "null", and a null revision or author is left out.
        StringBuilder sb = new StringBuilder(String.valueOf(getName()));
        if (getRevision() != null) {
            sb.append(' ').append(getRevision());
        }
        if (getAuthor() != null) {
            sb.append(", ").append(getAuthor());
        }
        if (withFolder) {
            sb.append(" (").append(getDirectory()).append(')');
        }
        return sb.toString();
    }

    /** The language of the project. */
    public String getLocale() {
        return descriptor == null ? null : descriptor.getLanguage();
    }

    /** The priority set in the project's settings (0 when none). */
    public int getPriority() {
        // A value such as "high" fails to parse and gives 0, as does a project with no descriptor,
        // because getSettings then returns an empty map.
        try {
            return Integer.parseInt(getSettings().getOrDefault("priority", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Prefers the version from the licence data, falling back to the revision; when both are null
     * the result is the text "null".
     */
    public String getVersionLabel() {
        return getVersion() != null ? getVersion() : String.valueOf(getRevision());
    }

    /** The folder the project was last used from, where its licence file is looked for. */
    public Path lastAccess() {
        // Not the same as getLastAccess: it returns the project directory, not the stored access
        // date.
        return getDirectory();
    }

    /** The project's serial number, which a project licence must carry as its key. */
    public String tempPath() {
        // Returns the serial; it has no link to the tempPath field or getTempPath.
        return getSerial();
    }

    public String title() {
        // Unlike getTitle, which passes a null name through, this returns "" for a null name, so
        // getBookName never yields null.
        return getName() == null ? "" : getName();
    }

    public String getBookName() {
        return title();
    }
}
