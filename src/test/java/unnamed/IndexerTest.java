package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The point-cloud layer of a campaign loads the converted folder in the campaign's tree folder. */
class IndexerTest {

    @TempDir
    Path dir;

    @Test
    void aConvertedFolderGivesTheCampaignItsCloud() throws Exception {
        new AppContext3();
        Campaign campaign = new Campaign("site", dir.resolve("site"), false);
        // converted as ImportTask.runConversion converts the index build's folder
        Path tree = Path.of(campaign.getTreeFolder());
        // Writes the index saved by ProgressiveWriterTest.savedIndex into the campaign's tree
        // folder, where the layer looks for it.
        new ProgressiveWriter(ProgressiveWriterTest.savedIndex(dir.resolve("index")), tree).run();

        ProjectDocument document = campaign.getTarget();
        ConverterBase cloud = document.applyAsync(ProjectDocument::getRecord).get(); // once the document's load job ran
        assertSame(cloud, campaign.getConverter());
        // Both counts come from that saved index.
        assertEquals(3, cloud.getShape().getPointCount());
        assertEquals(6, cloud.getShape().getTotalSize());
        assertTrue(document.hasProgress()); // the layer told the document its tree loaded
    }
}
