package unnamed;

import java.nio.file.Path;

/**
 * Imports documents into a campaign (Campaign.getImporter()): each file of a document to import is read by the
 * program's file loader (FileLoader.load) and the documents read are put under the import's parent document and
 * added to the change under way.
 */
public class CampaignImporter {

	private final Campaign campaign;

	public CampaignImporter(Campaign campaign) {
		this.campaign = campaign;
	}

	public Campaign getCampaign() {
		return campaign;
	}

	/**
	 * Reads the files of the import (at most limit of them; -1: all) with the options (a dry run reads none, skipExisting
	 * lets the loader check for documents already there); verbose loaders log what they do; progress, when given,
	 * follows the loading.
	 */
	public void importDocument(DocumentImporter document, Change change, ExportOptions options, boolean verbose, int limit,
			ProgressWorker progress) {
		// A dry run returns before any loader is made: nothing is read, named, attached or added
		// to the change.
		if (options != null && options.dryRun) {
			return;
		}
		int count = 0;
		for (Path file : document.getFiles()) {
			// A negative limit reads every file; 0 reads none. With limit 2 and five files, only
			// the first two are read.
			if (limit >= 0 && count >= limit) {
				break;
			}
			// Without a campaign the loader gets the shared AppContext3 instance.
			final FileLoader loader = new FileLoader(campaign != null ? campaign.getApp() : AppContext3.getInstance(), file.toFile());
			loader.setVerbose(verbose);
			loader.setCheckExisting(options != null && options.skipExisting);
			if (progress != null) {
				loader.setProgressWorker(progress);
			}
			final Document3 read = loader.load();
			// Counted before the null check, so a file that fails to load still uses up a slot of
			// the limit.
			count++;
			if (read == null) {
				continue;
			}
			// Only the document of the first file can take the import's name; if that file fails,
			// no document is renamed.
			if (count == 1 && document.getName() != null && !document.getName().isEmpty()) {
				read.setName(document.getName(), false);
			}
			if (document.getParent() != null) {
				document.getParent().addChild(read);
			}
			if (change != null) {
				change.add(read);
			}
		}
	}
}
