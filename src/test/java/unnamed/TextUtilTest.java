/*
 * Exercises TextUtil's string helpers against fixed inputs and round-trips a two-line text through
 * writeToFile and a UTF-8 read.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Text helpers: split once or with a limit, strip numbers, UTF-8 length, write a text to a file. */
class TextUtilTest {

	@Test
	void splitsAndWritesText(@TempDir Path dir) throws Exception {
		// The boolean decides whether the separator is dropped, giving a=b, or kept at the start
		// of the second part, giving =a=b.
		assertArrayEquals(new String[] { "key", "a=b" }, TextUtil.splitOnce("key=a=b", "=", true));
		assertArrayEquals(new String[] { "key", "=a=b" }, TextUtil.splitOnce("key=a=b", "=", false));
		assertArrayEquals(new String[] { "Key", "b" }, TextUtil.splitOnceIgnoreCase("KeyXb", "x", true));
		// A limit of 2 stops after the first comma and keeps the trailing comma in the rest.
		assertArrayEquals(new String[] { "a", "b,c," }, TextUtil.splitLimit("a,b,c,", ',', 2));
		// Plain split drops the empty piece after the trailing comma, while a limit of -1 keeps it
		// as an empty string.
		assertArrayEquals(new String[] { "a", "b", "c" }, TextUtil.split("a,b,c,", ','));
		assertArrayEquals(new String[] { "a", "b", "c", "" }, TextUtil.splitLimit("a,b,c,", ',', -1));
		assertEquals("c", TextUtil.lastSegment("a.b.c", '.'));

		File file = dir.resolve("out.txt").toFile();
		assertTrue(TextUtil.writeToFile("first line\nsecond", file));
		assertEquals("first line\nsecond", Files.readString(file.toPath(), StandardCharsets.UTF_8));
	}

	@Test
	void stripsTrailingNumberAndCountsUtf8Bytes() {
		java.util.concurrent.atomic.AtomicInteger start = new java.util.concurrent.atomic.AtomicInteger();
		// The stripped number, 12, is stored into start.
		assertEquals("part", TextUtil.stripTrailingNumber("part12", start));
		assertEquals(12, start.get());
		assertEquals("plain", TextUtil.stripTrailingNumber("plain", start));
		// UTF-8 takes 1 byte for a, 2 for e acute, 3 for the euro sign and 4 for the emoji's
		// surrogate pair.
		assertEquals(1 + 2 + 3 + 4, TextUtil.utf8Length("a\u00e9\u20ac\ud83d\ude00"));
		assertEquals("uniq", TextUtil.uniqueName("uniq", java.util.Set.of("other")));
	}
}
