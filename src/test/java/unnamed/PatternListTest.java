package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

/** A rule word naming a value source becomes a pattern list, printed back as the source and its arguments. */
class PatternListTest {

    @Test
    void aSourceWordBecomesAListPrintedWithItsArguments() {
        // The lower-case word still names SYMBOL.
        PatternList list = new LiteralNode("symbol").asPatternList();
        assertEquals(ValueSource.SYMBOL, list.getSource());
        assertEquals("SYMBOL", list.toString());
        // A word that names no source gives null, not an empty list.
        assertNull(new LiteralNode("nothing known").asPatternList());

        PatternList withArguments = new PatternList(ValueSource.PROPERTY,
                List.of(new LiteralNode("name"), new LiteralNode("A 1")));
        // The arguments follow the source name with no space, each quoted and separated by commas.
        assertEquals("PROPERTY\"name\",\"A 1\"", withArguments.toString());
    }
}
