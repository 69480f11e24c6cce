package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Objects;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;

/**
 * Represents the text that is typed after the final dot of a file name,
 * with special support for creating wildcards and not using a dot.
 */
public class FileExtension implements AppInfo, FileFilter {
	/**
	 * Can be used to generate a file with no extension.
	 */
	public final static FileExtension EMPTY= new NoDotExtension("");

	@NotNull private String extension;

	/**
	 * Extension is taken from file name.
	 */
	public FileExtension(@NotNull File file) {
		this(file.getName());
	}

	/**
	 * @param extension - either a complete file name or just the extension (the final text after the last dot)
	 */
	public FileExtension(@Nullable String extension) {
		if (extension == null) {
			this.extension = "*";
		} else {
			int i= extension.lastIndexOf('.');
			if (i>=0) {
				extension= extension.substring(i+1);
			}
			this.extension = extension.toLowerCase();
		}
	}

	/** Whether there is no extension text (a file name without an extension). */
	public boolean isEmpty() {
		return this.extension.isEmpty();
	}

	/**
	 * Returns extension text;
	 * @return extension, e.g. "java", or "*" if all extensions are wanted.
	 */
	@NotNull
	public String getExtension() {
		return this.extension;
	}

	/** The name of the kind of file: its extension text. */
	@NotNull
	public String getName() {
		return getExtension();
	}

	/**
	 * @return extension text prefixed with a dot, e.g. ".java".
	 */
	@NotNull
	public String getDotted() {
		return "."+this.extension;
	}

	/** A file dialog filter for the files of this extension, described by the message. */
	public FileExtensionFilter createFilter(Message2 description) {
		return new FileExtensionFilter(description, this);
	}

	/**
	 * @return same as {@link #applyExtension(String, boolean)} where
	 * the 2nd parameter is true.
	 */
	@NotNull
	public String applyTo(final String source0) {
		return applyExtension(source0, true);
	}

	@Override
	@NotNull
	public String toString() {
		return getDotted();
	}

	/**
	 * @param obj - another extension
	 */
	@Override
	public boolean equals(@Nullable Object obj) {
		if (obj instanceof AppInfo) {
			AppInfo x= (AppInfo) obj;
			return getExtension().equals(x.getExtension());
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Objects.hash(getExtension());
	}

	@NotNull
	public Path replaceExtension(@NotNull Path source) {
		return source.resolveSibling(source.getFileName() + getDotted());
	}

	/** Any file. */
	public final static FileExtension ALL_FILES = new FileExtension("*");

	/**
	 * The file name with this extension: kept as it is when it has it already; otherwise its own extension is
	 * replaced ({@code replace}) or this one added.
	 */
	@NotNull
	public String applyExtension(@NotNull String source, boolean replace) {
		String dotted = getDotted();
		if (dotted.isEmpty() || "*".equals(extension) || source.toLowerCase().endsWith(dotted)) {
			return source;
		}
		String base = replace ? FilenameUtils.removeExtension(source) : source;
		return base + dotted;
	}

	/** The path of the file with this extension, beside the given one (see {@link #applyExtension(String, boolean)}). */
	@NotNull
	public Path applyTo(@NotNull Path path, boolean replace) {
		return path.resolveSibling(applyExtension(path.getFileName().toString(), replace));
	}

	/** Same as {@link #applyExtension(String, boolean)}. */
	@NotNull
	public String appendTo(@NotNull String source, boolean replace) {
		return applyExtension(source, replace);
	}

	/** Same as {@link #applyExtension(String, boolean)}. */
	@NotNull
	public String toFileName(@NotNull String source, boolean replace) {
		return applyExtension(source, replace);
	}

	/** Same as {@link #applyExtension(String, boolean)}. */
	@NotNull
	public String a(@NotNull String source, boolean replace) {
		return applyExtension(source, replace);
	}

	/** Whether the file's extension is this one (so {@link #EMPTY} matches a file without an extension). */
	public boolean matches(@Nullable File file) {
		return file != null && equals(fromFile(file));
	}

	/** Whether a path names a file of this kind (see {@link AppInfo#accepts(File)}). */
	public boolean accepts(@Nullable Path path) {
		return path != null && accepts(path.toFile());
	}

	/** Whether a file of this kind can be written at the path: an existing one writable, else its folder. */
	public boolean isUsable(@Nullable Path path) {
		if (!accepts(path))
			return false;
		Path dir = path.toAbsolutePath().getParent();
		return Files.exists(path) ? Files.isWritable(path) : dir != null && Files.isWritable(dir);
	}

	/** Whether the path names a readable file of this kind. */
	public boolean isAccessible(@Nullable Path path) {
		return accepts(path) && Files.isRegularFile(path) && Files.isReadable(path);
	}

	/** A file filter that takes the files of this kind (see {@link AppInfo#accepts(File)}). */
	@Override
	public boolean accept(File file) {
		return accepts(file);
	}

	/** The file with this extension, beside the given one (see {@link #applyExtension(String, boolean)}). */
	@Nullable
	public File resolve(@Nullable File file, boolean replace) {
		if (file == null) {
			return null;
		}
		return new File(file.getParentFile(), applyExtension(file.getName(), replace));
	}

	@NotNull
	public static FileExtension fromName(@NotNull String filename) {
		String e= FilenameUtils.getExtension(filename);
		return CollectionUtil.isBlank(e) ? EMPTY : new FileExtension(e);
	}

	@NotNull
	public static FileExtension fromPath(@NotNull Path file) {
		return fromName(file.getFileName().toString());
	}

	@NotNull
	public static FileExtension fromFile(@NotNull File file) {
		return fromName(file.getName());
	}

	@NotNull
	public static String[] extensionsOf(@NotNull Collection<FileExtension> extensions) {
		if (CollectionUtil.isEmpty(extensions)) return new String[0];
		Stream<String> strings = extensions.stream().map(FileExtension::getExtension);
		String[] array = strings.toArray(String[]::new);
		return array;
	}
}
