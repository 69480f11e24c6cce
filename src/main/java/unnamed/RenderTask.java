package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the views (candidates of the element's campaign) that see an element best: the one of each variant
 * (primary, flipped) that covers most of it ({@link EntryBuilder#exportSelectedViews}); the variants looked for are
 * chosen by the flags.
 */
class RenderTask extends ProgressWorker {

    private final Archive archive;
    private final boolean primary;
    private final boolean flipped;
    private Candidate[] best;

    RenderTask(ProgressPanel panel, Archive archive, boolean primary, boolean flipped) {
        super(panel);
        this.archive = archive;
        this.primary = primary;
        this.flipped = flipped;
    }

    @Override
    public Integer doInBackground() {
        super.doInBackground();
        best = EntryBuilder.exportSelectedViews(candidates(archive, primary, flipped), archive.getBounds(),
                archive.getMatrix(), archive.getCampaign(), outputDir(), archive.getName(), this);
        // Returns 1 when the export gives no result and 0 when it gives the best views.
        return best == null ? 1 : 0;
    }

    /** Where the views' coverage images are written; none here. */
    java.nio.file.Path outputDir() {
        return null;
    }

    /** The best view of each variant (primary, flipped), an entry null where none sees the element; null before a run. */
    Candidate[] getBest() {
        return best;
    }

    /** The campaign's candidate views of the chosen variants. */
    static List<Candidate> candidates(Archive archive, boolean primary, boolean flipped) {
        List<Candidate> list = new ArrayList<>();
        Campaign campaign = archive.getCampaign();
        // Without a campaign or its context there are no candidates, and the list comes back empty
        // rather than null.
        if (campaign == null || campaign.getContext() == null) {
            return list;
        }
        for (Candidate candidate : campaign.getContext().getCandidates()) {
            // A flipped candidate is kept only when flipped views are asked for, and any other
            // only when primary ones are. With both flags false the list is empty.
            if (candidate.isFlipped() ? flipped : primary) {
                list.add(candidate);
            }
        }
        return list;
    }
}
