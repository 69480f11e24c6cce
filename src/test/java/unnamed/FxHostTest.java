package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import org.junit.jupiter.api.Test;

/** The window-less context: preparing it starts the JavaFX runtime, which then runs tasks. */
class FxHostTest {

	@Test
	void prepareStartsTheJavaFxRuntime() throws Exception {
		FxHost host = new FxHost();
		assertTrue(host.prepare());
		assertTrue(host.isFxInitialized());
		CountDownLatch ran = new CountDownLatch(1);
		// runLater runs only once the runtime has started, and the latch shows it within ten
		// seconds.
		Platform.runLater(ran::countDown);
		assertTrue(ran.await(10, TimeUnit.SECONDS));
	}
}
