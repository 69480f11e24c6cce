/*
 * Paints a slider with a custom track, a round thumb and an optional value label, all drawn over
 * the geometry that BasicSliderUI lays out in trackRect and thumbRect. The track fill reads the
 * thumb's position, so track and thumb always agree on the current value. The formatter given to
 * setLabelFormatter is applied to the slider's value each time paintThumb runs. Both paint methods
 * draw on their own copy of the Graphics and dispose it.
 */
package unnamed;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.function.Function;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Slider look of the option dialogs: a thin rounded track, filled up to the thumb, a round thumb, and the
 * value (as the label formatter writes it) beside the thumb.
 */
public class CustomSliderUI extends BasicSliderUI {
    private Function<Integer, String> labelFormatter;

    public CustomSliderUI(JSlider slider) {
        super(slider);
    }

    /** Sets how the value beside the thumb is written; null shows no value. */
    public void setLabelFormatter(Function<Integer, String> labelFormatter) {
        this.labelFormatter = labelFormatter;
        // Repaints at once, so a new formatter's text shows without waiting for the value to
        // change.
        slider.repaint();
    }

    @Override
    public void paintTrack(Graphics g) {
        // A copy keeps the antialiasing hint and colours from leaking into the rest of the
        // slider's painting.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Rectangle track = trackRect;
        int thickness = 4;
        Color base = slider.getForeground() == null ? Color.GRAY : slider.getForeground();
        if (slider.getOrientation() == JSlider.HORIZONTAL) {
            int y = track.y + track.height / 2 - thickness / 2;
            g2.setColor(Color.LIGHT_GRAY);
            g2.fillRoundRect(track.x, y, track.width, thickness, thickness, thickness);
            g2.setColor(slider.isEnabled() ? base : Color.GRAY);
            // The fill runs from the track's left edge to the thumb's centre. For example, track.x
            // 10, thumbRect.x 50 and width 12 give 50+6-10 = 46 px.
            int filled = thumbRect.x + thumbRect.width / 2 - track.x;
            g2.fillRoundRect(track.x, y, Math.max(0, filled), thickness, thickness, thickness);
        } else {
            int x = track.x + track.width / 2 - thickness / 2;
            g2.setColor(Color.LIGHT_GRAY);
            g2.fillRoundRect(x, track.y, thickness, track.height, thickness, thickness);
            g2.setColor(slider.isEnabled() ? base : Color.GRAY);
            // A vertical slider fills from the thumb's centre down to the track's bottom, where
            // the minimum sits.
            int top = thumbRect.y + thumbRect.height / 2;
            g2.fillRoundRect(x, top, thickness, Math.max(0, track.y + track.height - top), thickness, thickness);
        }
        g2.dispose();
    }

    @Override
    public void paintThumb(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The thumb is a circle the size of thumbRect's shorter side, centred in it. Drawing it at
        // size-1 keeps the outline inside the rectangle.
        int size = Math.min(thumbRect.width, thumbRect.height);
        int x = thumbRect.x + (thumbRect.width - size) / 2;
        int y = thumbRect.y + (thumbRect.height - size) / 2;
        g2.setColor(slider.isEnabled() ? Color.WHITE : Color.LIGHT_GRAY);
        g2.fillOval(x, y, size - 1, size - 1);
        g2.setColor(Color.DARK_GRAY);
        g2.drawOval(x, y, size - 1, size - 1);
        if (labelFormatter != null) {
            String text = labelFormatter.apply(slider.getValue());
            if (text != null && !text.isEmpty()) {
                FontMetrics metrics = g2.getFontMetrics();
                g2.setColor(slider.isEnabled() ? Color.BLACK : Color.GRAY);
                if (slider.getOrientation() == JSlider.HORIZONTAL) {
                    int textX = x + size / 2 - metrics.stringWidth(text) / 2;
                    // The label sits 2 px above the thumb. It is clamped to the font ascent so its
                    // top is not clipped at the component's edge.
                    int textY = Math.max(metrics.getAscent(), y - 2);
                    g2.drawString(text, Math.max(0, textX), textY);
                } else {
                    // Beside a vertical thumb, the label's baseline is set so the text is roughly
                    // centred on the thumb.
                    g2.drawString(text, x + size + 2, y + size / 2 + metrics.getAscent() / 2);
                }
            }
        }
        g2.dispose();
    }
}
