/*
 * Routes the "app" logger to an in-memory appender before each test and removes it afterwards, so
 * each test sees only the formatted messages logged while it ran. The static enable switch is
 * reset on teardown because it belongs to the class, not the test instance.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The developer timing log: lap timers write their laps to the debug log when timing is on. */
class LapTimerTest {

	private final List<String> lines = new ArrayList<>();
	private AbstractAppender appender;

	@BeforeEach
	void capture() {
		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		Configuration cfg = ctx.getConfiguration();
		// The appender keeps only the formatted message text of each event, appended to this
		// instance's list.
		appender = new AbstractAppender("lap-capture", null, null, true, Property.EMPTY_ARRAY) {
			@Override
			public void append(LogEvent event) {
				lines.add(event.getMessage().getFormattedMessage());
			}
		};
		appender.start();
		// A non-additive DEBUG logger named "app" keeps these lines away from the root logger's
		// appenders.
		LoggerConfig app = new LoggerConfig("app", Level.DEBUG, false);
		app.addAppender(appender, Level.DEBUG, null);
		cfg.addLogger("app", app);
		// updateLoggers has to follow the configuration change so that existing loggers pick up
		// the new appender.
		ctx.updateLoggers();
	}

	@AfterEach
	void release() {
		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		ctx.getConfiguration().removeLogger("app");
		ctx.updateLoggers();
		appender.stop();
		// Timing is a static switch, so it is turned off again to keep it from carrying into other
		// tests.
		LapTimer.setEnabled(false);
	}

	@Test
	void anEnabledTimerLogsItsLapsWhenItCloses() {
		LapTimer.setEnabled(true);
		// Closing the timer at the end of the try block writes a single message holding its name
		// and both laps.
		try (LapTimer timer = new LapTimer("loading", 2)) {
			timer.mark("read");
			timer.mark("parse");
		}
		assertEquals(1, lines.size());
		String dump = lines.get(0);
		assertTrue(dump.startsWith("loading"), dump);
		assertTrue(dump.contains("read") && dump.contains("parse"), dump);
	}

	@Test
	void aTimerLogsNothingWhileTimingIsOff() {
		LapTimer.setEnabled(false);
		try (LapTimer timer = new LapTimer("loading", 1)) {
			timer.mark("read");
		}
		assertTrue(lines.isEmpty());
	}

	@Test
	void lapsBeyondTheCapacityAreIgnored() {
		// With a capacity of 1, the second mark is dropped and one label remains.
		LapTimer timer = new LapTimer("t", 1);
		timer.mark("first");
		timer.mark("second");
		assertEquals("first", timer.labels[0]);
		assertEquals(1, timer.labels.length);
	}
}
