package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class CampaignListViewTest {
    @Test
    void listsOneRowPerCampaignWithTheChosenColumns() {
        List<Campaign> campaigns = List.of(new Campaign("scan", Path.of("a"), false), new Campaign("scan", Path.of("b"), false));
        EvalContext project = new EvalContext() {
            public Stream<PropertyKey> getPropertyKeys() { return Stream.of(CampaignProperty.CAMPAIGN_LIST); }
            public String getLabel() { return "project"; }
            public Object getValueFor(PropertyKey key) { return key == CampaignProperty.CAMPAIGN_LIST ? campaigns : null; }
        };
        List<PropertyKey> columns = List.of(CampaignColumn.DISPLAY_NAME, CampaignColumn.COLOR, CampaignColumn.IS_ACTIVE);
        CampaignListView view = new CampaignListView(new ListItem(new Message2("campaigns"), CampaignProperty.CAMPAIGN_LIST, project, columns, null));
        view.getComponent();
        assertEquals(2, view.table.getRowCount());
        assertEquals(3, view.table.getColumnCount());
    }
}
