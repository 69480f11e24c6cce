/*
 * Tests TextValue, the text entries that ImageFactory.INSTANCE loads for a ResourceLocator. A file
 * gives one cached entry per locator, and it is present before its content is read. A missing file
 * or package resource is not present, while a resource in the application package opens from the
 * class path. A text given in memory is loaded from the start.
 */
package app.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import resource.ResourceLocator;

class TextValueTest {

	@TempDir
	Path folder;

	@Test
	void readsATextFileOnceAndCachesIt() throws IOException {
		Path file = folder.resolve("icon.svg");
		Files.writeString(file, "<svg>\n</svg>");
		ResourceLocator locator = ResourceLocator.of(StreamKind.GENERIC, file);

		TextValue text = ImageFactory.INSTANCE.load(locator);
		// An equal locator made again returns the same entry, not a new one.
		assertSame(text, ImageFactory.INSTANCE.load(ResourceLocator.of(StreamKind.GENERIC, file)));
		// The entry is not yet loaded, yet isPresent already holds before the content is read.
		assertFalse(text.isLoaded());
		assertTrue(text.isPresent());
		// The \n written to the file comes back as System.lineSeparator().
		assertEquals("<svg>" + System.lineSeparator() + "</svg>", text.getContent());
		assertEquals(SourceType.FILE, text.kind());
	}

	/** SvgRenderer skips an icon whose text is not present: a missing file or package resource is not. */
	@Test
	void aMissingTextIsNotPresent() {
		assertFalse(ImageFactory.INSTANCE.load(ResourceLocator.of(StreamKind.GENERIC, folder.resolve("no.svg"))).isPresent());
		assertFalse(ImageFactory.INSTANCE.load(ResourceLocator.of(StreamKind.APP_PACKAGE, Path.of("no/icon.svg")))
				.isPresent());
	}

	/** A text in the application package (here a class folder of the class path) is present: it opens. */
	@Test
	void aPackageTextIsPresent() {
		TextValue text = ImageFactory.INSTANCE.load(ResourceLocator.of(StreamKind.APP_PACKAGE, Path.of("unnamed/filter.cl")));
		assertTrue(text.isPresent());
		assertEquals(SourceType.IN_JAR_STREAM, text.kind());
	}

	@Test
	void holdsATextGivenInMemory() {
		TextValue text = TextValue.create(ImageFactory.INSTANCE, TextKey.of("<svg/>"));
		assertTrue(text.isLoaded());
		assertEquals("<svg/>", text.getContent());
		assertEquals(SourceType.RAM, text.kind());
		// "<svg/>" is six characters long.
		assertEquals(6, text.length2());
	}
}
