package unnamed;

import java.text.ParseException;
import java.util.Date;

import org.w3c.dom.Element;

public record StatusRecord(Status status, Date date, String note) {
    public static StatusRecord fromElement(Element element) {
        String status = XmlUtils.attribute(element, strings[7]);
        String date = XmlUtils.attribute(element, strings[3]);
        String note = XmlUtils.attribute(element, strings[0]);
        // string switch on an encoded label: hash first, then equality
        Status status1 = status.hashCode() == 2104194 && status.equals(strings[4]) ? Status.DONE : Status.NONE;
        try {
            Date date1 = DateUtils.createShortFormat().parse(date);
            return new StatusRecord(status1, date1, note);
        } catch (ParseException e) {
            AppLog.logger.error(strings[6]);
        }
        return null;
    }

    public Element toElement(Element element) {
        element.setAttribute(strings[5], this.status.toString());
        element.setAttribute(strings[1], DateUtils.createShortFormat().format(this.date));
        element.setAttribute(strings[2], this.note);
        return element;
    }

    private static final String[] strings;

    // decodes the string table from two encoded blobs
    static {
        String[] decoded = new String[8];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char partLength = '\u0007';
        int position = -1;
        int key = 114;
        boolean lastBlob = false;
        while (!blob.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            char[] chars = blob.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 89;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 99;
                        break;
                    case 3:
                        mask = 73;
                        break;
                    case 4:
                        mask = 39;
                        break;
                    case 5:
                        mask = 11;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < blobLength) {
                partLength = blob.charAt(position);
            } else if (lastBlob) {
                break;
            } else {
                blob = "";
                blobLength = "".length();
                partLength = '*';
                position = -1;
                key = 80;
                lastBlob = true;
            }
        }

        strings = decoded;
    }
}
