package unnamed;

import java.io.File;

/** What an import file format allows: the options the import dialog offers for files of that format. */
public interface LoadStatus {

	/** The format's type (its name, extension and folder). */
	FileFormat getType();

	/** Whether the folder structure of the imported files can be kept. */
	boolean canKeepStructure();

	/** Whether a calibration (origin and scale) can be applied to the file. */
	boolean supportsCalibration(File file);

	/** Whether the length unit of the file can be chosen. */
	boolean hasUnitOptions();

	/** Whether already imported files can be detected and skipped. */
	boolean canCheckExisting();
}
