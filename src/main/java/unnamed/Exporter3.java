package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import geom.Matrix4;

/**
 * The placement an imported file takes (ImportDialog2): the file's length unit, the calibration chosen for it and the
 * frame it is imported into; and the export of a site's item list to a text file (ActionToolBar).
 */
public final class Exporter3 {

	private Exporter3() {
	}

	/**
	 * Asks for a file (the dialog titled by the message) and writes the item list's candidates to it in the format
	 * (CSV: one line "name;x;y;z" per candidate). Nothing is written when the dialog is cancelled.
	 *
	 * @return whether the file was written
	 */
	public static boolean export(FileAcceptor format, ItemList2 itemList, Message2 title) {
		// A null result means the dialog was cancelled.
		File file = FileDialogs.showSaveDialog(ChooserMode.SAVE_ONE, null, title);
		if (file == null) {
			return false;
		}
		// Only CSV gets ';'; every other format gets a tab between fields.
		String separator = format == FileAcceptor.CSV ? ";" : "\t";
		// The file is written in UTF-8 whatever the platform default, and an existing file is
		// replaced.
		try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8)) {
			for (Candidate candidate : itemList.getCandidates()) {
				geom.DoublePoint3 p = candidate.getPosition();
				// String.valueOf always uses '.' as the decimal point: 1.5 stays "1.5" and 0.0001
				// becomes "1.0E-4".
				out.println(String.join(separator, candidate.getName(), String.valueOf(p.x), String.valueOf(p.y),
						String.valueOf(p.z)));
			}
			return true;
		} catch (IOException e) {
			// Failures are logged, not shown to the user.
			Log.logger.error(file + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * @param unitValue the length of the file's unit in metres (taken where the format asks for its unit)
	 * @param calibration the calibration chosen (a settings item that is a placement), taken where the format
	 *            supports one for the file
	 * @param frame the frame the file is imported into (its local-to-world matrix), none for the world
	 * @return the matrix that takes the file's coordinates to the world
	 */
	public static Matrix4 computeTransform(LoadStatus format, Path file, Item2 calibration, double unitValue,
			Options2 frame) {
		Matrix4 result = Options2.buildMatrix(frame, true);
		// The calibration is used only when it is a Transform and the format supports one for this
		// very file; otherwise it is ignored.
		if (calibration instanceof Transform placement && format.supportsCalibration(file.toFile())) {
			// Each factor is multiplied on after the previous one, so the order is frame,
			// calibration, unit scale; matrix products do not commute.
			result.mul(placement.getMatrix());
		}
		// Formats without unit options keep the file's coordinates unscaled, whatever unitValue
		// is.
		if (format.hasUnitOptions()) {
			Matrix4 scale = new Matrix4();
			scale.setIdentity();
			// Example: unitValue 0.001 (millimetres) turns a file length of 2500 into 2.5 metres.
			scale.setScale(unitValue);
			result.mul(scale);
		}
		return result;
	}
}
