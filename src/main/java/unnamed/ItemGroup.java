/*
 * Reads one XML element into a key, a value and a list of Measure objects, one for each descendant
 * element whose tag name is taken from STRINGS, and hands the list out only as a read-only view.
 * The attribute and tag names all come from the STRINGS table that the static block fills through
 * decode. loadFrom must run before getEntries, because the list is only created there, and each
 * later call replaces the key, the value and the list.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ItemGroup
{
	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The view wraps the current list, but a later loadFrom builds a new list, so views taken
	 * earlier keep showing the old entries.
	 */
	public List<Measure> getEntries() {
		return Collections.unmodifiableList(entries);
	}

	private String key = null;
	private String value = null;
	private List<Measure> entries = null;
	private static final String[] STRINGS;

	// Splits length-prefixed entries (the first length is given) and decodes each of them
	static
	{
		String[] decoded = new String[3];
		String data = "";
		int count = 0;
		int pos = 0;
		int length = '\u0012';
		while (!data.isEmpty()) // the table is empty: the strings stay unset
		{
			decoded[count++] = decode(data.substring(pos, pos + length));
			pos += length;
			if (pos >= data.length())
			{
				break;
			}
			length = data.charAt(pos);
			pos++;
		}
		STRINGS = decoded;
	}

	private static String decode(String part)
	{
		char[] chars = part.toCharArray();
		int i = 0;
		do
		{
			int mask;
			switch (i % 7)
			{
				case 0:
					mask = 83;
					break;
				case 1:
					mask = 119;
					break;
				case 2:
					mask = 115;
					break;
				case 3:
					mask = 101;
					break;
				case 4:
					mask = 82;
					break;
				case 5:
					mask = 102;
					break;
				default:
					mask = 74;
					break;
			}
			chars[i] = (char) (chars[i] ^ (61 ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	@Override
	public String toString() {
		// Prefers the value, wrapped in Message2, over the key; falls back to the key when there
		// is no value, and returns null when both are unset.
		return null == getValue() && null == getKey() ? null : null == getValue() ? getKey() : new Message2(getValue()).toString();
	}

	public void loadFrom(Element element)
	{
		int[] pool = Property.getKeys();
		this.key = XmlUtils.attribute(element, STRINGS[2]);
		this.value = XmlUtils.attribute(element, STRINGS[1]);
		this.entries = new LinkedList<>();
		NodeList measures = element.getElementsByTagName(STRINGS[0]);
		// without a pool the first element is read before the length is checked
		for(int i=0;(null == pool && i == 0) || i<measures.getLength();i++)
		{
			Node item = measures.item(i);
			Measure m =new Measure();
			m.loadFrom((Element)item);
			this.entries.add(m);
		}
	}
}
