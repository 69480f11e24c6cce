/*
 * Checks ProjectData's change tracking: setting a section's file name puts that section in the
 * changed list, write emits the section tree as JSON carrying the name, and updating the cache
 * with the changed sections empties the list.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.util.List;

import javax.json.Json;
import javax.json.JsonWriter;

import org.junit.jupiter.api.Test;

class ProjectDataTest {

    // the path chooser's save (writeJson): write the tree, then mark the changed sections as written
    @Test
    void aChangedSectionIsWrittenAndThenNoLongerPending() {
        Context3 context = new Context3(new Object());
        Section root = new Section(context);
        Section plan = new Section(context);
        root.addChild(plan);
        ProjectData data = new ProjectData(root);

        // With true passed, only plan appears in the changed list; the untouched root does not.
        plan.setFileName("plan.png", true);
        assertEquals(List.of(plan), data.getChangedSections());

        StringWriter out = new StringWriter();
        // Closing the writer in try-with-resources flushes the JSON into the StringWriter before
        // it is read.
        try (JsonWriter writer = Json.createWriter(out)) {
            data.write(writer);
        }
        assertTrue(out.toString().contains("\"file\":\"plan.png\""), out.toString());

        data.getCache().update(data.getChangedSections());
        assertTrue(data.getChangedSections().isEmpty());
    }
}
