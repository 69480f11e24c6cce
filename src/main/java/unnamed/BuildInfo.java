package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class BuildInfo
{
	public static final boolean enabled = true;
	public static final Path dataDir;
	public static final String userAgent;
	private static final String[] stringTable;
	private static final String emptyText = "";
	public static final String appName;
	private static final String buildId;
	private static String buildDate;
	private static String versionText;
	private static String manifestInfo;
	
	static
	{
		String[] table = new String[33];
		int count = 0;
		// Two encoded blocks of length-prefixed entries, each decoded with its own XOR key
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\b';
		int position = -1;
		int key = 87;
		boolean secondPart = false;
		while (!encoded.isEmpty())
		{
			position++;
			String part = encoded.substring(position, position + partLength);
			char[] chars = part.toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 46;
						break;
					case 1:
						mask = 6;
						break;
					case 2:
						mask = 1;
						break;
					case 3:
						mask = 36;
						break;
					case 4:
						mask = 29;
						break;
					case 5:
						mask = 15;
						break;
					default:
						mask = 82;
						break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);

			String decoded = new String(chars).intern();
			table[count++] = decoded;
			position += partLength;
			if (position < encodedLength)
			{
				partLength = encoded.charAt(position);
				continue;
			}
			if (secondPart)
			{
				break;
			}
			encoded = "";
			encodedLength = "".length();
			partLength = '\u0005';
			position = -1;
			key = 49;
			secondPart = true;
		}

		stringTable = table;
		appName = stringTable[10];
		buildId = stringTable[8];
		userAgent = stringTable[26] + ReportExporter.unitLengthGC.getName();
		dataDir = stringTable[14] == null ? null : Paths.get(stringTable[14], userAgent); // the table is empty: the path stays unset
		buildDate = stringTable[12];
		versionText = stringTable[3];
	}

	public static String getEmptyText()
	{
		return "";
	}
	
	public static String getAppName()
	{
		return stringTable[0];
	}

	public static String getBuildDate()
	{
		return buildDate;
	}

	public static String getVersionText()
	{
		return versionText;
	}
	
	public static String getManifestInfo()
	{
		return manifestInfo;
	}

	private BuildInfo() { }

	public static void loadManifest(Manifest manifest)
	{
		System.out.println(stringTable[11]);

		String appName = LicenseManager3.getProductName();
		Attributes attributes = (Attributes)manifest.getEntries().get(stringTable[19]);
		String majorVersion = stringTable[31];
		String minorVersion = "";
		String suffix = null;

		if (attributes != null)
		{
			List<String> textList = new ArrayList<>(attributes.size());

			for (Map.Entry<Object, Object> attributeEntry : attributes.entrySet())
			{
				String key = attributeEntry.getKey().toString();
				String value = attributeEntry.getValue().toString();

				textList.add(key + stringTable[5] + value);

				// Without a product name, a matched value also fills the fields that follow it
				if (key.equals(stringTable[7]))
				{
					buildDate = value;
					if (appName == null)
					{
						minorVersion = value;
						majorVersion = value;
						suffix = value;
					}
				}
				else if (key.equals(stringTable[24]))
				{
					minorVersion = value;
					if (appName == null)
					{
						majorVersion = value;
						suffix = value;
					}
				}
				else if (key.equals(stringTable[2]))
				{
					majorVersion = value;
					if (appName == null)
					{
						suffix = value;
					}
				}
				else if (key.equals(stringTable[28]))
				{
					suffix = value;
				}
			}

			textList.sort((String left, String right) -> left.compareTo(right));
			manifestInfo = String.join("\n", textList);
			versionText = String.format(stringTable[6], majorVersion, minorVersion);
		}

		if (suffix != null && !suffix.equals(""))
		{
			versionText = String.format(stringTable[1], versionText, suffix);
		}
	}

	public static void loadProperties(Properties appProps, Properties properties, Properties versionProps)
	{
		loadVersionProperties(properties, versionProps);
	}

	public static void loadVersionProperties(Properties properties, Properties versionProps)
	{
		int major = Integer.parseInt(properties.getProperty(stringTable[32], ""));
		int minor = Integer.parseInt(properties.getProperty(stringTable[23], ""));
		int versionCode = Integer.parseInt(properties.getProperty(stringTable[22], ""));
		int buildNumber = Integer.parseInt(versionProps.getProperty(stringTable[9], ""));
		String suffix = properties.getProperty(stringTable[25], "");

		versionText = String.format(stringTable[29], major, minor, versionCode, buildNumber);
		if(suffix != null && !suffix.equals(""))
			versionText = String.format(stringTable[27],versionText, suffix);
		buildDate = new SimpleDateFormat(stringTable[18]).format(new Date());
		versionText = versionText + stringTable[16];
	}
}
