/*
 * Places a 1-to-100 slider, painted by CustomSliderUI, beside an empty text field in the panel's
 * default flow layout.
 */
package unnamed;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

public class SliderWithField extends JPanel {
    private JSlider slider;
    private JTextField textField;

    public SliderWithField() {
        slider = new JSlider(1, 100);
        slider.setUI(new CustomSliderUI(slider));
        add(slider);

        textField = new JTextField();
        add(textField);
    }
}
