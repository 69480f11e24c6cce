/*
 * Builds the campaign table through a ListItem for CAMPAIGN_LIST and reads its model, with one row
 * per campaign and one column per chosen key.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class CampaignListViewTest {
    @Test
    void listsOneRowPerCampaignWithTheChosenColumns() {
        Campaign north = new Campaign("scan", Path.of("a"), false), south = new Campaign("scan", Path.of("b"), false);
        north.setName("north");
        south.setName("south");
        // Only south gets a colour; north shows the default LIGHT_GRAY in its row.
        south.getModel().setColor(Color.RED);
        // Making south the session's last campaign is what turns its IS_ACTIVE cell true.
        Session.getInstance().setLastCampaign(south);
        CampaignGroup project = new CampaignGroup(CampaignMode.POINT_CLOUD, List.of(north, south));
        List<PropertyKey> columns = List.of(CampaignColumn.DISPLAY_NAME, CampaignColumn.COLOR, CampaignColumn.IS_ACTIVE,
                CampaignColumn.IS_LOADED);
        // the campaign list item builds its view from its key's type
        CampaignListView view = (CampaignListView) new ListItem(new Message2("campaigns"), CampaignProperty.CAMPAIGN_LIST, project, columns, null).build();
        // getComponent builds the table before it is read.
        view.getComponent();
        assertEquals(2, view.table.getRowCount());
        assertEquals(4, view.table.getColumnCount());
        assertEquals(List.of("north", Color.LIGHT_GRAY, false, false), row(view.table, 0));
        // Neither campaign has been loaded, so IS_LOADED is false in both rows.
        assertEquals(List.of("south", Color.RED, true, false), row(view.table, 1));
    }

    /**
     * Reads the model's values, not the rendered cells, so renderers do not affect the result.
     */
    private static List<Object> row(JTable table, int row) {
        return IntStream.range(0, table.getColumnCount()).mapToObj(c -> table.getModel().getValueAt(row, c)).toList();
    }
}
