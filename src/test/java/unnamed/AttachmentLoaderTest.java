/*
 * Builds a three-level ShapeNode tree, plant over pipes over pipe. AttachmentLoader must turn it
 * into a document named after the root, whose single child is named after the group and holds one
 * node. The builder's own document must keep its name "target", so the import does not rename it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

class AttachmentLoaderTest {

	@Test
	void aGroupNodeBecomesADocumentUnderTheImportedOne() {
		AppContext3 context = new AppContext3();
		Document3 target = Library.createDocument("target");
		ElementBuilder builder = new ElementBuilder((Document3) null);
		// The builder is created without a document and only then given the target, before the
		// file loader receives the builder.
		builder.setDocument(target);
		FileLoader fileLoader = new FileLoader(context, new File("plant.att"));
		fileLoader.setBuilder(builder);
		ShapeNode root = new ShapeNode();
		root.setName("plant");
		ShapeNode group = new ShapeNode();
		group.setName("pipes");
		root.addChild(group);
		ShapeNode leaf = new ShapeNode();
		leaf.setName("pipe");
		group.addChild(leaf);

		Document3 imported = new AttachmentLoader(fileLoader).buildDocument(root);

		assertEquals("plant", imported.getName());
		assertEquals(1, imported.getChildCount());
		assertEquals("pipes", imported.getChild(0).getName());
		assertEquals(1, imported.getChild(0).getChildNodes().size());
		assertEquals("target", target.getName());
	}
}
