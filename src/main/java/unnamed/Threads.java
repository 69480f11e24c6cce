package unnamed;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

// Thread pools of the index build: one small pool per disk (file system root), so reads and writes on one disk
// do not compete with each other more than the disk can take.
public final class Threads
{
    // threads of each disk's pool
    private static final int THREADS_PER_DISK = 2;

    /**
     * One pool per file system root. computeIfAbsent makes at most one pool for a root, even when
     * several threads ask at once.
     */
    private static final Map<Path, ExecutorService> executors = new ConcurrentHashMap<>();
    private static final AtomicInteger counter = new AtomicInteger();

    private Threads()
    {
    }

    // the pool of the disk the path lies on
    public static ExecutorService executorFor(final Path path)
    {
        // A null path, or one whose absolute form has no root, shares the pool kept under the
        // empty path.
        final Path root = path == null ? null : path.toAbsolutePath().getRoot();
        return executors.computeIfAbsent(root == null ? Path.of("") : root, r -> Executors.newFixedThreadPool(THREADS_PER_DISK, runnable -> {
            // One counter serves all pools, so thread names stay unique across disks.
            final Thread thread = new Thread(runnable, "disk-" + counter.incrementAndGet());
            // Daemon threads, so idle pools do not keep the process alive.
            thread.setDaemon(true);
            return thread;
        }));
    }

    // threads the disk pools hold, which the computing threads leave to them
    public static int reservedCount()
    {
        // Counts only the roots asked for so far, and grows as paths on new roots come in.
        return executors.size() * THREADS_PER_DISK;
    }
}
