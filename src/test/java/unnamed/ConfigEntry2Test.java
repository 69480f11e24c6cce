/*
 * Uses ConfigEntry2.entryFactory to number entries as they are read and checks that sorting
 * follows those numbers. It also checks that parsing a key=value line gives the same value whether
 * or not RuntimeConfig defaults are set.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Runtime-config lines read through the entry factory keep their read order when sorted. */
class ConfigEntry2Test {

    @Test
    void entriesSortBackIntoTheOrderTheyWereRead() {
        // Every entry the factory makes draws the next number from the shared counter, starting at
        // 1, as the next assertions show.
        Function<String, ConfigEntry2> factory = ConfigEntry2.entryFactory(new AtomicInteger());
        List<ConfigEntry2> read = List.of("c", "a", "b").stream().map(factory).collect(Collectors.toList());
        // The entries go into the TreeSet as b, c, a, and its natural ordering puts them back in
        // read order c, a, b.
        TreeSet<ConfigEntry2> sorted = new TreeSet<>(List.of(read.get(2), read.get(0), read.get(1)));

        assertEquals(List.of("c", "a", "b"), sorted.stream().map(e -> e.key).collect(Collectors.toList()));
        assertEquals(List.of(1, 2, 3), read.stream().map(e -> e.order).collect(Collectors.toList()));
        // The line "c" has no '=', so it gives an entry with no value, and its value is the empty
        // string rather than null.
        assertFalse(read.get(0).hasValue);
        assertEquals("", read.get(0).value);
    }

    @Test
    void aLineReadWhileDefaultsAreSetKeepsItsValue() {
        // This value is read before any defaults are set, to serve as the baseline for the entry
        // read after setDefaults.
        String plain = new ConfigEntry2("key=value", 1).value;
        RuntimeConfig.setDefaults(new String[0]);
        try {
            ConfigEntry2 entry = new ConfigEntry2("key=value", 1);
            assertEquals(plain, entry.value);
            assertFalse(entry.value.isEmpty());
        } finally {
            // Passing null clears the defaults again even if an assertion fails, so later tests
            // read lines without them.
            RuntimeConfig.setDefaults(null);
        }
    }
}
