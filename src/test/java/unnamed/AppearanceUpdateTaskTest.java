package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The appearance task tells each listed node that its appearance changed: each is stamped as modified. */
class AppearanceUpdateTaskTest {

	@Test
	void eachListedNodeIsToldItsAppearanceChanged() {
		SphereObject first = new SphereObject(null, null), second = new SphereObject(null, null), other = new SphereObject(null, null);
		// Every stamp is cleared first, so a non-null stamp afterwards can only come from the
		// task.
		for (SphereObject node : List.of(first, second, other))
			node.setModified(null, false);

		// The task returns 0 and stamps only the two listed nodes; the third keeps its null stamp.
		assertEquals(0, new AppearanceUpdateTask(List.of(first, second)).doInBackground());
		assertNotNull(first.getModified());
		assertNotNull(second.getModified());
		assertNull(other.getModified());
	}
}
