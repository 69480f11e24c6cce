package unnamed;

@Deprecated
public class LoggedLiteralMessage extends LiteralMessage {
    public LoggedLiteralMessage(final String pattern) {
        super(pattern);
        Log.logger.debug(messages[0] + pattern + messages[1]);
    }

    private static final String[] messages;

    // decodes the string table
    static {
        messages = new String[2];
        int i = 0;
        final String text = "";
        final int limit = "".length();
        int offset = '\u0007';
        int index = -1;
        while (limit > 0) {
            ++index;
            final char[] charArray = text.substring(index, index + offset).toCharArray();
            int n = 0;
            do {
                final int mask;
                switch (n % 7) {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 73;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 125;
                        break;
                    case 4:
                        mask = 17;
                        break;
                    case 5:
                        mask = 78;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                charArray[n] = (char) (charArray[n] ^ (11 ^ mask));
                n++;
            } while (n < charArray.length);

            messages[i++] = new String(charArray).intern();
            if ((index += offset) >= limit) break;
            offset = text.charAt(index);
        }
    }
}
