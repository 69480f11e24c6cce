package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Vector3d;

import geometry.Ray;

/**
 * Exports an element's measure lines (those of {@link ReportExporter}'s report) in a frame scaled by a ratio and
 * shifted by an x/y offset, into a text file named after the element in its campaign's folder, as
 * {@link ExportFileTask} places its exports.
 */
final class ArchiveExporter {

	private ArchiveExporter() {
	}

	/**
	 * Writes the archive's measure lines in the frame (scale ratio, then offset x/y) and reports its share (part, in
	 * percent) of the worker's progress when done; fr: with full references (see {@link Document3#getPrefix}).
	 * @return the file written, null when the worker was asked to stop first
	 */
	static Path export(Archive archive, float ratio, double x, double y, ProgressWorker worker, float part, boolean fr)
			throws IOException {
		// The ratio and the x/y offset go on one frame. The offset has no z part, so z is shifted
		// by 0.
		Ray frame = new Ray();
		frame.setScale(ratio);
		frame.setTranslation(new Vector3d(x, y, 0));
		List<String> lines = new ArrayList<>();
		archive.appendMeasureLines(lines, 0, archive, frame, "", fr);
		// Checked before anything touches the disk, so a stop at this point leaves no file and no
		// new folders.
		if (worker != null && worker.isCancelRequested())
			return null;
		// A blank name would give a file named just ".txt", so "export" is used instead.
		String name = CollectionUtil.isBlank(archive.getName()) ? "export" : archive.getName();
		Path file = folderOf(archive).resolve(name + ".txt");
		// Makes the campaign folder if it is missing; Files.write does not make parent folders.
		Files.createDirectories(file.getParent());
		Files.write(file, lines, StandardCharsets.UTF_8);
		if (worker != null)
			worker.updateProgress(Math.min(100f, worker.getProgress() + part));
		return file;
	}

	/** The folder exports of the element go to: its campaign's folder, else the working folder. */
	static Path folderOf(Archive archive) {
		// A node's own settings win over its campaign's root path.
		Context3 settings = archive instanceof AbstractNode node ? node.getSettings() : null;
		if (settings != null)
			return Paths.get(settings.getBasePath());
		Campaign campaign = archive.getCampaign();
		String root = campaign == null ? null : campaign.getRootPath(true);
		// Without settings or a campaign root, the export lands in the JVM's working folder.
		return Paths.get(root != null ? root : System.getProperty("user.dir"));
	}
}
