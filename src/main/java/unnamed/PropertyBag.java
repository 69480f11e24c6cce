package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PropertyBag {
    private static final String[] strings;
    public static final String SEPARATOR_ALT;
    public static final String KEY_VALUE_SEPARATOR;
    @Deprecated
    protected unnamed.Settings3 settings;


    public PropertyBag() {
        this.settings = new unnamed.Settings3();
    }

    public PropertyBag(@Nullable PropertyBag rhs) {
        if (rhs == null) {
            this.settings = null;
        } else {
            this.settings = new unnamed.Settings3(rhs.settings);
        }

    }

    public void put(String key, Object o) {
        this.settings.put(key, o);
    }

    /** Adds an entry given as a line ("key" and separator and value, as {@link #parse} reads), or a key without value. */
    public void add(String entry) {
        if (entry == null) {
            return;
        }
        if (entry.contains(KEY_VALUE_SEPARATOR)) {
            this.parse(entry);
        } else {
            this.put(entry.trim(), "");
        }
    }

    public void addKey(String key) {
        this.settings.remove(key);
    }

    public void clear() {
        this.settings.clear();
    }

    public void putAll(@Nullable PropertyBag bag) {
        if (bag != null) {
            this.settings.putAll(bag.settings);
        }

    }

    public void addAll(@Nullable PropertyMap map) {
        if (map != null) {
            this.settings.putAllFrom(map);
        }

    }

    @NotNull
    public String getValue(String key) {
        return this.getProperty(key, "");
    }

    public String getProperty(String key, String defaultVal) {
        if (key != null && this.settings != null && this.settings.containsKey(key)) {
            Object o = this.settings.get(key);
            return o != null ? o.toString() : defaultVal;
        }
        return defaultVal;
    }

    public Set<Map.Entry<Object, Object>> entrySet() {
        return this.settings.entries();
    }

    @Nullable
    public Object getObject(@Nullable String key) {
        return !this.settings.containsKey(key) ? null : this.settings.get(key);
    }

    public boolean isEmpty() {
        return this.settings.size() <= 0;
    }

    public void loadXml(Element node) {
        this.settings = new unnamed.Settings3();
        NodeList keys = node.getElementsByTagName(strings[9]);
        if (keys != null && keys.getLength() > 0) {
            for (int i = 0; i < keys.getLength(); i++) {
                Element element = (Element) keys.item(i);
                if (element.getFirstChild() != null) {
                    String text = element.getFirstChild().getNodeValue();
                    String[] split;
                    if (text.contains(strings[6])) {
                        split = text.split(KEY_VALUE_SEPARATOR);
                        String value = "";
                        if (split.length > 1 && split[1] != null) {
                            value = split[1].trim();
                        }
                        this.put(split[0].trim(), value);
                    }
                }
            }
        }
    }

    public Element toXml(Document doc) {
        if (this.isEmpty()) {
            return null;
        } else {
            Element node = doc.createElement(strings[2]);

            for (int i = 0; i < this.settings.size(); i++) {
                String key = (String) this.settings.keyAt(i);
                String value = this.getValue(key);
                Element keyNode = doc.createElement(strings[10]);
                keyNode.appendChild(doc.createTextNode(key + KEY_VALUE_SEPARATOR + value));
                node.appendChild(keyNode);
            }

            return node;
        }
    }

    public void print(PrintWriter pw) {
        if (!this.isEmpty()) {
            pw.println(strings[7]);
            pw.println(this.toString());
            pw.println(strings[3]);
        }
    }

    @Override
    @NotNull
    public String toString() {
        return this.toLines();
    }

    @NotNull
    public String toTabString() {
        return this.format((new unnamed.Exporter2()).setNewline(strings[0]));
    }

    @NotNull
    public String toLines() {
        return this.format((new unnamed.Exporter2()).setNewline("\n"));
    }

    @NotNull
    public String format(@Nullable unnamed.Exporter2 exporter) {
        List<String> lines = new ArrayList();

        for (Map.Entry entry : this.settings.entries()) {
            lines.add(formatLine((String) entry.getKey(), entry.getValue() != null ? entry.getValue().toString() : ""));
        }

        this.collectLines(exporter, lines);
        return String.join(exporter.getNewline(), lines);
    }

    private String formatLine(@NotNull String key, @Nullable String value) {
        if (value == null) {
            value = "";
        }

        value = value.replace("\n", strings[8]);
        return key + KEY_VALUE_SEPARATOR + value;
    }

    protected boolean collectLines(@NotNull unnamed.Exporter2 exporter, @NotNull List<String> list) {
        unnamed.RuleSetManager ruleSetManager = exporter.getContext();
        unnamed.EvalContext opt = (unnamed.EvalContext) exporter.getOptions();
        if (ruleSetManager != null && opt != null) {
            List<String> mapped = new ArrayList();
            List<String> nltCom = new ArrayList();
            ruleSetManager.consumeRules((op) -> this.collectResolved(opt, mapped, nltCom, (unnamed.EntityNode) op), opt);
            list.add(formatLine(strings[4], String.join(strings[8], mapped)));
            list.add(formatLine(strings[5], String.join(strings[8], nltCom)));
            return true;
        } else {
            return false;
        }
    }

    private void collectResolved(unnamed.EvalContext opt, List<String> theMapped, List<String> nltCom, unnamed.EntityNode op) {
        unnamed.RuleResult rr = unnamed.RuleSetManager.createPmResult(op, opt);
        this.collectResult(opt, theMapped, rr);
        rr = unnamed.RuleSetManager.createBubbleResult(op, opt, unnamed.ConsoleLogger.INSTANCE);
        this.collectResult(opt, nltCom, rr);
    }

    protected void collectResult(unnamed.EvalContext opt, List<String> theMapped, unnamed.RuleResult rr) {
        if (rr != null) {
            String resultStr;
            if (rr.value == unnamed.PropertyKey.ALL) {
                unnamed.Property.all().forEach((p) ->
                        theMapped.add(p.describe(opt)));
                return;
            }
            resultStr = rr.toText();
            theMapped.add(resultStr);
        }
    }

    public void load(String sampleSheet) {
        this.settings = new unnamed.Settings3();
        this.parse(sampleSheet);
    }

    public void parse(String sampleSheet) {
        if (!unnamed.CollectionUtil.isEmpty(sampleSheet)) {
            if (this.settings == null) {
                this.settings = new unnamed.Settings3();
            }
            String[] lines = sampleSheet.split("\n");

            for(String line : lines) {
                line = line.trim();
                if (line.contains(KEY_VALUE_SEPARATOR)) {
                    int index = line.indexOf(KEY_VALUE_SEPARATOR);
                    String key = line.substring(0, index);
                    String value = line.length() > key.length() + KEY_VALUE_SEPARATOR.length() ? line.substring(index + KEY_VALUE_SEPARATOR.length()) : "";
                    this.settings.putEntry(key, value.trim().replace(strings[8], "\n"));
                }
            }
        }
    }

    public void load(Reader in) throws IOException {
        String sep = strings[1];
        BufferedReader reader = new BufferedReader(in);

        String line;
        while ((line = reader.readLine()) != null) {
            String[] l = line.split(KEY_VALUE_SEPARATOR);
            if (l.length >= 2) {
                this.put(l[0].trim(), String.join("", Arrays.copyOfRange(l, 1, l.length)).trim().replace(sep, "\n"));
            }
        }
    }

    public void putAllFrom(PropertyBag other) {
        this.settings.putAllValues(other.settings);
    }

    public void putProperty(PropertyMap rhsProperties) {
        this.settings.putAllFrom(rhsProperties);
    }

    public Object[] toArray() {
        Object[] arr = this.settings.keys();
        return arr;
    }

    public void clear2() {
        this.settings.clear();
    }

    public void forEach2(@NotNull BiConsumer<Object, Object> biConsumer) {
        this.settings.values.forEach(biConsumer);
    }

    static {
        // the string table is stored as two blobs of length-prefixed, XOR-masked chunks
        String[] decoded = new String[13];
        int count = 0;
        int[] masks = {81, 64, 63, 91, 68, 13, 4};
        String blob = "";
        int blobLength = blob.length();
        int chunkLength = '\u0002';
        int key = 42;
        boolean secondBlob = false;
        int pos = -1;
        while (!blob.isEmpty()) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (key ^ masks[j % 7]));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (secondBlob) {
                break;
            }
            blob = "";
            blobLength = blob.length();
            chunkLength = '\u0017';
            key = 60;
            secondBlob = true;
            pos = -1;
        }
        strings = decoded;
        KEY_VALUE_SEPARATOR = strings[12];
        SEPARATOR_ALT = strings[11];
    }
}
