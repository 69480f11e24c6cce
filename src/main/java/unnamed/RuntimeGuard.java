package unnamed;

import java.lang.management.ManagementFactory;

/**
 * Whether the licence check may go on in the environment the program runs in: not without one, and not while a
 * debugger is attached to the Java machine (the licence could be tampered with).
 */
public final class RuntimeGuard {
    private RuntimeGuard() {
    }

    public static boolean isAllowed(SystemInfo environment) {
        // With no environment the check never goes on.
        if (environment == null) {
            return false;
        }
        // These are the options the JVM was launched with. A jdwp agent among them means a
        // debugger can attach.
        for (String argument : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (argument.contains("jdwp")) {
                Log.logger.warn("a debugger is attached: the licence is not checked");
                return false;
            }
        }
        return true;
    }
}
