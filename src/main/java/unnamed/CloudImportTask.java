package unnamed;

import java.nio.file.Path;

/**
 * Imports a point cloud file into its point-cloud item ({@link PointCloudImport#importFile}) in the background,
 * showing its progress on the item's progress panel and logging through the import's settings. The import is
 * skipped when the item has left the campaign it was started in (the project was closed or changed meanwhile).
 */
class CloudImportTask extends ProgressWorker {

    private final PointCloudImport owner;
    private final Options2 campaign;
    private final Path cloudFile;

    CloudImportTask(PointCloudImport owner, ProgressPanel panel, Options2 campaign, Path cloudFile,
            OutputFormat format, ParserSettings2 importSettings) {
        super(panel);
        this.owner = owner;
        this.campaign = campaign;
        this.cloudFile = cloudFile;
        setHeading(String.valueOf(cloudFile.getFileName()));
        setSubheading(String.valueOf(format));
        if (importSettings != null) {
            // Set only when given, so null settings leave the base class's delegate as it is.
            setDelegate(importSettings);
        }
    }

    @Override
    public Integer doInBackground() {
        // Identity check. An import started in one campaign is skipped once the item's campaign is
        // another one or none.
        if (owner.getCampaign() == campaign) {
            owner.importFile(cloudFile, this, false);
        }
        // Returns the base class's result whether the import ran or was skipped.
        return super.doInBackground();
    }
}
