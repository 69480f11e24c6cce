package unnamed;

/**
 * The work that follows a {@link RenderJob}: it takes the file the job wrote as its input. {@link DownloadTask} hands
 * each finished job's output file on to it.
 */
public class Step {
	/** The follow-up that softens the shadows of the rendered image. */
	public final Input shadowSoftness = new Input();

	/** One follow-up of the step and the file it reads. */
	public static class Input {
		/**
		 * Null until setOutput; the follow-up reads it through getOutput.
		 */
		private String output;

		/** @param output path of the file the job wrote */
		public void setOutput(String output) {
			this.output = output;
		}

		/** @return the path of the file to read, null until the job has written it */
		public String getOutput() {
			return output;
		}
	}
}
