package unnamed;

import java.nio.file.Path;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Makes the view of a {@link Presenter} in the model editor's display: the descriptor file of the campaign in use
 * (empty without one).
 */
public class PresenterHandler implements Resolver.Handler {

    private final Presenter presenter;

    /** @param settings the panel's settings (the view has no options of its own) */
    public PresenterHandler(Presenter presenter, Settings3 settings) {
        // The settings are not kept. The view reads only the presenter.
        this.presenter = presenter;
    }

    @Override
    public JComponent createView() {
        // Read when the view is made, so a later change of campaign needs a new view.
        Campaign campaign = presenter.getCampaign();
        Path file = campaign == null ? null : campaign.getFilePath();
        return new JLabel(file == null ? "" : file.toString());
    }
}
