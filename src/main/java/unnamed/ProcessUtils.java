package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs an operating-system command and returns what it printed; the start logs with it how the program was
 * launched.
 */
public final class ProcessUtils {
    private static final long TIMEOUT_SECONDS = 30;

    private ProcessUtils() {
    }

    /**
     * Runs the command with its arguments and returns its output (standard output and errors), trimmed. The first
     * part, the command, is split at spaces (it may carry its own options); each argument after it stays whole.
     */
    public static String runCommand(String... command) throws IOException, InterruptedException {
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < command.length; i++) {
            String part = command[i];
            // Null and empty parts are dropped.
            if (part != null && !part.isEmpty()) {
                // Only the first part is split: "ls -l" followed by "my file" runs ls with -l and
                // "my file" whole.
                parts.addAll(i == 0 ? Arrays.asList(part.trim().split("\\s+")) : List.of(part));
            }
        }
        // Nothing to run gives an empty result without starting a process.
        if (parts.isEmpty()) {
            return "";
        }
        // Errors are merged into standard output so one read drains both, and the process cannot
        // block on a full error pipe.
        Process process = new ProcessBuilder(parts).redirectErrorStream(true).start();
        byte[] output;
        try (InputStream in = process.getInputStream()) {
            // Read to the end before waiting, because waiting first could stall a process whose
            // output fills the pipe.
            output = in.readAllBytes();
        }
        // The read ends only when the output closes, so the timeout covers just the time after
        // that.
        if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        // Decoded with the platform's default charset.
        return new String(output, Charset.defaultCharset()).trim();
    }

    /** Runs the command with the arguments and logs what it printed. */
    public static String runCommandWith(String command, String... args) throws IOException, InterruptedException {
        String[] all = new String[args.length + 1];
        all[0] = command;
        System.arraycopy(args, 0, all, 1, args.length);
        String output = runCommand(all);
        Log.logger.info(output);
        return output;
    }
}
