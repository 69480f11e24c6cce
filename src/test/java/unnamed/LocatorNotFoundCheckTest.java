/*
 * Checks that a LocatorNotFoundCheck is excluded when its code names a candidate in the project
 * and reported otherwise. A reported check keeps the file name as group key, the row as index and
 * the not-found category.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class LocatorNotFoundCheckTest {

    @Test
    void failsOnlyWhenTheCodeIsMissingFromTheProject() {
        Context3 project = new Context3(null);
        project.addCandidate(new Candidate(Paths.get("scans"), "ST-12", true));

        // The lookup ignores case: "st-12" matches the candidate named "ST-12".
        LocatorNotFoundCheck known = new LocatorNotFoundCheck("rooms.csv", 4, "st-12", project);
        LocatorNotFoundCheck unknown = new LocatorNotFoundCheck("rooms.csv", 5, "ST-99", project);

        assertTrue(known.isExcluded(), "a code the project holds passes the check");
        assertFalse(unknown.isExcluded(), "a code the project lacks is reported");
        assertEquals(Category.LOCATORCHECK_NOT_FOUND, unknown.getGroup());
        assertEquals(5, unknown.getIndex());
        assertEquals("rooms.csv", unknown.getGroupKey());
    }

    @Test
    void anEmptyCodeIsReportedWithoutALookup() {
        // An empty code with an empty project, and a null code with a null project, are both
        // reported without error.
        assertFalse(new LocatorNotFoundCheck("rooms.csv", 1, "", new Context3(null)).isExcluded());
        assertFalse(new LocatorNotFoundCheck("rooms.csv", 1, null, null).isExcluded());
    }
}
