package unnamed;

import annotations.NotNull;

import java.nio.file.Path;
import java.util.Iterator;
import java.util.Map;

public class RenameOptions {

    private double threshold = 0.0D;

    private int level = 0;

    private boolean enabled = false;

    private Path outputPath = null;

    private Archive target = null;

    private final Options2 context;

    private ClashMode mode;

    private static boolean verbose = false;

    public RenameOptions(@NotNull Archive archive) {
        this.level = (int) archive.getLevel();
        this.enabled = archive instanceof Node7;
        this.outputPath = null;
        this.target = archive;
        this.context = archive.getCampaign();
        this.mode = ClashMode.CLASH;
        this.threshold = AttributeLookup.getInstance().getDefaultThreshold();
    }

    public RenameOptions(Map<String, Object> m, @NotNull Options2 options) {
        this.context = options;
        applyMap(m);
    }

    protected void applyMap(Map<String, Object> m) {
        boolean quiet = isQuiet();

        Iterator<Map.Entry<String, Object>> iterator = m.entrySet().iterator();
        // In quiet mode the first entry is read without checking hasNext
        boolean checkNext = !quiet;

        while (true) {
            if (checkNext && !iterator.hasNext()) break;
            checkNext = true;

            Map.Entry<String, Object> e = iterator.next();
            String key = e.getKey();
            Object value = e.getValue();
            // In quiet mode each setter falls through to the ones after it
            beforePath: {
                beforeThreshold: {
                    beforeMode: {
                        switch (key.hashCode()) {
                            case -1545477013:
                                if (!key.equals(keys[0])) continue;
                                break beforeThreshold;
                            case -1111864265:
                                if (!key.equals(keys[1])) continue;
                                break beforePath;
                            case 3355:
                                if (!key.equals(keys[10])) continue;
                                break;
                            case 853619891:
                                if (!key.equals(keys[4])) continue;
                                setEnabled(value != null);
                                if (quiet) break;
                                continue;
                            case 1963210064:
                                if (!key.equals(keys[2])) continue;
                                break beforeMode;
                            default:
                                continue;
                        }
                        setLevel((Integer) value);
                        if (!quiet) continue;
                    }
                    setMode((Boolean) value ? ClashMode.CLASH : ClashMode.NONE);
                    if (!quiet) continue;
                }
                setThreshold((Double) value);
                if (!quiet) continue;
            }
            setOutputPath(value);
        }

        applyDefaults();
    }

    private void applyDefaults() {
        boolean quiet = isQuiet();

        ProjectSettings ps = AppContext4.projectorOf(this.context).getProjectSettings();

        if(isEnabled()) {
            setOutputPath(ps.getEnabledPath(getLevel()));
            if(!quiet) return;
        }

        setOutputPath(ps.getPath((long) getLevel()));
    }

    public Archive getTarget() { return target; }

    private void setTarget(Archive target) { this.target = target; }

    public double getThreshold() {return this.threshold; }

    private void setThreshold(double threshold) { this.threshold = threshold;}

    public boolean isClashMode() { return this.mode == ClashMode.CLASH; }

    public boolean isEnabled() { return enabled; }

    private void setEnabled(boolean enabled) { this.enabled = enabled; }

    private int getLevel() { return level; }

    private void setLevel(int level) { this.level = level; }

    private Path getOutputPath() { return outputPath; }

    private void setOutputPath(Object outputPath) { this.outputPath = Numeric.toPath(outputPath); }

    public ClashMode getMode() { return mode; }

    private void setMode(ClashMode mode) { this.mode = mode; }

    public String getName() {
        return this.target != null ? this.target.getName() : "";
    }

    public Object getOption(String key, String... more) {
        switch(key.hashCode()) {
            case -892481550:
                if(!key.equals(keys[16])) break;
                return this.getMode() == ClashMode.CLASH ? Boolean.TRUE : Boolean.FALSE;
            case 3373707:
                if(!key.equals(keys[15])) break;
                return this.getName();
            case 3575610:
                if(!key.equals(keys[11])) break;
                return this.getTarget().getKind();
            case 224519530:
                if(!key.equals(keys[9])) break;
                return this.targetLabel();
            case 1706859993:
                if(!key.equals(keys[7])) break;
                return this.describeMode();
            default:
                break;
        }
        return this.target != null ? this.target.getOption(key, more) : null;
    }

    public static boolean isQuiet() { return !isVerbose(); }

    public static boolean isVerbose() { return verbose; }

    public static void setVerbose(boolean verbose) { RenameOptions.verbose = verbose; }

    private Object describeMode() { return this.getMode() != null ? this.getMode().toString() : ""; }

    private String targetLabel() {
        if(this.target == null) return null;

        Archive current = this.target;

        if(current instanceof Document3) ((Document3) current).getLabel();

        return this.target.getLabel();
    }

    public void toggleClashMode() {
        boolean verbose = isVerbose();

        if(this.getMode() == ClashMode.CLASH) {
            setMode(ClashMode.NONE);
            if(!verbose) setMode(ClashMode.CLASH);
        }
        else setMode(ClashMode.CLASH);

        AttributeLookup.getInstance().refresh();
        AttributeLookup.getInstance().update(this);
    }

    private static final String optionKey8, optionKey6, optionKey17, optionKey3, optionKey5, optionKey14, optionKey13, optionKey12;

    private static final String[] keys;

    // Decodes the XOR-encoded key table, which is stored in two parts with different keys
    static {
        final String[] k = new String[18];
        int i = 0;

        String s = "";
        int length = "".length();
        char chunkLength = '\t';

        setVerbose(true);

        int xorKey = 84;
        boolean secondPart = false;
        int offset = -1;
        while (!s.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            char[] s3 = s.substring(offset, offset + chunkLength).toCharArray();
            int l = 0;
            do {
                int mask;
                switch (l % 7) {
                    case 0:
                        mask = 99;
                        break;
                    case 1:
                        mask = 74;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 17;
                        break;
                    default:
                        mask = 39;
                        break;
                }
                s3[l] = (char) (s3[l] ^ (xorKey ^ mask));
                l++;
            } while (l < s3.length);
            k[i++] = (new String(s3)).intern();
            if ((offset += chunkLength) < length) {
                chunkLength = s.charAt(offset);
                continue;
            }
            if (secondPart) break;

            s = "";
            length = "".length();
            chunkLength = '\u0006';
            offset = -1;
            xorKey = 61;
            secondPart = true;
        }
        keys = k;
        optionKey8 = k[8];
        optionKey17 = k[17];
        optionKey6 = k[6];
        optionKey5 = k[5];
        optionKey14 = k[14];
        optionKey13 = k[13];
        optionKey12 = k[12];
        optionKey3 = k[3];
    }
}
