/*
 * Loads one file through a parser session built from the source context and campaign, then walks
 * the session's node tree and turns every rule on every node into a named TreeNode5 record. Before
 * loading, the session is given a transform built from the campaign's transform. A load failure is
 * logged and produces null instead of a list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import geom.Matrix4;

public class ItemLoader {
    private AppContext3 source;
    private int warningCount = 0;
    private int errorCount = 0;
    private static final String logPrefix;

    // decodes the packed log prefix
    static {
        char[] chars = "".toCharArray();
        int[] mask = {71, 116, 18, 2, 41, 122, 67};
        int index = 0;
        while (index < chars.length) { // the table is empty: the prefix stays empty
            chars[index] = (char) (chars[index] ^ (17 ^ mask[index % 7]));
            index++;
        }
        logPrefix = new String(chars).intern();
    }

    public ItemLoader(AppContext3 source) {
        this.source = source;
    }

    public int getWarningCount() {
        return warningCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public List<TreeNode5> loadItems(String file, Campaign campaign) {
        TimedLogger logger = new TimedLogger();
        ParserSettings session = new ParserSettings(source, campaign, false, true, true, logger);
        Matrix4 opts = campaign.getTransform(true);
        session.setTransform(new Matrix4(opts));

        try {
            session.load(file);
        } catch (Exception ex) {
            Log.logger.error(logPrefix + file);
            Log.logger.error(ex.getMessage());
            return null;
        }

        List<TreeNode5> itemRecords = new ArrayList<>();

        session.getRoot().forEachNode(tree_node -> {
            List<Node7> rules = tree_node.getRules();
            // This return only skips the current node; the traversal continues with the next one.
            if (rules == null)
                return;

            for (Node7 rule : rules) {
                // Each rule is resolved before it is wrapped. The result is one record per rule,
                // named after it, in traversal order.
                rule.resolve();
                TreeNode5 item = new TreeNode5(null, rule);
                item.setName(rule.getName());
                itemRecords.add(item);
            }
        });
        return itemRecords;
    }
}
