package unnamed;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command-line column list names editions by label; a name that is no edition is refused
 * (the file itself starts with a hidden header text, unset here, so its writing is not run).
 */
class ColumnExportWindowTest {

    @TempDir
    Path dir;

    @Test
    void refusesAnEditionItDoesNotKnow() {
        File file = dir.resolve("bad.csv").toFile();
        // "Platinum" names no edition, so the call throws IllegalArgumentException. The list is
        // passed as a modifiable ArrayList.
        assertThrows(IllegalArgumentException.class,
                () -> ColumnExportWindow.saveColumnList(file.getPath(), new ArrayList<>(List.of("Standard", "Platinum"))));
    }
}
