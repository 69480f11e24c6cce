/*
 * Tests TimeUtil's form-row helpers, which copy check-row text into an AxisParam and back and lock
 * the fields of a hidden axis, its translation display, and picking the largest time unit that
 * fits a span.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geom.TransformMatrix;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class TimeUtilTest {

    @Test
    void checkRowSavesIntoAxisAndLoadsBack() {
        JPanel panel = new JPanel();
        CheckRow row = TimeUtil.addCheckRow(panel, "X", 1, "1.5", "2.25", "-3", true, true);
        AxisParam axis = new AxisParam();
        TimeUtil.saveCheckRow(row, axis);
        assertEquals(1.5f, axis.first);
        assertEquals(2.25f, axis.second);
        assertEquals(-3f, axis.third);

        CheckRow other = TimeUtil.addCheckRow(new JPanel(), "X", 1);
        TimeUtil.loadCheckRow(axis, other);
        // The value field shows the axis's second value, 2.25.
        assertEquals("2.25", other.valueField.getText());
        assertTrue(other.enabledBox.isSelected());
        assertTrue(other.nameField.isEnabled(), "fields of an enabled, visible axis are editable");

        axis.set("X", true, false, 0, 0, 0);
        TimeUtil.loadCheckRow(axis, other);
        assertFalse(other.nameField.isEnabled(), "fields of a hidden axis are locked");
    }

    @Test
    void measureRowShowsTranslation() {
        TransformMatrix m = new TransformMatrix();
        m.m03 = 1.23456f;
        m.m13 = -2f;
        AtomicInteger rows = new AtomicInteger(0);
        MeasureRow row = TimeUtil.addMeasureRow(new JPanel(), "P", "", m, rows);
        // The x translation 1.23456 is shown cut to three decimals, 1.234, rather than rounded to
        // 1.235.
        assertEquals("1.234", row.xField.getText());
        // -2 keeps its single decimal, -2.0, without padding to three digits.
        assertEquals("-2.0", row.yField.getText());
        assertEquals(2, rows.get(), "a measure row takes two form rows");
    }

    @Test
    void largestTimeUnitOfASpan() {
        // Two days and 5 ms still yield DAY, three minutes exactly yield MINUTES, and a zero span
        // falls back to SECONDS.
        assertEquals(TimeUnit.DAY, TimeUtil.largestTimeUnit(TimeUnit.toMillis(2, TimeUnit.DAY) + 5));
        assertEquals(TimeUnit.MINUTES, TimeUtil.largestTimeUnit(TimeUnit.toMillis(3, TimeUnit.MINUTES)));
        assertEquals(TimeUnit.SECONDS, TimeUtil.largestTimeUnit(0));
    }
}
