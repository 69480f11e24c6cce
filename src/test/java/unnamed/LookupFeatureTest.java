package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.render.AppSettings;
import app.render.PassMode;
import app.render.RenderPass;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Looking up a render pass by its id: the mode the pass shows the source's points in; nothing for no pass. */
class LookupFeatureTest {

	@Test
	void givesTheModeOfThePassWithTheId() {
		List<RenderPass> passes = AppSettings.getInstance().getPasses();
		// A pass's id is its index in the list: 0 is AS_IS, 1 is NONE, and 2 names no pass, giving
		// "".
		passes.add(new RenderPass(PassMode.AS_IS));
		passes.add(new RenderPass(PassMode.NONE));
		try {
			LookupFeature lookup = new LookupFeature(Context2.SUCCESS, new SphereObject(null, null));
			assertEquals("NONE", lookup.lookupText("1"));
			assertEquals("AS_IS", lookup.lookupText("0"));
			assertEquals("", lookup.lookupText("2"));
		} finally {
			// The pass list belongs to the shared settings, so it is emptied even if a check
			// fails.
			passes.clear();
		}
	}
}
