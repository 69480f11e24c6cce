/*
 * Checks that CampaignGroup lists each campaign once, in list order, under a root entry that it
 * owns. Its NUM_CAMPAIGNS and CAMPAIGN_LIST values match that list, and the group mode decides
 * whether campaigns are listed at all.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class CampaignGroupTest {

    @Test
    void groupListsEachCampaignOnceAsATreeEntryInListedModes() {
        // Same name but different folders: these are two distinct campaigns.
        Campaign north = new Campaign("scan", Path.of("north"), false);
        Campaign south = new Campaign("scan", Path.of("south"), false);
        CampaignGroup group = new CampaignGroup(CampaignMode.POINT_CLOUD, List.of(north, south));
        // Adding north again does not duplicate it; there are still two children.
        group.addCampaign(north);

        SceneNode entries = group.toEntries(true);
        assertSame(group, entries.getOwner().getValue());
        assertEquals(2, entries.getChildren().size());
        assertSame(north, entries.getChildren().get(0).getOwner().getValue());
        assertSame(south, entries.getChildren().get(1).getOwner().getValue());
        assertEquals(2, group.getValue(CampaignProperty.NUM_CAMPAIGNS));
        assertEquals(List.of(north, south), group.getValue(CampaignProperty.CAMPAIGN_LIST));

        // AUTOLOAD lists its campaign like POINT_CLOUD does.
        assertEquals(1, new CampaignGroup(CampaignMode.AUTOLOAD, List.of(south)).toEntries(false).getChildren().size());
        // a group by level is not listed campaign by campaign
        assertEquals(0, new CampaignGroup(CampaignMode.LEVEL, List.of(north)).toEntries(false).getChildren().size());
    }
}
