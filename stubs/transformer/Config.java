// Stand-in for the image-layer transformer module (package transformer), an outside program that no registry serves and
// that is not installed here: a plain stand-in that lets the program's code run, with only the members the program calls.
// The module is never enabled or active, so a panorama view applies no transformed image layer; files handed to it
// (the model editor's import) are only kept, listed in its context, and nothing converts them.
package transformer;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

import unnamed.Context;
import unnamed.FileExtension;
import unnamed.Settings3;

public class Config
{
	private static final Config instance = new Config();

	/** The module's file type: none is known here, so its filter takes every file. */
	public static final FileExtension fileExtension = FileExtension.EMPTY;

	private final List<File> files = new ArrayList<>();
	private final Context context = new Context(new Settings3());

	/** Whether the transformer module is installed and switched on: never, here. */
	public static boolean isEnabled()
	{
		return false;
	}

	public static Config getInstance()
	{
		return instance;
	}

	/** Whether the module has an image layer to apply: never, here. */
	public boolean isActive()
	{
		return false;
	}

	/** Applies the module's image layer to a view (shown when imageLayer is on): there is no module, so nothing. */
	public void apply(Component view, boolean imageLayer)
	{
	}

	/** Whether the module is the one selected: only when it is active, so never here. */
	public boolean isSelected()
	{
		return isActive();
	}

	/** Hands files to the module: each is kept and listed in its context (name = path). */
	public void openFiles(List<File> opened)
	{
		for (File file : opened)
			openFile(file);
	}

	public void openFile(File file)
	{
		files.add(file);
		context.getStore().put(file.getName(), file.getPath());
	}

	/** The files handed to the module, in order. */
	public List<File> getFiles()
	{
		return new ArrayList<>(files);
	}

	/** The module's context: its store lists the files handed to it. */
	public Context getContext()
	{
		return context;
	}

	/** Asks the user for a folder, starting in current; null when cancelled or without a screen. */
	public static File chooseDirectory(Component parent, File current)
	{
		if (GraphicsEnvironment.isHeadless())
			return null;
		JFileChooser chooser = new JFileChooser(current);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}
}
