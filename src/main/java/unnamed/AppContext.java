package unnamed;

import annotations.NotNull;
import geom.DoubleVector3;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class AppContext extends SystemInfo {
    @NotNull
    public static AppContext getInstance() {
        return instance;
    }

    protected AppContext() {
        instance = this;

        plugins = new ArrayList<>();
    }

    public static String getDataDirName() {
        return strings[22];
    }

    public static String getCacheDirName() {
        return strings[7];
    }

    @Deprecated
    public static String getLegacyCacheDir() {
        return legacyCacheDir;
    }

    public static String getCacheDir() {
        return cacheDir;
    }

    public static FileExtension getFileExtension() {
        return ReportExporter.FILE_EXTENSION;
    }

    private Profile projectBundle = null;

    public LicenseManager3 getProfile() {
        return profile;
    }

    public String getProfileName() {
        return getProfile().getLicenseKey();
    }

    public void setProfile(LicenseManager3 profile) {
        this.profile = profile;
    }

    public String getName() {
        return getAppName();
    }

    public String getDirPath() {
        if (FeatureFlags.isPortableMode()) {
            String dirPath = new File(getWorkingPath()).getParent();
            String s1 = File.separator;
            String s2 = File.separator;
            return (dirPath + s1 + strings[4] + s2);
        } else {
            return (getHomePath() + strings[15] + File.separator);
        }
    }

    /** The point scene of the main window's 3D view (its overlay's), or null while the window shows none. */
    public Scene getScene() {
        AppContext3 app = AppContext3.getInstance();
        Scene3DView view = app != null ? app.getViewManager() : null;
        OverlayManager overlay = view != null ? view.getOverlay() : null;
        return overlay != null ? overlay.getScene() : null;
    }

    /** The campaign the session works on, or null while none is open. */
    public Campaign getDocument() {
        return Session.currentCampaign();
    }

    private static final PanelState panelState = new PanelState();

    /** The state the picker and measure panels of the application share. */
    public static PanelState getPanelState() {
        return panelState;
    }

    @Deprecated
    private static String legacyCacheDir;
    private static String cacheDir;

    public Path getRootPath() {
        return getBaseDir().resolve(strings[12]);
    }

    /** The project folder of these options; the one last saved with options, or the default, when they have none. */
    public Path getRootPath(Options2 options) {
        String folder = options == null ? "" : options.getBaseDirectory();
        if (folder.isEmpty()) {
            folder = setting("root.path", "");
        }
        return folder.isEmpty() ? getRootPath() : java.nio.file.Paths.get(folder);
    }

    /** Writes the settings, keeping the project folder of these options. */
    public void save(Options2 options) {
        String folder = options == null ? "" : options.getBaseDirectory();
        if (!folder.isEmpty()) {
            put("root.path", folder);
        }
        save();
    }

    public Profile getProjectBundle() {
        return projectBundle;
    }

    public void setProjectBundle(Profile projectBundle) {
        this.projectBundle = projectBundle;
    }

    public String describe(boolean extended) {
        Options2 options = AppContext4.getContext().getOptions();

        String releaseTypeText = "";
        if (getProfile() != null && getProfile().getLicenseTier() != null && extended) {
            String t = getProfile().getLicenseTier().getName();
            releaseTypeText = strings[6] + t + strings[10];
        }

        String title;
        if (AppContext3.getConfig().isDebugMode())
            title = Message2.format(strings[11]);
        else
            title = Message2.format(strings[5]);

        String opts = describeOptions(options);

        String jvmDetail = describeSystemEnv();

        String ret = title + strings[14] + opts + strings[21] + jvmDetail + releaseTypeText;

        if (extended && Feature2.SafeMode.isEnabled()) {
            String descText = Message2.format(strings[3]);
            ret += strings[0] + descText;
        }

        return ret;
    }

    public static boolean isProcessRunning(String process) {
        if (OsUtil.isWindows()) {
            return isProcessRunningWindows(process);
        } else {
            return isProcessRunningOther(process);
        }
    }

    private static boolean isProcessRunningWindows(String process) {
        Flags4[] cache = DoubleVector3.getCache();
        try {
            String[] cmds = {strings[8], strings[13]};

            for (String cmd : cmds) {
                Process proc = Runtime.getRuntime().exec(strings[2] + cmd + "");
                BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

                String s =  "".intern();
                while ((s = stdInput.readLine()) != null) {
                    s = s.trim();

                    if (s.equals("".intern())) continue;

                    int imageNameStart = s.indexOf(strings[18]);
                    if (imageNameStart > -1) {
                        if (s.substring(imageNameStart).startsWith(process)) return true;
                    } else {
                        if (s.contains(process)) return true;
                    }
                }
            }
        } catch (Exception ex) {
            Log.verbose.debug(Log.getStackTrace(ex));
        }

        return false;
    }

    private static boolean isProcessRunningOther(String process) {
        return false;
    }

    public boolean isInstalled() {

        return RuleSetManager.getInstance().loadRules(getInstallPath().resolve(RuleSetManager.keyName).toFile());
    }

    public void loadPlugins() {
        verifyPluginChecksum();
        Flags4[] cache = DoubleVector3.getCache();

        plugins.clear();

        plugins.add(new PlaceholderItem());

        plugins.add(new PluginB());

        List<NavigationPreset> gcList = NavigationPreset.loadItems(getPluginPath());
        if (CollectionUtil.isEmpty(gcList)) {
            Log.error(strings[17]);
            if (cache == null) {
                return;
            }
        }

        plugins.addAll(gcList);
    }

    public Path getPluginPath() {
        return getBaseDir().resolve(strings[1]);
    }

    public boolean verifyPluginChecksum() {
        boolean result = Checks.verify(getInstallPath().resolve(strings[16]), getPluginPath());

        if (!result) {
            Log.info(strings[20]);
        }

        return result;
    }

    public List<NavigationPreset> getPlugins() {
        return plugins;
    }

    /**
     * The icon sets of the program: each icon file under a category folder of the icon folder, named by the file and
     * its category, sorted.
     */
    public List<LabeledFlag> getGlobalSections() {
        List<LabeledFlag> sections = new ArrayList<>();
        File[] categories = resolveIconPath(AppContext4.getInstance().getOptions()).toFile().listFiles(File::isDirectory);
        if (categories == null) {
            return sections;
        }
        for (File category : categories) {
            File[] icons = category.listFiles(File::isFile);
            if (icons != null) {
                for (File icon : icons) {
                    sections.add(new LabeledFlag(icon.getName(), category.getName(), true));
                }
            }
        }
        sections.sort(java.util.Comparator.comparing(LabeledFlag::getCategory).thenComparing(LabeledFlag::getName));
        return sections;
    }

    @Override
    public boolean onClose() {
        if (!CollectionUtil.isEmpty(plugins)) {
            NavigationPreset gcMain = plugins.get(0);

            if (gcMain instanceof PlaceholderItem) ((PlaceholderItem) gcMain).release();
        }

        return super.onClose();
    }

    @NotNull
    private static AppContext instance;
    private LicenseManager3 profile;
    private List<NavigationPreset> plugins;

    private static final String[] strings;

    static {
        String[] decoded = new String[23];
        int count = 0;
        // two packed blobs; every entry after the first of a blob is preceded by its length
        String[] blobs = {"", ""};
        int[] keys = {114, 45};
        int[] firstLengths = {2, 5};
        for (int blob = 0; blob < blobs.length; blob++) {
            String packed = blobs[blob];
            int length = packed.length();
            int entryLength = firstLengths[blob];
            int pos = -1;
            while (pos + 1 < length) {
                pos++;
                decoded[count++] = decode(packed.substring(pos, pos + entryLength), keys[blob]);
                pos += entryLength;
                if (pos >= length) {
                    break;
                }
                entryLength = packed.charAt(pos);
            }
        }
        strings = decoded;

        versionKey = strings[16];
        dirKey = strings[19];
        hashKey = strings[9];

        instance = new AppContext();

        legacyCacheDir = getDataDirName() + ReportExporter.PATH_SUFFIX;
        cacheDir = getCacheDirName() + ReportExporter.PATH_SUFFIX;
    }

    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        // the first char is decoded before the length is checked
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 62;
                    break;
                case 1:
                    mask = 94;
                    break;
                case 2:
                    mask = 2;
                    break;
                case 3:
                    mask = 26;
                    break;
                case 4:
                    mask = 1;
                    break;
                case 5:
                    mask = 73;
                    break;
                default:
                    mask = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public static final String versionKey;
    private static final String dirKey, hashKey;


    // ---- settings of the program (kept with the context's values, written by save()) ----

    private String setting(String key, String fallback) {
        Object value = getProperty(key);
        return value == null ? fallback : value.toString();
    }

    private boolean flagSetting(String key) {
        return Boolean.parseBoolean(setting(key, "false"));
    }

    /** A setting that an administrator has fixed ("key.locked" = true) cannot be changed in the options. */
    private boolean locked(String key) {
        return flagSetting(key + ".locked");
    }

    /** Records the display mode chosen in the options (standard, advanced or expert). */
    public static void setProfile(int mode) {
        instance.put("display.mode", Integer.toString(mode));
    }

    /** Brings the context up to date with the saved values. */
    public void update() {
        reload();
    }

    /** A name as files and entries are named: trimmed, without the characters file systems refuse. */
    public static String normalize(String name) {
        return name == null ? "" : SystemInfo.toValidName(name.trim());
    }

    public static AppContext current() {
        return instance;
    }

    public static String getSavedLanguage() {
        return AppPaths.savedLocale();
    }

    public static void setSavedLanguage(String code) {
        AppPaths.saveLocale(code);
    }

    /** Chooses the user-interface language: saved for the next start and applied at once. */
    public static void setLanguage(String code) {
        AppPaths.saveLocale(code);
        if (code != null && !code.isEmpty()) {
            BundledMessage.applyLocale(new java.util.Locale(code));
        }
    }

    /** Takes the project book the start read for this user. */
    public void importFrom(Profile book) {
        setProjectBundle(book);
    }

    /** The licence of this run; none before the licence session is set. */
    public License getLicense() {
        return getProfile() == null ? null : new License(getProfile());
    }

    /** The preferences of the program. */
    public Options2 getSettings() {
        return Options.getInstance().getPreferences();
    }

    public AppContext getCatalog() {
        return this;
    }

    public String getAppName() {
        return getProductName();
    }

    public String getApplicationName() {
        return getProductName();
    }

    public String getVersionString() {
        return getVersionText();
    }

    public String getDetails() {
        return getProductName() + " " + getVersionText() + " (" + System.getProperty("java.version") + ")";
    }

    public String getOptionsId() {
        return setting("options.id", getCommandName());
    }

    public String getKey() {
        return getCommandName();
    }

    public String getHomePath() {
        return AppUtils.getHomePath();
    }

    /** The folder used where no work folder is set: the program's home folder. */
    public Path getFallbackPath() {
        return Path.of(getHomePath());
    }

    public String getWorkingPath() {
        return getWorkPath().toString();
    }

    public Path getDirectory() {
        return getDataDirectory();
    }

    public String getDomain() {
        return setting("domain", getHostName());
    }

    /** Whether the program runs inside another program (without windows of its own). */
    public boolean isEmbedded() {
        return !isInteractive();
    }

    public SystemInfo getEnvironment() {
        return this;
    }

    public Path getLicenseDirectory() {
        return getConfigDirectory().resolve("licence");
    }

    /** Whether the user asked for the licence dialog at start (setting "licence.dialog"). */
    public boolean isLicenseDialogRequested() {
        return flagSetting("licence.dialog");
    }

    public String describeRuntime() {
        Runtime rt = Runtime.getRuntime();
        return System.getProperty("java.vendor") + " " + System.getProperty("java.version") + ", "
                + rt.availableProcessors() + " cpu, " + (rt.maxMemory() >> 20) + " MB";
    }

    public String describeSystemEnv() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version") + " "
                + System.getProperty("os.arch") + "; " + describeRuntime();
    }

    /** The file of the options (the application folder when they have none), made absolute when asked. */
    public Path describe(Options2 options, boolean absolute) {
        Path path = options != null && options.getPath() != null ? options.getPath() : getBaseDir();
        return absolute ? path.toAbsolutePath() : path;
    }

    public String describeOptions(Options2 options) {
        return options == null ? "" : options.getDisplayName();
    }

    /** Applies the saved theme and language (the options being those of the given preferences). */
    public void applyTo(Options2 options) {
        SystemInfo.setThemeName(setting("theme", SystemInfo.getThemeName()));
        String language = getSavedLanguage();
        if (!language.isEmpty()) {
            BundledMessage.applyLocale(new java.util.Locale(language));
        }
        put("options.applied", describeOptions(options));
    }

    public void setLookAndFeel(String theme) {
        put("theme", theme);
        SystemInfo.setThemeName(theme);
    }

    public boolean isTooltipOptionEnabled() {
        return Boolean.parseBoolean(setting("tooltips", "true"));
    }

    public void setTooltipOptionEnabled(boolean enabled) {
        put("tooltips", Boolean.toString(enabled));
    }

    public String getViewMode() {
        return setting("view.mode", "");
    }

    public void setViewMode(String mode) {
        put("view.mode", mode);
    }

    // folders

    public Path getTempDirectory() {
        return java.nio.file.Paths.get(setting("temp.dir", System.getProperty("java.io.tmpdir")));
    }

    public void setTempDirectory(String dir) {
        put("temp.dir", dir);
    }

    public boolean isTempDirectoryLocked() {
        return locked("temp.dir");
    }

    public Path getCacheDirectory() {
        return java.nio.file.Paths.get(setting("cache.dir", getDataPath().resolve("cache").toString()));
    }

    public void setCacheDirectory(String dir) {
        put("cache.dir", dir);
    }

    public boolean isCacheDirectoryLocked() {
        return locked("cache.dir");
    }

    public boolean isCacheEnabled() {
        return flagSetting("cache.enabled");
    }

    public void setCacheEnabled(String enabled) {
        put("cache.enabled", enabled);
    }

    /** The second (shared) cache folder. */
    public String getSecondaryValue() {
        return setting("cache.secondary", "");
    }

    public void setSecondaryValue(String dir) {
        put("cache.secondary", dir);
    }

    public boolean isSecondaryLocked() {
        return locked("cache.secondary");
    }

    public void setDataDirectory(String dir) {
        put("data.dir", dir);
    }

    public boolean isDataDirectoryLocked() {
        return locked("data.dir");
    }

    public boolean isCustomDirectory() {
        return flagSetting("root.custom");
    }

    public void setCustomDirectory(String custom) {
        put("root.custom", custom);
    }

    public void setRootDirectory(String dir) {
        put("root.dir", dir);
    }

    /** The root folder of the given preferences: the custom one when set, else one in the data folder. */
    public String getRootDirectory(Options2 options) {
        String name = options == null ? "default" : options.getName();
        return isCustomDirectory() ? setting("root.dir", getDataDirectory().resolve(name).toString())
                : getDataDirectory().resolve(name).toString();
    }

    /** The data folder chosen in the options dialog (setDataDirectory); the program's data folder until one is chosen. */
    public Path getDataDirectory(Options2 options) {
        return java.nio.file.Paths.get(setting("data.dir", getDataDirectory().toString()));
    }

    public Path getBindingDirectory(Options2 options, boolean create) {
        Path dir = getConfigDirectory().resolve("bindings").resolve(options == null ? "default" : options.getName());
        if (create) {
            Checks.ensureDirectory(dir);
        }
        return dir;
    }

    public Path defaultPath(Options2 options) {
        return java.nio.file.Paths.get(getRootDirectory(options));
    }

    public Path resolvePath(Options2 options, boolean create) {
        Path path = defaultPath(options);
        if (create) {
            Checks.ensureDirectory(path);
        }
        return path;
    }

    public String getDefaultDirectory() {
        return setting("shared.dir", getDataDirectory().resolve("shared").toString());
    }

    public String getProjectDirectory() {
        return setting("project.dir", getDataDirectory().resolve("projects").toString());
    }

    public Path getProjectPath() {
        return java.nio.file.Paths.get(getProjectDirectory());
    }

    // the project being set up in the project dialog

    public void setProjectName(String name) {
        put("project.name", name);
    }

    public String getBaseName() {
        return setting("project.name", "");
    }

    public Path getBasePath() {
        return getProjectPath();
    }

    /** Where the new project goes: a folder path, or {@link PathKey#PROJECT_PATH} for the project folder. */
    public void setProjectLocation(String location) {
        put("project.location", location);
    }

    /** The saved location of a new project (see {@link #setProjectLocation(String)}); the project folder's key by default. */
    public String getDefaultLocation() {
        return setting("project.location", PathKey.PROJECT_PATH.getKey());
    }

    /** The folder (or file) an import reads from; the work folder until one is chosen. */
    public Path getSourcePath() {
        return java.nio.file.Paths.get(setting("import.source", getWorkPath().toString()));
    }

    public void setSourcePath(Path source) {
        put("import.source", source.toString());
    }

    /** The file-name filter every import applies; none by default. */
    public String getFilterText() {
        return setting("import.filter", "");
    }

    public boolean isInProjectFolder(Project project) {
        return PathKey.PROJECT_PATH.getKey().equals(setting("project.location", PathKey.PROJECT_PATH.getKey()));
    }

    public boolean isLocationFixed() {
        return locked("project.location");
    }

    public boolean isNameLocked() {
        return locked("project.name");
    }

    /** Whether the dialog warns before a project is made in a folder that is not empty. */
    public boolean warnsOnNonEmpty() {
        return Boolean.parseBoolean(setting("project.warnNonEmpty", "true"));
    }

    /** Makes the folders the project is saved in. */
    public void prepareSave() {
        Checks.ensureDirectory(getProjectPath());
    }

    /** The project's file in the given location (or in the projects folder). */
    public Path resolvePath(Project project, boolean create, String location) {
        Path base = location == null || location.isEmpty() || PathKey.PROJECT_PATH.getKey().equals(location)
                ? getProjectPath() : java.nio.file.Paths.get(location);
        Path dir = base.resolve(resolveName(project));
        if (create) {
            Checks.ensureDirectory(dir);
        }
        return dir.resolve(ProjectFormat.MYP.getFileName());
    }

    public Path pathFor(Project project, boolean create) {
        return resolvePath(project, create, setting("project.location", ""));
    }

    public Path resolveFolder(Project project, boolean create) {
        Path dir = project != null && project.getDirectory() != null ? project.getDirectory()
                : getProjectPath().resolve(resolveName(project));
        if (create) {
            Checks.ensureDirectory(dir);
        }
        return dir;
    }

    public String resolveName(Project project) {
        String name = project == null ? null : project.getName();
        return name == null || name.isEmpty() ? getDefaultName() : SystemInfo.toValidName(name);
    }

    public String getDefaultName() {
        return "project";
    }

    /** Whether a project's folder is archived when it is registered: when it is not on this machine. */
    public boolean needsArchive(Project project) {
        return project != null && !project.existsOnDisk();
    }

    // the user's book of projects

    public java.util.Date getModified(Project project, boolean fromFile) {
        java.io.File file = project == null ? null : project.getFile();
        if (fromFile && file != null && file.exists()) {
            return new java.util.Date(file.lastModified());
        }
        return project == null ? null : project.getLastAccess();
    }

    public String getNotes(Project project) {
        return project == null ? "" : project.getNotes();
    }

    public Path getPath(Project project) {
        return project == null || project.getFile() == null ? null : project.getFile().toPath();
    }

}
