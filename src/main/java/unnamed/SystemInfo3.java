/*
 * Static helpers for the current process and host. getProcessId parses the JVM runtime name, and
 * getWorkerCount sizes a pool from the core count. isProcessRunning picks a command by the
 * lowercased OS name and passes it to runCommandAndFind, which runs it and scans its standard
 * output for the id. All messages and command words come from a string table that the static
 * initializer fills before any use.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;

public class SystemInfo3 {
    
    /**
     * Read by fixed index for log texts, OS names and command arguments; the static initializer
     * sets it once.
     */
    private static final String[] strings;
    
    /**
     * Throws so that no instance can be made, even through reflection.
     */
    private SystemInfo3() {
        throw new IllegalStateException(strings[2]);
    }
    
    /**
     * Returns 0 when the runtime name is null or empty, or when its first split element does not
     * parse as a long; the parse failure is logged with the full name.
     */
    public static long getProcessId() {
        String runtime = ManagementFactory.getRuntimeMXBean().getName();
        if (runtime != null && runtime.length() > 0) {
            try {
                return Long.parseLong(runtime.split("")[0]);
            } catch (Exception e) {
                Log.logger.error(strings[12] + runtime);
                return 0;
            }
        }
        return 0;
    }
    
    /**
     * Needs a non-null home path and an OS name holding one of the known substrings; the first
     * command carries the id in its third argument, while the second lists without it.
     */
    public static boolean isProcessRunning(String id) {
        String home = AppUtils.getHomePath();
        String[] cmd;
        String os = System.getProperty(strings[1]).toLowerCase();
        String[] replace = { strings[0], strings[13], strings[7] };
        // A command is only run when the home path is known
        if (home != null && os.indexOf(strings[11]) >= 0) {
            cmd = new String[] { strings[17], strings[8], strings[16] + id + ""};
        } else if (home != null && (os.indexOf(strings[15]) >= 0 || os.indexOf(strings[3]) >= 0)) {
            cmd = new String[] { strings[10], strings[14], strings[5]};
        } else {
            // Any other OS, or a null home path, logs the id and reports the process as not
            // running.
            Log.logger.error(strings[9], id);
            return false;
        }
        return runCommandAndFind(id, cmd);
    }
    
    /**
     * Returns true on the first output line that holds the id with a space on both sides. A failed
     * start and a read error both yield false; the read error is logged as warnings with the
     * command.
     */
    private static boolean runCommandAndFind(String id, String[] cmd) {
        Log.logger.debug(strings[6], String.join(" ", cmd));
        ProcessBuilder pb = new ProcessBuilder(cmd);
        Process process = null;
        try {
            process = pb.start();
        } catch (IOException e) {
            Log.logger.error(Log.describe(e));
            return false;
        }
        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // The spaces stop partial matches: id "42" matches "x 42 y" but not "x 420 y".
                if (line.contains(" " + id + " ")) return true;
            }
        } catch (Exception e) {
            Log.logger.warn(strings[4] + String.join(" ", cmd));
            Log.logger.warn(Log.describe(e));
        }
        return false;
    }
    
    /**
     * Leaves two cores free and never returns less than one: 8 cores give 6, while 2 or 1 cores
     * give 1.
     */
    public static int getWorkerCount() {
        int cores = Runtime.getRuntime().availableProcessors();
        return Math.max(cores - 2, 1);
    }
    static {
        // Decodes the string table from two packed blocks of length-prefixed chunks
        String[] decoded = new String[18];
        // count is the next free slot of decoded; each decoded chunk is interned into it in order.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 2;
        int position = -1;
        int key = 120;
        boolean lastBlock = false;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 4;
                        break;
                    case 1:
                        mask = 40;
                        break;
                    case 2:
                        mask = 78;
                        break;
                    case 3:
                        mask = 44;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 112;
                        break;
                    default:
                        mask = 70;
                        break;
                }
                // The mask cycles through seven values by position and is combined with the block
                // key; for the first char of the first block this gives 120 ^ 4 = 124.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            packed = "";
            packedLength = packed.length();
            // The second block restarts with its own first chunk length (8) and key (93), and the
            // loop stops after it.
            chunkLength = 8;
            position = -1;
            key = 93;
        }
        strings = decoded;
    }
}
