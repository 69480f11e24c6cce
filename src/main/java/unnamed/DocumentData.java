package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The result of reading a shared document file ({@link FileProcessor}): its status, the file the
 * reading wrote, and the errors, warnings and notes its log collected.
 */
public class DocumentData {

	/**
	 * NONE until the reading sets a status.
	 */
	private ModelListener2 status = ModelListener2.NONE;
	private File outputFile;
	private final List<String> errors = new ArrayList<>();
	private final List<String> warnings = new ArrayList<>();
	private final List<String> notes = new ArrayList<>();
	/**
	 * Created with the data and never replaced, so getLog always hands out the same log, and as an
	 * inner class it fills this object's lists.
	 */
	private final ResultLog log = new ResultLog();

	public ModelListener2 getStatus() { return status; }

	public void setStatus(ModelListener2 status) { this.status = status; }

	public File getOutputFile() { return outputFile; }

	public void setOutputFile(File file) { this.outputFile = file; }

	/** @return the log of the reading; what it reports is kept as errors, warnings and notes */
	public ResultLog getLog() { return log; }

	public List<String> getErrors() { return errors; }

	public List<String> getWarnings() { return warnings; }

	public List<String> getNotes() { return notes; }

	/** The log of a reading: errors, warnings and notes are kept, and go to the application log too. */
	public class ResultLog implements ParserSettings2 {

		@Override
		public void logError(String text) {
			errors.add(text);
			Log.logger.error(text);
		}

		@Override
		public void logWarning(String text) {
			warnings.add(text);
			Log.logger.warn(text);
		}

		@Override
		public void logInfo(String text) {
			notes.add(text);
			Log.logger.info(text);
		}

		public void addError(String text) { logError(text); }

		public void addInfo(String text) { logInfo(text); }

		/**
		 * String.valueOf gives the exception's class and message, not its stack trace; a null
		 * exception is kept as "null".
		 */
		public void addException(Throwable e) { logError(String.valueOf(e)); }
	}
}
