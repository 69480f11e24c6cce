/*
 * Calls CommandRunner.runCommand with a writer, a working folder and the program's arguments, then
 * checks the returned exit code and the text written to the writer. It also checks that askYesNo
 * ends with its default answer when its input is already at the end.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs an outside program in a folder and captures its output (the stitching job's runner). */
class CommandRunnerTest {

	@Test
	void runsTheProgramInTheFolderAndCapturesItsOutputAndExitCode(@TempDir Path dir) {
		StringWriter out = new StringWriter();
		// Inside sh -c, pwd prints the working folder, echo writes "err" to the error stream, and
		// exit 3 sets the code. So the output shows both the folder the program ran in and that
		// the error stream is merged into the same writer.
		int code = CommandRunner.runCommand(out, dir.toFile(), "sh", "-c", "pwd; echo err >&2; exit 3");
		assertEquals(3, code);
		assertTrue(out.toString().contains(dir.toFile().getAbsolutePath()), out.toString());
		assertTrue(out.toString().contains("err"), "the error stream is captured too");
	}

	@Test
	void nullArgumentsAreLeftOut(@TempDir Path dir) {
		StringWriter out = new StringWriter();
		// The null is dropped, so only "echo a" runs and the output is just "a".
		int code = CommandRunner.runCommand(out, dir.toFile(), "echo", null, "a");
		assertEquals(0, code);
		assertEquals("a", out.toString().trim());
	}

	@Test
	void aProgramThatCannotStartGives999() {
		// A program that fails to start gives the exit code 999 rather than an exception.
		assertEquals(999, CommandRunner.runCommand(new StringWriter(), new File("."), "/no/such/program"));
	}

	@Test
	void aClosedInputEndsTheQuestionWithTheDefaultAnswer() {
		PrintStream out = new PrintStream(new ByteArrayOutputStream(), true, StandardCharsets.UTF_8);
		// An empty byte array puts the input at its end straight away, so the answer must be the
		// default TRUE. The five-second limit fails the test if the question keeps waiting for
		// input.
		assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(5),
				() -> CommandRunner.askYesNo("Go on?", Boolean.TRUE, out, new ByteArrayInputStream(new byte[0]))));
	}
}
