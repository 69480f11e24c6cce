/*
 * Loads plugin classes from jar files and keeps the loaded plugins in a map keyed by plugin name.
 * The constructor scans the given files and directories, and also registers the watch paths with a
 * WatchService whose events a scheduled task polls. Every install goes the same way: loadFromJar
 * reads the entry class name from the jar manifest and loads it in a fresh URLClassLoader.
 * instantiatePlugin then builds the instance with the thread context loader switched. Next
 * installPlugin checks it is enabled and not yet registered, and extractResources copies resources
 * out. Finally registerPlugin stores the plugin and hands it the host and this loader. Registered
 * plugins later add menu entries through collectInto.
 */
package unnamed;

import annotations.Nullable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystems;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class PluginLoader {

    /**
     * Shared instance built at the end of the static initializer with no host and no directories,
     * so it holds no plugins until scan or installPlugin is called on it.
     */
    public static final PluginLoader DEFAULT;
    /**
     * May be null, as create(null) in main shows; it is passed as-is to every plugin's accepts
     * call during registration.
     */
    @Nullable
    private AppContext3 host;
    /**
     * Keyed by getName(); registerPlugin overwrites an existing entry with the same name, so
     * installPlugin checks isRegistered before registering.
     */
    private final Map<String, CadPlugin> plugins;
    /**
     * Filled in the same index order as the constructor's paths array; replaced by an empty array
     * when watch setup fails with anything other than NoSuchFileException.
     */
    private final WatchKey[] watchKeys;
    /**
     * Message texts, manifest key, file suffixes and directory names, all looked up by index and
     * filled by the static initializer.
     */
    private static final String[] strings;

    /**
     * Always throws, so instances come only from the public constructor.
     */
    private PluginLoader() {
        throw new IllegalAccessError(strings[48]);
    }

    public PluginLoader(@Nullable AppContext3 context, final File[] plugins, final File[] paths) {
        this.plugins = new HashMap<>();
        this.host = context;
        // Each entry may be a directory or a single file; scan installs plugins from it without
        // watching it afterwards.
        for (File dir : plugins) {
            Log.logger.debug(strings[22] + dir);
            scan(dir);
        }
        {
            // Built in a local first so the final field is assigned exactly once after the try,
            // whichever branch ran.
            WatchKey[] watchKeys = new WatchKey[paths.length];
            try {
                // No WatchService is opened when there are no watch paths, leaving an all-empty
                // key array.
                if (paths.length > 0) {
                    final WatchService watchService = FileSystems.getDefault().newWatchService();
                    for (int idx = 0; idx < paths.length; ++idx) {
                        final File dir = paths[idx];
                        Log.logger.debug(strings[52] + dir);
                        scan(dir);
                        final Path path = dir.toPath();
                        // Each watch path is scanned once before it is registered, so jars already
                        // present are installed and only later changes arrive as events.
                        watchKeys[idx] = path.register(watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
                        // One polling task is scheduled per watched path; each run polls all keys,
                        // not only the one for this path.
                        PickDispatcher.scheduleTask(this::processWatchEvents, 500L);
                    }
                }
            } catch (NoSuchFileException e) {
                // Keys registered for earlier paths stay in the array, so watching continues for
                // those directories.
                Log.logger.warn(strings[33]);
            } catch (Exception ex) {
                Log.logger.error(Log.formatStackTrace(ex));
                // Any other failure discards all keys, so processWatchEvents then has nothing to
                // poll.
                watchKeys = new WatchKey[0];
            }
            this.watchKeys = watchKeys;
        }
        if (FeatureFlags.isDevMode())
            for (String str : new String[0]) {
                String[] data = str.split(strings[36]);
                String namespace = data[0];
                String bindTo = data[1];
                Path p = Paths.get(strings[37] + namespace);
                String includes = null;
                if (data.length == 3) {
                    includes = data[2];
                }
                loadPlugin(p, bindTo, includes);
            }
    }

    /**
     * Runs from the scheduled task; pollEvents returns whatever events are pending without
     * blocking, so a run with no file changes does nothing.
     */
    private void processWatchEvents() {
        if (watchKeys == null) return;
        for (WatchKey key : watchKeys) {
            for (WatchEvent<?> event : key.pollEvents()) {
                // Event contexts are relative to the watched directory, so they are resolved
                // against it; for example, watched dir /p and context a.jar give /p/a.jar.
                final Path path = ((Path) key.watchable()).resolve((Path) event.context());
                if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
                    installPlugin(path.toAbsolutePath().toFile());
                } else if (event.kind() == StandardWatchEventKinds.ENTRY_DELETE) {
                    unregisterPlugin(loadPluginId(path.toAbsolutePath().toFile()));
                }
            }
        }
    }

    /**
     * Returns true when the name is already registered. Otherwise it loads a class of the mapped
     * name from this class's own loader, instantiates and registers it. It then returns true only
     * if the registered name equals the requested one and the plugin reports itself loaded.
     * Registration happens even when those checks then fail.
     */
    public boolean isPlugin(String name) {
        if (isRegistered(name)) return true;
        final ClassLoader loader = getClass().getClassLoader();
        try {
            final Class<?> clazz = loader.loadClass(ReflectionNameMapper.mapTypeName(name));
            if (clazz != null) {
                final CadPlugin plugin = instantiatePlugin(clazz, loader);
                if (name.equals(registerPlugin(plugin, loader))) {
                    if (plugin.isLoaded()) return true;
                }
            }
        } catch (ClassNotFoundException e) {
            // Every failure is logged at debug level only and ends in false.
            Log.logger.debug(strings[25] + name);
        } catch (InstantiationException e) {
            Log.logger.debug(strings[41] + name);
        } catch (IllegalAccessException e) {
            Log.logger.debug(strings[8] + name);
        } catch (SecurityException e) {
            Log.logger.debug(strings[46] + name);
        } catch (IllegalArgumentException | InvocationTargetException e) {
            Log.logger.debug(strings[27] + name);
        }
        return false;
    }

    /**
     * Returns null without logging when the manifest lacks the entry-class attribute. A jar
     * without a manifest makes getManifest return null, and the resulting exception falls into the
     * general catch below.
     */
    private CadPlugin loadFromJar(File extensionFile) {
        try {
            try (final JarFile jar = new JarFile(extensionFile)) {
                final Manifest manifest = jar.getManifest();
                final Attributes attributes = manifest.getMainAttributes();
                final String name = attributes.getValue(strings[55]);
                if (name != null) {
                    // A new loader per call with the context loader as parent, so with
                    // parent-first delegation a class the parent can already see is taken from the
                    // parent rather than from this jar.
                    final URLClassLoader loader = URLClassLoader.newInstance(
                            new URL[]{new URL(strings[34] + extensionFile.getAbsolutePath() + strings[45])},
                            Thread.currentThread().getContextClassLoader());
                    if (name != null) {
                        final Class<?> clazz = loader.loadClass(ReflectionNameMapper.mapTypeName(name));
                        Log.logger.debug(strings[19] + describeClass(clazz));
                        return instantiatePlugin(clazz, loader);
                    }
                    Log.logger.error(String.format(strings[24]));
                } else return null;
            }

        } catch (ClassNotFoundException e) {
            Log.logger.error(String.format(strings[51]));
        } catch (IOException e) {
            Log.logger.error(String.format(strings[11]));
        } catch (InstantiationException e) {
            Log.logger.error(String.format(strings[40]));
            Log.logger.error(Log.formatStackTrace(e));
        } catch (IllegalAccessException e) {
            Log.logger.error(String.format(strings[53]));
            Log.logger.error(Log.formatStackTrace(e));
        } catch (Exception e) {
            Log.logger.error(String.format(strings[13]));
            Log.logger.error(Log.formatStackTrace(e));
        }
        // Reached only after one of the catches above; success and the missing-attribute case
        // return earlier.
        Log.logger.error(String.format(strings[2]));
        return null;
    }

    /**
     * Builds the class path from one fixed entry under path plus the jars found in each include
     * part. It then loads bindTo with a fresh loader, instantiates it and registers it. Any
     * failure is printed to stderr and yields null without registering.
     */
    private CadPlugin loadPlugin(Path path, String bindTo, String includes) {

        try {
            List<URL> urls = new ArrayList<>();
            urls.add(path.resolve(strings[29]).toUri().toURL());
            if (includes != null)
                for (String part : includes.split("")) {
                    urls.addAll(collectJarUrls(path.resolve(part).toFile(), path.resolve(strings[38]).toFile()));
                }

            // URLClassLoader takes an array, so the collected list is copied in order, keeping the
            // fixed entry first.
            URL[] jars = new URL[urls.size()];
            for (int i = 0; i < urls.size(); ++i) jars[i] = urls.get(i);

            URLClassLoader loader = URLClassLoader.newInstance(jars,
                    Thread.currentThread().getContextClassLoader());

            Class<?> clazz = loader.loadClass(ReflectionNameMapper.mapTypeName(bindTo));
            final CadPlugin plugin = instantiatePlugin(clazz, loader);
            registerPlugin(plugin, loader);
            return plugin;
        } catch (MalformedURLException e) {
            e.printStackTrace(System.err);
        } catch (ClassNotFoundException e) {
            e.printStackTrace(System.err);
        } catch (InstantiationException e) {
            e.printStackTrace(System.err);
        } catch (IllegalAccessException e) {
            e.printStackTrace(System.err);
        } catch (IOException e) {
            e.printStackTrace(System.err);
        } catch (SecurityException e) {
            e.printStackTrace(System.err);
        } catch (IllegalArgumentException e) {
            e.printStackTrace(System.err);
        } catch (InvocationTargetException e) {
            e.printStackTrace(System.err);
        }
        return null;
    }

    /**
     * For a directory, copies the children matching one suffix into the plugin directory and
     * returns URLs for children matching another suffix. A file or missing path yields an empty
     * list.
     */
    public Collection<? extends URL> collectJarUrls(File path, File tempDir) throws IOException {
        List<URL> urls = new ArrayList<>();

        if (path.isDirectory()) {
            // Names are lowercased before the suffix test, so the match does not depend on the
            // file's case.
            String[] subDirs = path.list((folder, name) -> name.toLowerCase().endsWith(strings[16]));

            Path targetDir = getPluginDirectory();
            // mkdirs also creates missing parent directories.
            if (!targetDir.toFile().exists()) targetDir.toFile().mkdirs();

            Path source = path.toPath();
            for (String subDir : subDirs) {
                File sourceFile = source.resolve(subDir).toFile();
                File destFile = targetDir.resolve(subDir).toFile();
                // An existing copy is never overwritten, so a changed source file is not copied
                // again.
                if (!destFile.exists()) FileUtils.copyFile(sourceFile, destFile);
            }

            String[] files = path.list((folder, name) -> name.toLowerCase().endsWith(strings[42]));

            tempDir.toPath();
            for (String file : files) {
                // URLs point at the source directory, not at the copies made above.
                urls.add(source.resolve(file).toUri().toURL());
            }
        }

        return urls;
    }
    /**
     * Instantiates through the no-arg constructor while the thread context loader is the plugin's
     * loader, so code run by the constructor sees the plugin's classes. The original loader is
     * restored on both the success and the failure path. A non-CadPlugin object yields null, and
     * thrown exceptions are rethrown after diagnostic logging.
     */
    private CadPlugin instantiatePlugin(Class<?> clazz, ClassLoader loader) throws InstantiationException, IllegalAccessException, SecurityException, IllegalArgumentException, InvocationTargetException {

        CadPlugin plugin = null;
        ClassLoader origLoader = Thread.currentThread().getContextClassLoader();
        try {
            // In dev mode, each library named in the LibraryLocation annotation has its matching
            // files copied into the plugin directory; a copy failure is only logged.
            if (FeatureFlags.isDevMode() && clazz.isAnnotationPresent(LibraryLocation.class)) {
                File targetDir = getPluginDirectory().toFile();
                for (String libraryName : clazz.getAnnotation(LibraryLocation.class).libraryNames()) {
                    File libraryJar = Paths.get(strings[47] + libraryName).toFile();
                    try {
                        collectJarUrls(libraryJar, targetDir);
                    } catch (IOException ex) {
                        Log.logger.debug(String.format(strings[56], libraryJar, targetDir));
                    }
                }
            }
            // Only logged; instantiation still goes ahead and the isInstance check below decides
            // the result.
            if (!CadPlugin.class.isAssignableFrom(clazz)) {
                Log.logger.error(String.format(strings[12], describeClass(clazz)));
            }
            Thread.currentThread().setContextClassLoader(loader);
            Object obj = clazz.newInstance();
            if (CadPlugin.class.isInstance(obj)) {
                plugin = CadPlugin.class.cast(obj);
            } else {
                Log.logger.warn(String.format(strings[23], describeClass(clazz)));
            }
        } catch (Throwable t) {
            // Restored first so the loader is not left switched when the exception propagates.
            Thread.currentThread().setContextClassLoader(origLoader);
            if (plugin == null) {
                Log.logger.debug(strings[10]);
                for (Method method : clazz.getDeclaredMethods()) {
                    Log.logger.debug(strings[30] + describeMethod(method));
                }
                Log.logger.debug(strings[35]);
                for (Class<?> key : clazz.getInterfaces()) {
                    Log.logger.debug(strings[7] + describeClass(key));
                }
                // Logs the superclass chain up to Object; for class C extends B, it logs B and
                // then Object.
                while (clazz != null && !clazz.equals(Object.class)) {
                    clazz = clazz.getSuperclass();
                    Log.logger.debug(strings[43] + describeClass(clazz));
                }
            } else {
                Log.logger.debug(strings[54]);
            }
            throw t;
        }
        Thread.currentThread().setContextClassLoader(origLoader);
        if (plugin == null) {
            Log.logger.debug(strings[3]);
            for (Method method : clazz.getDeclaredMethods()) {
                Log.logger.debug(strings[7] + describeMethod(method));
            }
            Log.logger.debug(strings[49]);
            for (Class<?> key : clazz.getInterfaces()) {
                Log.logger.debug(strings[7] + describeClass(key));
            }
            while (clazz != null && !clazz.equals(Object.class)) {
                clazz = clazz.getSuperclass();
                Log.logger.debug(strings[50] + describeClass(clazz));
            }
        } else {
            Log.logger.debug(strings[1]);
        }
        return plugin;
    }

    /**
     * Puts the method's generic signature into a MessageFormat pattern as argument 0.
     */
    private static String describeMethod(Method method) {
        return MessageFormat.format(strings[14], method.toGenericString());
    }

    /**
     * Passes simple name, canonical name and the Class itself as arguments 0, 1 and 2; canonical
     * name is null for anonymous and local classes.
     */
    private static String describeClass(Class<?> clazz) {
        return MessageFormat.format(strings[4], clazz.getSimpleName(), clazz.getCanonicalName(), clazz);
    }

    /**
     * Loads and instantiates the jar again in a new loader just to read its name; null when
     * loading fails.
     */
    private String loadPluginId(File file) {
        final CadPlugin plugin = loadFromJar(file);
        return plugin != null ? plugin.getName() : null;
    }

    /**
     * Dev mode uses a fixed path from the table; otherwise a fixed subdirectory of the base
     * directory reported by SystemInfo.
     */
    private Path getPluginDirectory() {
        if (FeatureFlags.isDevMode()) return new File(strings[0]).toPath();
        return Paths.get(SystemInfo.getInstance().getBaseDirectory()).resolve(strings[20]);
    }

    public void unregisterPlugin(String id) {
    }

    /**
     * The map entry and class loader are set before accepts runs, so a plugin calling back into
     * this loader during accepts already finds itself registered. Null input returns null with no
     * side effects.
     */
    private String registerPlugin(CadPlugin plugin, ClassLoader loader) {
        if (plugin == null) return null;
        plugins.put(plugin.getName(), plugin);
        plugin.setClassLoader(loader);
        plugin.accepts(host, this);
        Log.logger.debug(strings[39] + plugin.getClass().getSimpleName());
        return plugin.getName();
    }

    /**
     * Returns null when the plugin is missing or disabled, or its resources fail to extract. For a
     * duplicate name it returns the existing name and discards the new instance. Resources are
     * extracted before registration so they are on disk when accepts runs.
     */
    public String installPlugin(File extensionFile) {
        Log.logger.debug(strings[18] + extensionFile);
        CadPlugin plugin = loadFromJar(extensionFile);
        if (!isValid(plugin)) {
            Log.logger.error(String.format(strings[15], extensionFile.toString()));
            return null;
        }
        if (isRegistered(plugin.getName())) {
            Log.logger.error(String.format(strings[31], plugin.getName()));
            return plugin.getName();
        }
        if (!extractResources(extensionFile)) {
            Log.logger.error(String.format(strings[28], plugin.getName()));
            return null;
        }
        // The plugin class's own loader is the loader that defined it, which is the jar's loader
        // unless the parent already supplied the class.
        return registerPlugin(plugin, plugin.getClass().getClassLoader());
    }

    private boolean isRegistered(String name) {
        return plugins.getOrDefault(name, null) != null;
    }

    /**
     * Copies each entry ending with the chosen suffix into the plugin directory, dropping its
     * folders, so dir/sub/name becomes name. The first entry with a given file name wins, since
     * existing files are skipped. Per-entry failures are only logged; false comes only from
     * failing to open the jar.
     */
    private boolean extractResources(File extensionFile) {
        try (final JarFile jar = new JarFile(extensionFile)) {
            Enumeration<JarEntry> enums = jar.entries();
            Path pluginDir = getPluginDirectory();
            File outDir = pluginDir.toFile();
            // mkdir creates only the last directory, so the parent must already exist.
            if (!outDir.exists()) outDir.mkdir();

            while (enums.hasMoreElements()) {
                JarEntry entry = enums.nextElement();
                if (entry == null) break;
                String locator = entry.getName();
                if (!locator.endsWith(strings[32])) continue;
                final File output = pluginDir.resolve(FilenameUtils.getName(locator)).toFile();
                if (!output.exists()) {
                    try (final InputStream in = jar.getInputStream(entry)) {
                        output.createNewFile();
                        try (final OutputStream out = new BufferedOutputStream(new FileOutputStream(output),
                                4096)) {
                            IOUtils.copy(in, out);
                        }
                    } catch (Exception ex) {
                        Log.logger.debug(Log.formatStackTrace(ex));
                    }
                }
            }
            // Reached once every entry is processed, even if some copies failed.
            System.out.println(strings[17] + System.getProperty(strings[26]));
            return true;
        } catch (IOException ex) {
            Log.logger.debug(Log.formatStackTrace(ex));
            return false;
        }
    }

    private boolean isValid(CadPlugin plugin) {
        return plugin != null && plugin.isEnabled();
    }

    /**
     * A missing path is ignored. A directory installs only its direct children that pass the
     * extension filter. A plain file is installed whatever its extension.
     */
    public void scan(File dir) {
        if (!dir.exists()) return;
        if (dir.isDirectory()) {
            for (File file : dir.listFiles(getExtensionFilter())) {
                installPlugin(file);
            }
        } else {
            installPlugin(dir);
        }
    }

    /**
     * Debug mode accepts two extensions, otherwise one; FilenameUtils.getExtension gives the text
     * after the last dot, compared case-sensitively.
     */
    private FilenameFilter getExtensionFilter() {
        if (Feature2.DebugMode.isEnabled()) {
            return (file, name) -> {
                if (strings[21].equals(FilenameUtils.getExtension(name))) return true;
                if (strings[9].equals(FilenameUtils.getExtension(name))) return true;
                return false;
            };
        }
        return (file, name) -> strings[6].equals(FilenameUtils.getExtension(name));
    }

    /**
     * Builds a loader with no directories; when RuntimeFlags has no flags, the Flags4 state is
     * toggled. The loader is returned either way.
     */
    static PluginLoader create(AppContext3 context) {

        Flags4[] cache = RuntimeFlags.getFlags();
        PluginLoader loader = new PluginLoader(context, new File[]{}, new File[]{});

        if (cache == null) Flags4.setState(!Flags4.getState());

        return loader;
    }

    /**
     * Installs a single jar from a fixed path with no host, so that plugin's accepts receives
     * null.
     */
    public static void main(String[] args) {
        System.out.println(strings[5]);
        PluginLoader loader = create(null);
        loader.installPlugin(new File(strings[44]));
        if (Flags4.isActive()) RuntimeFlags.setFlags(new Flags4[1]);
    }

    /**
     * Fresh list filled by collectInto, so the caller owns the result.
     */
    public List<MenuEntry> collectItems(Object highlight) {
        List<MenuEntry> items = new ArrayList<>();
        collectInto(highlight, items);
        return items;
    }

    /**
     * Each registered plugin appends its entries for the highlighted object; HashMap iteration
     * gives no fixed order between plugins.
     */
    public void collectInto(Object highlight, List<MenuEntry> items) {
        for (Map.Entry<String, CadPlugin> entry : plugins.entrySet()) {
            entry.getValue().bind(highlight, items);
        }
    }

    /**
     * The returned URLs are discarded, so the only effect is copying matching files into the
     * plugin directory.
     */
    public void loadPath(String path) throws IOException {
        collectJarUrls(new File(path), new File(""));
    }

    static {
        // Two packed blocks of length-prefixed strings; each char is XORed with the block key and a 7-step mask
        int[] mask = {71, 58, 7, 53, 116, 103, 112};
        // Sized for indexes 0 to 56, the highest one the class reads.
        String[] decoded = new String[57];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = '\u0010';
        int key = 64;
        boolean secondBlock = false;
        int pos = -1;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                // The mask index restarts at 0 for every segment and cycles every seven
                // characters.
                chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += segmentLength) < packedLength) {
                // The character after a segment holds the next segment's length; the pos++ at the
                // loop top then steps over it.
                segmentLength = packed.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // After the first block ends, the second block is decoded with its own key and first
            // length; a second end stops the loop.
            packed = "";
            packedLength = packed.length();
            segmentLength = '\f';
            key = 117;
            pos = -1;
            secondBlock = true;
        }
        // Assigned before DEFAULT is built because the constructor reads the table.
        strings = decoded;
        DEFAULT = new PluginLoader(null, new File[0], new File[0]);
    }
}
