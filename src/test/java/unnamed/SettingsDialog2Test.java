package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import bibliothek.util.Path;

/** The view-settings dialog pushes its values live into the settings of the node the active document's graph shows. */
class SettingsDialog2Test {

	@AfterEach
	void restore() {
		// The XmlSettings instance is shared, so its outline setting is put back after each test.
		XmlSettings.getInstance().setShowOutline(true);
	}

	@Test
	void pushSettingsWritesIntoTheSettingsTheGraphDrawsWith() {
		// the main window's icon and the dockable's icon path are named by hidden strings, unset in this build
		AppContext5 context = new AppContext5(new App(), null) {
			@Override
			public JFrame getFrame() {
				// A null frame lets the context run with no main window.
				return null;
			}
		};
		ContentDockable dockable = new ContentDockable(context, new Path("site")) {
			@Override
			protected java.nio.file.Path getStoragePath() {
				return null;
			}
		};
		// The dialog reaches the graph through the context's active dockable, so that dockable is
		// set first.
		context.setActiveDockable(dockable);
		WindowCaptureSource graph = dockable.getContent().getGraphPane();
		ItemList2 node = new ItemList2();
		graph.select(node);
		// The outline is switched on globally first. The false read afterwards must then come from
		// the node's own settings, which the graph now draws with.
		XmlSettings.getInstance().setShowOutline(true);

		SettingsDialog2 dialog = new SettingsDialog2(null, context);
		dialog.pushSettings();

		assertSame(node.getXmlSettings(), graph.getSceneSettings());
		assertFalse(graph.getSceneSettings().isShowOutline());
		dialog.dispose();
	}
}
