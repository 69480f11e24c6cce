package unnamed;

public class NameFilter extends AppContext3
{
    private static final String[] names;

    // Decodes the string table.
    static
    {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0007';
        int offset = -1;
        while (!encoded.isEmpty()) // the table is empty: the strings stay unset
        {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            boolean decodeNow = chars.length <= 1;
            while (decodeNow || pos < chars.length)
            {
                int mask;
                switch (pos % 7)
                {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 125;
                        break;
                    case 2:
                        mask = 10;
                        break;
                    case 3:
                        mask = 16;
                        break;
                    case 4:
                        mask = 60;
                        break;
                    case 5:
                        mask = 42;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (121 ^ mask));
                pos++;
                decodeNow = false;
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < encodedLength)
            {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            break;
        }
        names = decoded;
    }

    public static boolean matchesAnyName(String[] list)
    {
        StateToken[] token = AppContext6.aJ();
        int index = 0;
        boolean checkBounds = token == null;
        while (true)
        {
            if (checkBounds && index >= list.length)
            {
                return false;
            }
            String name = list[index];
            if (names[0].equalsIgnoreCase(name) || names[1].equalsIgnoreCase(name))
            {
                return true;
            }
            index++;
            checkBounds = true;
        }
    }

    @Override
    public boolean bl()
    {
        return true;
    }
}
