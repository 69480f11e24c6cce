// Stand-in for a conversion session of the image-layer transformer module (package transformer), an outside program that
// no registry serves and that is not installed here: a plain stand-in that lets the program's code run, with only the
// members the program calls. Without the module nothing is converted: run reports that and answers false.
package transformer;

import java.nio.file.Path;

import imaging.Resolution;
import unnamed.CaptureResult;
import unnamed.ColorMode;
import unnamed.ParserSettings2;

public class Session
{
	private final Object container;
	private final Path workspace;
	private final ColorMode mode;
	private final Resolution resolution;
	private final String name;
	private Path input;
	private String output;
	private boolean overwrite;
	private Path result;

	private Session(Object container, Path workspace, ColorMode mode, Resolution resolution, String name)
	{
		this.container = container;
		this.workspace = workspace;
		this.mode = mode;
		this.resolution = resolution;
		this.name = name;
	}

	/** A conversion of one capture (name) of a container into the given data type and resolution, worked in workspace. */
	public static Session create(Object container, Path workspace, ColorMode mode, Resolution resolution, String name,
			boolean keepIntermediate, boolean quiet)
	{
		return new Session(container, workspace, mode, resolution, name);
	}

	public Session input(Path input)
	{
		this.input = input;
		return this;
	}

	public Session output(String output)
	{
		this.output = output;
		return this;
	}

	public Session overwrite(boolean overwrite)
	{
		this.overwrite = overwrite;
		return this;
	}

	/** Runs the conversion: the module is not installed, so it reports that and converts nothing. */
	public boolean run(CaptureResult task, Object listener, ParserSettings2 log, boolean async)
	{
		result = null;
		log.error("The transformer module is not installed: " + name + " (" + input + ") is not converted to " + mode + " "
				+ resolution + " in " + output);
		return false;
	}

	/** The file the last run made; null when it made none. */
	public Path getResult()
	{
		return result;
	}
}
