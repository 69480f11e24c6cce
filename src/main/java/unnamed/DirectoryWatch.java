package unnamed;

import annotations.NeverNull;

import java.nio.file.Path;
import java.nio.file.WatchKey;
import java.util.Objects;

public record DirectoryWatch(@NeverNull WatchKey key, @NeverNull Path path) {

	/**
	 * Compact canonical constructor with explicit null-safety contracts.
	 *
	 * @throws NullPointerException if either field is {@code null}
	 */
	public DirectoryWatch {
		Objects.requireNonNull(key);
		Objects.requireNonNull(path);
	}

}
