package unnamed;

import annotations.NotNull;

import java.nio.file.Path;
import java.util.List;

public class PathLibrary extends ProjectBase {
    private static final String NAME;
    private static List<Path> paths;
    private final static String[] tags;

    // Decodes the encoded tag strings.
    static {
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\r';
        int offset = -1;
        outer:
        while (true) {
            if (data.isEmpty()) { tags = decoded; NAME = tags[1]; break; } // the table is empty: the strings stay unset
            int key = 111;
            offset++;
            String part = data.substring(offset, offset + partLength);
            int mode = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int pos = 0;
                do {
                    int salt;
                    switch (pos % 7) {
                        case 0:
                            salt = 125;
                            break;
                        case 1:
                            salt = 93;
                            break;
                        case 2:
                            salt = 98;
                            break;
                        case 3:
                            salt = 18;
                            break;
                        case 4:
                            salt = 116;
                            break;
                        case 5:
                            salt = 9;
                            break;
                        default:
                            salt = 104;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ salt));
                    pos++;
                } while (pos < chars.length);
                String value = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += partLength) < dataLength) {
                            partLength = data.charAt(offset);
                            break;
                        }
                        tags = decoded;
                        NAME = tags[1];
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((offset += partLength) < dataLength) {
                            partLength = data.charAt(offset);
                            continue outer;
                        }
                        data = "";
                        dataLength = data.length();
                        partLength = '\u0007';
                        offset = -1;
                        break;
                }
                key = 3;
                offset++;
                part = data.substring(offset, offset + partLength);
                mode = 0;
            }
        }
    }

    public static List<Path> getPaths() {
        return paths;
    }

    public static void setPaths(List<Path> paths) {
        PathLibrary.paths = paths;
    }

    public PathLibrary() {
        super(tags[3], Checks.lookup(null, tags[1]));
    }

    @Override
    public boolean applyConfig(@NotNull ProgressWorker worker) {
        super.applyConfig(worker);
        List<String> requiredDirs = List.of(tags[4], tags[6], tags[0], tags[5], tags[7], tags[2]);
        Checks.checkAll(getBase(), requiredDirs);
        Checks.checkFile(directory.toFile());
        return true;
    }
}
