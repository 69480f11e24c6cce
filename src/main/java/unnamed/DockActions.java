package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.gui.dock.action.actions.SimpleDockAction;
import bibliothek.gui.dock.action.actions.SimpleSelectableAction;
import bibliothek.gui.dock.event.SelectableDockActionListener;

import java.awt.event.ActionListener;

public class DockActions
{
	private static final String[] C;
	static
	{
		String[] strings = new String[4];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		int chunkLength = 21;
		int pos = -1;
		int key = 127;
		boolean secondBlob = false;

		// the strings are kept in two blobs of length-prefixed chunks
		while (blobLength > 0)
		{
			pos++;
			strings[count++] = decode(blob.substring(pos, pos + chunkLength), key);

			if ((pos += chunkLength) < blobLength)
			{
				chunkLength = blob.charAt(pos);
				continue;
			}

			if (secondBlob)
				break;

			secondBlob = true;
			blob = "";
			blobLength = blob.length();
			chunkLength = 20;
			pos = -1;
			key = 77;
		}

		C = strings;
	}

	static final String NAME_KEY  = C[0];
	static final String TITLE_KEY = C[1];
	static final String TEXT_KEY  = C[3];

	private DockActions()
	{
	} // <init>

	/*
	 * Decodes one chunk of a string blob.
	 */

	private static String decode(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();
		int i = 0;

		do
		{
			int mask;
			switch (i % 7)
			{
				case 0:
					mask = 40;
					break;
				case 1:
					mask = 72;
					break;
				case 2:
					mask = 87;
					break;
				case 3:
					mask = 21;
					break;
				case 4:
					mask = 105;
					break;
				case 5:
					mask = 84;
					break;
				default:
					mask = 79;
					break;
			}
			chars[i] ^= key ^ mask;
			i++;
		}
		while (i < chars.length);

		return new String(chars).intern();
	} // decode(String,int)

	/*
	 * Adds an action with a button to a given action source.
	 */

	static SimpleButtonAction addButtonAction(DefaultDockActionSource actionSource,
		String iconId, String textKey, int size, ActionListener listener)
	{
		SimpleButtonAction action = createButtonAction(iconId, textKey, size,listener);
		actionSource.add(action);
		return action;
	} // addButtonAction(DefaultDockActionSource,String,String,int,ActionListener)

	/*
	 * Adds an action with a button to be checked to a given action source.
	 */

	static SimpleSelectableAction.Check addCheckAction(DefaultDockActionSource actionSource,
		String iconId, String iconIdSel, String textKey, int size, SelectableDockActionListener listener)
	{
		SimpleSelectableAction.Check action = createCheckAction(iconId,iconIdSel,textKey,size,listener);
		actionSource.add(action);
		return action;
	} // addCheckAction(DefaultDockActionSource,String,String,String,int,SelectableDockActionListener)

	/*
	 * Creates data from three parts: Text, logo and a command listener
	 * that listens on the button.
	 */

	static SimpleButtonAction createButtonAction(String iconId, String textKey,
		int size, ActionListener listener)
	{
		SimpleButtonAction action = new SimpleButtonAction();

		configureAction(iconId, textKey, size, action);

		action.addActionListener(listener);
		return action;

	} // createButtonAction(String,String,int,ActionListener)

	/*
	 * Creates data from three parts: Text, logo and a selectable action
	 * listener that listens on the button.
	 */

	static SimpleSelectableAction.Check createCheckAction(String iconId, String iconIdSel,
		String textKey, int size, SelectableDockActionListener listener)
	{
		SimpleSelectableAction.Check action = new SimpleSelectableAction.Check();

		configureAction(iconId, textKey, size, action);

		action.setSelectedIcon(IconLoader.load(C[3], iconIdSel, size));
		action.addSelectableListener(listener);
		return action;

	} // createCheckAction(String,String,String,int,SelectableDockActionListener)

	/*
	 * Applies text and icon to a Dock Action.
	 */

	private static void configureAction(String iconId, String textKey, int size,
		SimpleDockAction action)
	{
		action.setText(Message2.format(textKey, new Object[0]));
		action.setIcon(IconLoader.load(C[2], iconId, size));

	} // configureAction(String,String,int,SimpleDockAction)
}
