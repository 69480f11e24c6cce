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

    @Deprecated
    private static String legacyCacheDir;
    private static String cacheDir;

    public Path getRootPath() {
        return getBaseDir().resolve(strings[12]);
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

        List<FontItem> gcList = FontItem.loadItems(getPluginPath());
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

    public List<FontItem> getPlugins() {
        return plugins;
    }

    @Override
    public boolean onClose() {
        if (!CollectionUtil.isEmpty(plugins)) {
            FontItem gcMain = plugins.get(0);

            if (gcMain instanceof PlaceholderItem) ((PlaceholderItem) gcMain).release();
        }

        return super.onClose();
    }

    @NotNull
    private static AppContext instance;
    private LicenseManager3 profile;
    private List<FontItem> plugins;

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
            while (true) {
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

}
