package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Watches folders for files that are created, changed or deleted, on a thread of its own, and hands each change
 * to {@link #onChange(File, WatchEvent.Kind)}. A single file can be watched too: its folder is watched and only
 * its own events are handed on.
 */
public abstract class DirectoryWatcher {
    protected final AppContext3 appContext;
    private final WatchService watchService;
    /**
     * Each key maps to the path asked for: a folder, or a single file whose folder the key
     * watches.
     */
    private final Map<WatchKey, Path> registered = new ConcurrentHashMap<>();
    private Thread thread;

    protected DirectoryWatcher(AppContext3 appContext) throws IOException {
        this.appContext = appContext;
        this.watchService = FileSystems.getDefault().newWatchService();
    }

    /** The name of the watching thread. */
    protected abstract String threadName();

    /** Handles a change of a watched file. */
    protected abstract InsertResult onChange(File file, WatchEvent.Kind<Path> kind);

    /** Whether a changed file is handled at all; every file by default. */
    protected boolean accepts(File file) {
        return file != null;
    }

    /**
     * Starts watching a folder, or the folder of a single file.
     * @return SUCCESS when watched, SKIP when it was watched already, FAIL when it cannot be watched
     */
    public InsertResult register2(File file) {
        if (file == null) {
            return InsertResult.FAIL;
        }
        Path path = file.toPath().toAbsolutePath().normalize();
        // A path that isn't an existing folder is taken as a file, so its parent is the folder
        // watched.
        Path dir = Files.isDirectory(path) ? path : path.getParent();
        if (dir == null || !Files.isDirectory(dir)) {
            return InsertResult.FAIL;
        }
        // Asking again for the same folder or file changes nothing.
        if (registered.containsValue(path)) {
            return InsertResult.SKIP;
        }
        try {
            // Only creations, changes and deletions are asked for; OVERFLOW can arrive anyway and
            // is dropped in dispatchEvent.
            WatchKey key = dir.register(watchService, StandardWatchEventKinds.ENTRY_CREATE,
                    StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE);
            registered.put(key, path);
            // The thread starts with the first successful registration, not before.
            start();
            return InsertResult.SUCCESS;
        } catch (IOException e) {
            Log.logger.warn("cannot watch " + dir + ": " + e.getMessage());
            return InsertResult.FAIL;
        }
    }

    /** Stops watching a folder or file. */
    public void unregister(Path path) {
        if (path == null) {
            return;
        }
        Path p = path.toAbsolutePath().normalize();
        // Cancelling a key stops its events; every entry for the path is removed.
        registered.entrySet().removeIf(e -> {
            if (e.getValue().equals(p)) {
                e.getKey().cancel();
                return true;
            }
            return false;
        });
    }

    /** The watcher's name with the count of folders and files it watches. */
    public Map.Entry<String, Integer> getState() {
        return new AbstractMap.SimpleImmutableEntry<>(threadName(), registered.size());
    }

    private synchronized void start() {
        // This method is synchronized, so two first registrations on different threads start a
        // single thread.
        if (thread != null) {
            return;
        }
        thread = new Thread(this::run, threadName());
        // As a daemon thread, the watcher doesn't keep the application from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops the watching thread. */
    public void close() throws IOException {
        // Closing the service makes take() throw ClosedWatchServiceException, which ends the
        // watching thread.
        watchService.close();
    }

    private void run() {
        try {
            while (true) {
                WatchKey key = watchService.take();
                Path path = registered.get(key);
                // A key whose path is not a folder watches one file, so the events of its other
                // files are left out.
                boolean single = path != null && !Files.isDirectory(path);
                processKey(key, single ? path : null);
                // A key that can't be reset is no longer valid (e.g. its folder was deleted), so
                // it is forgotten.
                if (!key.reset()) {
                    registered.remove(key);
                }
            }
        } catch (InterruptedException e) {
            // The interrupt flag is set again for whoever checks it, and the loop ends.
            Thread.currentThread().interrupt();
        } catch (ClosedWatchServiceException e) {
            // closed: the watching ends
        }
    }

    /**
     * Hands the events of a key on.
     * @param registeredPath the file watched when a single file is, else none
     */
    protected void processKey(WatchKey key, Path registeredPath) {
        for (WatchEvent<?> event : key.pollEvents()) {
            // Events without a path context, such as OVERFLOW, are passed over.
            if (event.context() instanceof Path name) {
                // The context is relative to the watched folder, so it is resolved against that
                // folder.
                Path full = ((Path) key.watchable()).resolve(name);
                if (registeredPath == null || full.equals(registeredPath)) {
                    dispatchEvent(event, full);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected void dispatchEvent(WatchEvent<?> event, Path fullPath) {
        if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
            return;
        }
        File file = fullPath.toFile();
        if (accepts(file)) {
            // The cast holds, since OVERFLOW, the one kind without a path, returned above.
            onChange(file, (WatchEvent.Kind<Path>) event.kind());
        }
    }
}
