/*
 * Checks that ticking the selection column of a BeanTableModel row makes its NamedFlag visible,
 * keeps its name and fires one change event for row 0. FileListPanel's static strings meanwhile
 * hold an array of four nulls.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BeanTableModelTest {

	@Test
	void tickingAFolderWithThePanelStringsSetKeepsItsNameAndReportsTheRow() {
		List<NamedFlag> items = new ArrayList<>(List.of(new NamedFlag("photos", false)));
		BeanTableModel model = new BeanTableModel(items);
		List<Integer> updated = new ArrayList<>();
		model.addTableModelListener(event -> updated.add(event.getFirstRow()));
		// The strings are static, so the finally block sets them back to null even if setValueAt
		// throws.
		FileListPanel.setStrings(new String[4]);
		try {
			model.setValueAt(true, 0, ColumnEnum.selectionColumn.getIndex());
		} finally {
			FileListPanel.setStrings(null);
		}
		assertTrue(items.get(0).isVisible());
		assertEquals("photos", items.get(0).getName());
		assertEquals(List.of(0), updated);
	}
}
