package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The program's start: the launcher makes the context and runs the start sequence, and its outcome reaches onExit. */
class MainTest {

	@Test
	void startWithHiddenStringsUnsetEndsFailedWithoutPassingTheLicenceCheck() {
		// A one-element array lets the anonymous subclass record the code that reaches onExit.
		ExitCode[] outcome = new ExitCode[1];
		Main main = new Main() {
			@Override
			protected void onExit(ExitCode code) {
				outcome[0] = code;
			}
		};
		// Launching with no arguments must end with FAILED reported through onExit.
		LauncherBase.launch(main, new String[0]);
		assertEquals(ExitCode.FAILED, outcome[0]);
	}
}
