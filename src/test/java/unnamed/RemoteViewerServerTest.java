package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Single-copy start: a later copy linked to the first forwards its options, which the first hands to its context. */
class RemoteViewerServerTest {

	@Test
	void laterCopyForwardsItsOptionsToTheFirstCopysContext() throws Exception {
		RemoteViewerServer first = new RemoteViewerServer();
		RemoteViewerServer later = new RemoteViewerServer();
		assertTrue(later.link(first));
		Map<String, String> options = Map.of("open", "hall.project");
		// Forwarding returns false while the first copy has no handler.
		assertFalse(later.call(options));

		first.setHandler(new AppContext5(null, null));
		assertTrue(later.call(options));
		// Null options are refused.
		assertFalse(later.call(null));
	}
}
