package unnamed;

import annotations.NotNull;

import java.awt.Color;
import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

public abstract class BaseExporter {

    protected int loadedCount = 0;
    protected int failedCount = 0;
    protected static boolean reuseNodes;
    public boolean debugEnabled = false;
    public boolean stopped = false;
    protected Swatches listener = null;
    protected BiConsumer<Long, Long> progressHandler = AbstractSceneLoader.emptyProgressListener;
    @NotNull
    protected FileLoader owner;
    private static final String[] TEXT;

    public BaseExporter(FileLoader owner) {
        this.owner = owner;
    }

    public void setListener(Swatches listener) {
        this.listener = listener;
    }

    public File getFile() {
        return getOwner().getFile();
    }

    public Campaign getModel() {
        return getOwner().getModel();
    }

    public abstract Document3 createRoot();

    public void logMessage(String key, String text) {
        getLog().addMessage(key, text);
    }

    public AppContext3 getSettings() {
        return getOwner().getSettings();
    }

    public int getLoadedCount() {
        return loadedCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public GroupedLog getConfig() {
        return getOwner().getConfig();
    }

    public ParserSettings2 getLog() {
        return getOwner().getLog();
    }

    public boolean isAsync() {
        return false;
    }

    protected void bindProgress(FileLoader context) {
        ProgressWorker worker = context.getProgressWorker();
        if (worker != null) {
            setProgressHandler((loaded, total) -> worker.updateProgress(100.0F * loaded / total));
        }
    }

    void setProgressHandler(BiConsumer<Long, Long> handler) {
        if (handler != null) {
            this.progressHandler = handler;
        } else {
            this.progressHandler = AbstractSceneLoader.emptyProgressListener;
        }
    }

    @NotNull
    public FileLoader getOwner() {
        return owner;
    }

    public FileLoader getContext() {
        return getOwner();
    }

    public ParserSettings2 getParserSettings() {
        return getLog();
    }

    protected void logStats() {
        logMessage(GroupedLog.primaryTag, new Message2(TEXT[5]).toString() + loadedCount);
        logMessage(GroupedLog.primaryTag, new Message2(TEXT[14]).toString() + (loadedCount - failedCount));
        logMessage(GroupedLog.primaryTag, new Message2(TEXT[1]).toString() + failedCount);
    }

    protected static Document3 attachNode(Node3 id, Document3 parent, GroupedLog log, Settings3 settings) {
        if (id == null) {
            return null;
        }

        Settings3 attributes = id.getAttributes();
        int order = (Integer) attributes.get(TEXT[11]);

        Document3 node = new Document3(null);
        node.setName(id.getName(), false);
        node.setId(order);

        Color color = (Color) id.getAttributes().get(TEXT[3]);
        if (color != null) {
            node.setColor(color);
        }

        if (parent != null) {
			parent.addChild(node);
        }

		settings.put(id.getAttributes().get(TEXT[16]), node);

        if (id.getChildren() != null) {
            for (Node3 inner : id.getChildren()) {
                attachNode(inner, node, log, settings);
            }
        }

        return node;
    }

    protected static ElementBuilder buildElement(Node3 id, ProjectSettings projectSettings, ElementBuilder parent, Color colour, GroupedLog log, Settings3 settings, int[] idCounter, int idInterval) {
        if (id == null) {
            return null;
        }

        Document3 node = new Document3(null);
        node.setName(id.getName(), false);
        int idValue = idCounter[0] + idInterval;
        node.setId(idValue);
        idCounter[0] = idValue;

        if (colour != null) {
            node.setColor(colour);
        } else {
            // using default colour
            node.setColor(Swatches.defaultColor);
        }

        int state = 0;
        Date now = new Date();
        node.setState(state);
        node.setCreated(now);
        node.setModified(now, false);

        if (parent != null) {
            parent.getDocument().addChild(node);
        }

        ElementBuilder b = new ElementBuilder(projectSettings);
		b.setDocument(node);

        if (parent != null) {
            parent.addChild(b);
        }

        settings.putWithNote(id, node, b);

        if (id.getChildren() != null) {
            for (Node3 inner : id.getChildren()) {
                buildElement(inner, projectSettings, b, colour, log, settings, idCounter, idInterval);
            }
        }
        return b;
    }

    public static ProjectSettings buildModel(Node3 id, Color colour, GroupedLog log, Settings3 settings, int[] idCounter, int idInterval) {
        ProjectSettings model = new ProjectSettings(false, null);
        if (id == null) {
            return null;
        }
        buildElement(id, model, model.getElement(), colour, log, settings, idCounter, idInterval);
        return model;
    }

    public static void saveToFile(Document3 model, String name) throws IOException {
        AppLog.logger.info(TEXT[13]);
		EntryReader.write(model, new File(name));
    }

    public static void waitForKey() {
        Console console = System.console();
        if (console != null) {
            console.format(TEXT[6]);
            console.readLine();
        }
    }

    public Document3 createOutput(AppContext3 settings, Node3 root, ElementBuilder skin, Color colour,
                                  boolean buildTree, boolean later, @NotNull ParserSettings2 log, final int[] idCounter, boolean doLayout, Format2 f) {

        AppLog.logger.debug(TEXT[18]);

        Settings3 settings2 = new Settings3();
        Options2 options = AppContext4.getOptions(skin);
        Document3 dom = SceneLoader.buildTree(null, root, settings, skin, colour, buildTree, later, log, settings2);

        if (buildTree) {
			AppLog.logger.debug(TEXT[21]);
		} else {
			AppLog.logger.debug(TEXT[17]);
		}

        Settings3 rulesUsed = new Settings3();
        final AtomicInteger totalRules = new AtomicInteger(0);

        root.forEachNode(id -> {
            List<Node7> rules1 = id.getRules();
            if (rules1 == null) {
                return;
            }

            Document3 node;
            ElementBuilder skin2;
			if (!reuseNodes) {
                // have to search
                node = (Document3) settings2.get(id);
				skin2 = (ElementBuilder) settings2.getNote(id);
            } else {
                node = dom;
				skin2 = node.getElementBuilder();
            }

            for (Node7 rule : rules1) {
                int count = totalRules.incrementAndGet();

                // reconstruct details if possible
                if (buildTree && options != null && options.getPlacer() != null) {
                    options.getPlacer().place(rule, skin2, f, later, -1, null);
				} else {
					node.addRule(rule);
				}

                // note stats
                rulesUsed.put(rule.getTypeId(), rulesUsed.getInt(rule.getTypeId(), 0) + 1);

                if (count % 5000 == 0) {
                    // report progress of large documents
                    AppLog.logger.debug(count + TEXT[7]);
                }
            }
        });


        if (idCounter != null) {
            // stats
            logMessage(GroupedLog.primaryTag, new Message2(TEXT[12]) + TEXT[20] + idCounter[0]);

            for (int i = 1; i < idCounter.length; i++) {
                if (idCounter[i] > 0) {
                    logMessage(GroupedLog.primaryTag, new Message2(TEXT[10]) + TEXT[8] + i + TEXT[2] + idCounter[i]);
                }
            }
        }

        logMessage(GroupedLog.primaryTag, new Message2(TEXT[15]) + TEXT[0] + totalRules.get());

        for (Map.Entry<Object, Object> e : rulesUsed.entries()) {
			logMessage(GroupedLog.primaryTag, new Message2(TEXT[4]) + TEXT[19] + Node7.getTypeName((Integer) e.getKey()) + TEXT[9] + e.getValue());
        }

        return dom;
    }

	static {
        // decodes the string table from its packed form
        String[] decoded = new String[22];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0003';
        int pos = -1;
        int key = 119;
        boolean lastPart = false;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            char[] chars = packed.substring(++pos, pos + partLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 40;
                        break;
                    case 1:
                        mask = 57;
                        break;
                    case 2:
                        mask = 99;
                        break;
                    case 3:
                        mask = 15;
                        break;
                    case 4:
                        mask = 95;
                        break;
                    case 5:
                        mask = 117;
                        break;
                    default:
                        mask = 40;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '\u0003';
            pos = -1;
            key = 63;
            lastPart = true;
        }
        TEXT = decoded;
		reuseNodes = false;
	}
}
