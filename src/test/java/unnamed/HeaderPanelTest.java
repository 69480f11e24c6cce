package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** The main panel's header names the application (its name is a hidden string: unset here), not the context's class. */
class HeaderPanelTest {

    @Test
    void theHeaderShowsTheApplicationsName() {
        HeaderPanel header = new HeaderPanel(new App());
        // The first JLabel found is taken as the title.
        JLabel title = ComponentSearch.find(header, JLabel.class, new ArrayList<>()).get(0);
        // The expected name comes from BuildInfo rather than a literal, because it is unset here.
        assertEquals(BuildInfo.getAppName(), title.getText());
    }
}
