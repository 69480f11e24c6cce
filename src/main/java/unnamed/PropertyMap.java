package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class PropertyMap
{
	public final static String keyValueSeparator;
	public final static String emptyString = "";

	@NotNull
	final protected Map<String, String> properties;

	public PropertyMap()
	{
		properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	}

	public PropertyMap(PropertyMap pm)
	{
		properties = new TreeMap<>(pm.properties);
	}

	public String put(String key, String value)
	{
		return properties.put(key, value);
	}

	public String remove(String key)
	{
		return properties.remove(key);
	}

	public void clear()
	{
		properties.clear();
	}

	public void putAll(@Nullable PropertyMap pm)
	{
		if (pm != null)
			properties.putAll(pm.properties);
	}

	@Nullable
	public String get(String key)
	{ return properties.get(key); }

	@NotNull
	public String getOrEmpty(@Nullable String key)
		{ return key == null ? emptyString : properties.getOrDefault(key, emptyString); }

	public Set<Map.Entry<String, String>> entries()
	{
		return properties.entrySet();
	}

	public boolean isEmpty()
	{
		return properties.isEmpty();
	}

	public int size()
	{
		return properties.size();
	}

	private static final String[] strings;

	// Decodes the string table: two packed runs of length-prefixed, XOR-masked segments
	static
	{
		final String[] table = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 2;
		int seed = 36;
		int pos = -1;
		boolean secondRun = false;

		while (!packed.isEmpty()) // the table is empty: the strings stay unset
		{
			pos++;
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 94;
					break;
				case 1:
					mask = 1;
					break;
				case 2:
					mask = 109;
					break;
				case 3:
					mask = 18;
					break;
				case 4:
					mask = 64;
					break;
				case 5:
					mask = 62;
					break;
				default:
					mask = 97;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			}
			while (index < chars.length);

			table[count++] = new String(chars).intern();

			if ((pos += segmentLength) < packedLength)
			{
				segmentLength = packed.charAt(pos);
				continue;
			}

			if (secondRun)
				break;

			packed = "";
			packedLength = packed.length();
			segmentLength = 11;
			seed = 94;
			pos = -1;
			secondRun = true;
		}

		strings = table;
		keyValueSeparator = strings[8];
	}

	/**
	 * Loads the properties from the text of the matching child elements of an
	 * XML Element into the internal map. Each text holds a key and a value
	 * joined by the separator.
	 *
	 * @param propertiesElement The parent DOM element.
	 */
	public void loadXml(Element propertiesElement)
	{
		final String[] strings = Settings3.getStrings();
		properties.clear();
		NodeList nl = propertiesElement.getElementsByTagName(PropertyMap.strings[5]);

		if (nl != null && nl.getLength() > 0)
		{
			for (int i = 0; i < nl.getLength(); i++)
			{
				Element el = (Element) nl.item(i);

				if (el.getFirstChild() != null)
				{
					String value = el.getFirstChild().getNodeValue();

					if (value.contains(PropertyMap.strings[8]))
					{
						String[] tokens = value.split(PropertyMap.strings[8]);
						String v2 = PropertyMap.emptyString;
						if (tokens.length > 1 && tokens[1] != null)
							v2 = tokens[1].trim();

						put(tokens[0].trim(), v2);
					}
				}
			}
		}
	}

	/**
	 * Converts this property map into an XML Element with one child element
	 * per entry, whose text holds the key and the value.
	 *
	 * @param doc Owner document for element creation.
	 * @return The new element, or null if the map is empty.
	 */
	public Element toXml(Document doc)
	{
		final String[] strings = Settings3.getStrings();

		if (isEmpty())
			return null;

		Element propertiesElement = doc.createElement(PropertyMap.strings[7]);

		// Iterate all properties
		for (var entry : entries())
		{
			String key = entry.getKey();
			String value = entry.getValue();

			Element propertyElement = doc.createElement(PropertyMap.strings[2]);
			Text text = doc.createTextNode(key + PropertyMap.strings[0] + value);
			propertyElement.appendChild(text);

			propertiesElement.appendChild(propertyElement);
		}

		return propertiesElement;
	}

	@Override
	public String toString()
	{
		return join("\n");
	}

	public String toDelimitedString()
	{
		return join(PropertyMap.strings[4]);
	}

	public String join(String separator)
	{
		final String[] strings = Settings3.getStrings();

		if (isEmpty())
			return PropertyMap.strings[6];

		StringBuilder stringBuilder = new StringBuilder();

		for (var entry : entries())
		{
			String key = entry.getKey();
			String value = entry.getValue();

			if (value == null)
				value = PropertyMap.emptyString;

			if (stringBuilder.length() != 0)
				stringBuilder.append(separator);

			value = value.replace("\n", PropertyMap.strings[1]);
			stringBuilder.append(key + PropertyMap.strings[8] + value);
		}

		return stringBuilder.toString();
	}

	/**
	 * Parses and loads properties from a formatted string.
	 * Expects string in the format returned by {@link #toString()}.
	 * Replaces the contents of the internal properties map.
	 *
	 * @param str The formatted string to parse.
	 * @return false if there is nothing to parse, else true.
	 */
	public boolean load(String str)
	{
		// Load map by parsing from str
		properties.clear();
		return parseLines(str);
	}

	/**
	 * Parses newline-separated key/value lines and adds them to the properties map.
	 *
	 * @param delimString Lines of key/value pairs.
	 * @return false if there is nothing to parse, else true.
	 */
	public boolean parseLines(String delimString)
	{
		final String[] strings = Settings3.getStrings();

		if (CollectionUtil.isEmpty(delimString))
			return false;

		String[] tokens = delimString.split("\n");

		for (int i = 0; i < tokens.length; i++)
		{
			String n = tokens[i].trim();

			// key/value pair = <key><separator><value>
			if (n.contains(PropertyMap.strings[8]))
			{
				int index = n.indexOf(PropertyMap.strings[8]);
				String key = n.substring(0, index);

				String value = PropertyMap.emptyString;
				if (n.length() > key.length() + PropertyMap.strings[8].length())
					value = n.substring(index + PropertyMap.strings[8].length());

				properties.put(key, value.trim().replace(PropertyMap.strings[1], "\n"));
			}
		}
		return true;
	}

	public void loadReader(Reader r) throws IOException
	{
		BufferedReader br = new BufferedReader(r);
		String s;

		while ((s = br.readLine()) != null)
		{
			String[] tokens = s.split(PropertyMap.strings[8]);

			if (tokens.length >= 2)
			{
				put(tokens[0].trim(),
						 String.join("", Arrays.copyOfRange(tokens, 1, tokens.length))
								 .trim()
								 .replace(PropertyMap.strings[3], "\n"));
			}
		}
	}

	/**
	 * Returns the set of keys in the internal map.
	 *
	 * @return A set containing all property keys.
	 */
	public Set<String> keys()
	{
		return properties.keySet();
	}

	/**
	 * Iterates over all entries in the properties map.
	 *
	 * @param action The action to perform for each entry (BiConsumer of key and value).
	 */
	public void forEachEntry(BiConsumer<? super String, ? super String> action)
	{
		properties.forEach(action);
	}
}
