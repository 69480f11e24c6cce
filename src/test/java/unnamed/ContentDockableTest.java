/*
 * Tests that a new ContentDockable takes as its content the DocumentView built on the context's
 * view, wrapping that view's HTML pane in a single scroll pane.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bibliothek.util.Path;

class ContentDockableTest {

	@Test
	void aNewDockableShowsThePageOfTheContextsSiteView(@TempDir java.nio.file.Path dir) throws Exception {
		// Both overrides return null, for the frame here and the storage path below, so no window
		// and no stored file take part.
		AppContext5 context = new AppContext5(new App(), null) {
			@Override
			public JFrame getFrame() {
				return null;
			}
		};
		java.nio.file.Path page = Files.writeString(dir.resolve("site.html"), "<html><body>Site</body></html>");
		DocumentView site = new DocumentView(null, context.getView());
		site.open(page);

		ContentDockable dockable = new ContentDockable(context, new Path("site")) {
			@Override
			protected java.nio.file.Path getStoragePath() {
				return null;
			}
		};

		assertSame(site, dockable.getContent());
		assertEquals(1, dockable.getComponentCount());
		assertSame(site.getHtmlPane(), ((JScrollPane) dockable.getComponent(0)).getViewport().getView());
	}
}
