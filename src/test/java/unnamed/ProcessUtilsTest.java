package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcessUtilsTest {

	/** A file whose path holds a space reaches the command as one argument. */
	@Test
	void aPathWithASpaceIsOneArgument(@TempDir Path dir) throws Exception {
		final Path file = Files.writeString(dir.resolve("my scan.txt"), "hello");
		// Needs cat on the path. The file has no trailing newline, so the output matches exactly.
		assertEquals("hello", ProcessUtils.runCommand("cat", file.toString()));
	}
}
