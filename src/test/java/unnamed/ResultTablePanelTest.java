/*
 * Binds a TaskManager batch of two SampleItems to a ResultTablePanel and checks that the model
 * gets one row per item, in list order, with the item itself as the value of column 0.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

class ResultTablePanelTest {

	@Test
	void bindDataShowsOneRowPerTaskOfTheBatch() {
		SampleItem first = new SampleItem(null, 50, 0, null, 0);
		SampleItem second = new SampleItem(null, 50, 0, null, 0);
		TaskManager batch = new TaskManager(List.of(first, second), List.of("stage"), 1);

		ResultTablePanel panel = new ResultTablePanel(null, new String[] {"a", "b"}, null);
		panel.bindData(batch);

		assertEquals(2, panel.getTableModel().getRowCount());
		assertSame(first, panel.getTableModel().getValueAt(0, 0));
		assertSame(second, panel.getTableModel().getValueAt(1, 0));
	}
}
