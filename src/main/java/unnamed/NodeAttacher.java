/*
 * Registers a scene node with the dialog returned by the context's getSession. The node is tagged
 * with an id equal to the current size of the dialog's list and wrapped in a new SceneNode4. That
 * wrapper is then appended to the list and to the item group when the list does not contain it,
 * and is always passed to the dialog's d method. A static string table built at class load
 * supplies the two keys used on the node.
 */
package unnamed;

import java.util.List;

public class NodeAttacher
{
	private static final String[] strings;

	static
	{
		String[] values = new String[2];
		int index = 0;
		String packed = "";
		int length = "".length();
		int segmentLength = 25;
		int offset = -1;
		
		// every segment after the first is preceded by its length
		while (!packed.isEmpty()) // the table is empty: the strings stay unset
		{
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 79;
						break;
					case 1:
						mask = 27;
						break;
					case 2:
						mask = 49;
						break;
					case 3:
						mask = 83;
						break;
					case 4:
						mask = 33;
						break;
					case 5:
						mask = 20;
						break;
					default:
						mask = 116;
						break;
				}
				chars[i] = (char) ( chars[i] ^ ( 95 ^ mask ) );
			}
			
			values[index++] = new String(chars).intern();
			
			if ((offset += segmentLength) >= length)
			{
				break;
			}
			segmentLength = packed.charAt(offset);
		}
		
		strings = values;
	}
	
	
	public static void attachNode(AppContext2 context, SceneNode3 node)
	{
		if (context == null || node == null)
		{
			return;
		}
		
		ChoiceSource currentDialog = context.getSession();
		
		if (currentDialog == null)
		{
			return;
		}
		
		App signal = context.getConfig();
		
		List index = currentDialog.y();
		
		ItemGroup3 items = currentDialog.x();
		
		// A node that has a non-null value under the second key makes the method return before any
		// id or wrapper is created.
		String lastIndex = (String) node.b(strings[1]);
		if (lastIndex != null)
		{
			return;
		}
		
		String key = "";
		// The id is the list's size in text form: with 3 entries already listed, the node gets
		// "3".
		String id = key + (key.equals("") ? "" : "") + index.size() + "";
		node.a(strings[0], id, false);
		
		SceneNode4 parentNode = new SceneNode4(new ItemGroup3(currentDialog.A()));
		parentNode.setTarget(node);
		parentNode.setTargetName(node.an());
		parentNode.setItem(items);
		
		if (node == null)
		{
			return;
		}
		
		// contains relies on SceneNode4's equals; under identity equality a freshly built wrapper
		// is never found, so it is always added.
		if (!index.contains(parentNode))
		{
			index.add(parentNode);
			
			items.a(parentNode);
		}
		
		// d runs whether or not the wrapper was newly added.
		currentDialog.d(parentNode);
	}
	
}
