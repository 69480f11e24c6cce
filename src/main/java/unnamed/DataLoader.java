/*
 * Reads a data file with a TokenFileParser and turns the resulting node tree into nested Document3
 * elements, which are then exported with the DATAL acceptor. execute calls createRoot and then
 * records the loaded and failed counts on the FileLoader. Unlike the attachment path, nodes are
 * not regrouped. Parent and child documents are joined directly through the Document3 and
 * ElementBuilder values passed down each recursive call.
 */
package unnamed;

import java.util.Date;

import geom.Matrix42;

public class DataLoader extends BaseExporter {

    /**
     * Holds two strings filled in by the static block. Index 0 prefixes the style comment and
     * index 1 prefixes the parse-failure log line.
     */
    private static final String[] messages5;

    // Decodes the message table when the class is loaded.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\b';
        int position = -1;
        if (packed.isEmpty()) { // the table is empty: the strings stay unset
            messages5 = decoded;
        } else
        outer:
        while (true) {
            position++;
            // Each chunk of chunkLength characters follows a one-character length prefix, so
            // position is stepped past the prefix first.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int charCount = chars.length;
            int index = 0;
            int key = 89;
            int checkEnd;
            if (charCount <= 1) {
                checkEnd = 0;
            } else {
                checkEnd = 1;
            }
            while (true) {
                if (checkEnd == 0) {
                    int charKey = key;
                    char[] target = chars;
                    int targetIndex = index;
                    while (true) {
                        char original = target[targetIndex];
                        int salt;
                        switch (index % 7) {
                            case 0:
                                salt = 117;
                                break;
                            case 1:
                                salt = 118;
                                break;
                            case 2:
                                salt = 96;
                                break;
                            case 3:
                                salt = 36;
                                break;
                            case 4:
                                salt = 54;
                                break;
                            case 5:
                                salt = 72;
                                break;
                            default:
                                salt = 91;
                                break;
                        }
                        // XORs each character with the key combined with a salt chosen by index
                        // modulo 7, so the salt pattern repeats every seven characters.
                        target[targetIndex] = (char) (original ^ (charKey ^ salt));
                        index++;
                        if (key != 0) {
                            break;
                        }
                        charKey = key;
                        target = chars;
                        targetIndex = key;
                    }
                    checkEnd = 1;
                    continue;
                }
                if (charCount <= index) {
                    String value = new String(chars).intern();
                    decoded[count++] = value;
                    // The character after a decoded chunk gives the next chunk's length, and the
                    // table is complete once position reaches packedLength.
                    if ((position += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(position);
                        break;
                    }
                    messages5 = decoded;
                    break outer;
                }
                checkEnd = 0;
            }
        }
    }


    public DataLoader(FileLoader fileLoader) {
        super(fileLoader);
    }

    /**
     * Counts are read after createRoot returns. If parsing throws, they keep the loader's earlier
     * values.
     */
    public static Document3 execute(FileLoader fileLoader) {
        DataLoader loader = new DataLoader(fileLoader);
        Document3 document3 = loader.createRoot();
        int valid = loader.getLoadedCount();
        int invalid = loader.getFailedCount();
        fileLoader.recordCounts(valid, invalid);
        return document3;
    }

    /**
     * Returns null when parsing throws. A null root node is passed on to convert, which also
     * returns null for it.
     */
    @Override
    public Document3 createRoot() {
        bindProgress(getOwner());
        Campaign campaign = AppContext4.lookup(Session.getContext(), Campaign.class);
        Session.getInstance().setLastCampaign(campaign);
        TokenFileParser parser = new TokenFileParser(getLog());
        parser.setImportRoot(getOwner().getImportRoot());
        parser.setProgressHandler(progressHandler);
        try {
            parser.parse(getFile());
        } catch (Exception e) {
            Log.LOGGER.error(messages5[1] + getFile());
            Log.LOGGER.error(Log.formatException(e));
            return null;
        }
        // The loaded and failed counts are taken from the parser directly.
        loadedCount = parser.getLoadedCount();
        failedCount = parser.getFailedCount();
        logStats();
        return convert(parser.getRootNode());
    }

    /**
     * Returns null for a null root. Otherwise it builds the document tree, exports it with the
     * DATAL acceptor, and returns the root element.
     */
    protected Document3 convert(ShapeNode root) {
        if (root == null) {
            return null;
        }
        // When the loader is stopped, the root is applied with true before the document tree is
        // built.
        if (stopped) {
            root.apply(true);
        }
        Document3 rootElement = buildDocument(root);
        FileLoader owner = getOwner();
        SceneExporter exporter = new SceneExporter(rootElement,
                                                   getFile(),
                                                   FileAcceptor.DATAL,
                                                   owner.isLinkMode(),
                                                   owner.getLinkTarget(),
                                                   true,
                                                   owner.getExportScope(),
                                                   owner.getExportSettings(),
                                                   owner.getRootBuilder(),
                                                   null,
                                                   owner.getExportFilter(),
                                                   owner.getExportListener(),
                                                   null,
                                                   true,
                                                   null,
                                                   null,
                                                   null);
        exporter.export();
        return rootElement;
    }

    protected Document3 buildDocument(ShapeNode root) {
        Document3 rootElement = new Document3(getOwner().getParseRequest());
        visitChildren(root, rootElement, getOwner().getRootBuilder());
        return rootElement;
    }

    /**
     * Builds this node's document and builder first, then passes that document and builder to each
     * child, so the children attach to them.
     */
    private ElementBuilder visitChildren(ShapeNode parentNode, Document3 parentElement, ElementBuilder parentBuilder) {
        ElementBuilder newBuilder = createNode(parentNode, parentElement, parentBuilder);
        for (Object child :
                parentNode.getChildren()) {
            attachChild(parentNode,
                        parentElement,
                        newBuilder,
                        (ShapeNode) child);
        }
        return newBuilder;
    }

    /**
     * A leaf becomes a SphereObject with radius 0.2, and its layout and content box are set to the
     * parent's document and builder. A child that has children of its own becomes a new Document3
     * appended to element and is handled recursively.
     */
    protected void attachChild(ShapeNode parentNode, Document3 element, ElementBuilder parentBuilder, ShapeNode childNode) {
        Campaign campaign = getOwner().getCampaign();
        AppContext3 parseRequest = getOwner().getParseRequest();
        if (!childNode.hasChildren()) {
            childNode.setLayout(element);
            ElementBuilder contentBox = parentBuilder;
            childNode.setContentBox(contentBox);
            SphereObject object = new SphereObject(parseRequest, campaign);
            object.setName(childNode.getName(), false);
            object.setTransform(childNode.getStyle());
            object.setRadius(0.200D, false);
            object.setTimestamp(DateUtils.currentDate(), false);
            // Placement goes through the campaign's placer only in link mode and only when the
            // campaign and its placer exist. Otherwise the object is added to element.
            if (getOwner().isLinkMode() && campaign != null && campaign.getPlacer() != null) {
                // These settings are written onto the owner's Format2 object itself before it is
                // handed to the placer.
                Format2 format = getOwner().getFormat();
                format.setReplaceExisting(false);
                format.setAttach(true);
                format.setLocked(false);
                campaign.getPlacer().place(object, contentBox, format, getOwner().getLinkTarget(), -1, null);
            } else {
                element.addObject(object);
            }
        } else {
            Document3 rootElement = new Document3(parseRequest);

            // The child document is appended before recursing. The recursion gets parentBuilder,
            // which is the builder made for this node's parent document.
            element.appendDocument(rootElement);
            visitChildren(childNode, rootElement, parentBuilder);
        }
    }




    /**
     * Always returns true, so createNode always composes each node's style with its parent's
     * style.
     */
    @Override
    public boolean isAsync() {
        return true;
    }

    /**
     * Names the document after the node and records it as the node's layout. It then composes the
     * style with the parent's style, stamps the dates and a style comment, and creates the builder
     * that becomes the node's content box.
     */
    protected ElementBuilder createNode(ShapeNode xmlNode, Document3 rootElement, ElementBuilder parentBuilder) {
        rootElement.setName(xmlNode.getName(), false);
        boolean isDocument = true;
        xmlNode.setLayout(rootElement);
        Date dataDate = null;
        ChangeSource changeSource = null;
        String tooltip = null;

        Date creationDate = DateUtils.currentDate();
        if (isDocument) {
            dataDate = creationDate;
        }

        Matrix42 style = xmlNode.getStyle();
        if (isAsync()) {
            ShapeNode parent = (ShapeNode) xmlNode.getParent();
            Matrix42 parentStyle = parent == null ? null : parent.getStyle();
            // The parent's style comes first in the array, and a root node uses [null, style]. The
            // product is stored back on the node, so each node's children build on its composed
            // style.
            style = Transforms.multiply(new Matrix42[]{parentStyle, style});
            xmlNode.setStyle(style);
        }
        String comment = null;
        if (style != null) {
            // The comment stays null without a style; otherwise it is message 0 followed by the
            // style's description.
            comment = messages5[0] + Transforms.describe(style);
        }
        rootElement.setCreationDate(creationDate == null ? DateUtils.currentDate() : creationDate);
        rootElement.setDataDate(dataDate == null ? DateUtils.currentDate() : dataDate);
        if (tooltip != null) {
            rootElement.setTooltip(tooltip, false);
        }
        if (changeSource != null) {
            rootElement.setChangeSource(changeSource, false);
        }
        rootElement.getProperties().setComment(comment);
        ElementBuilder builder = ElementBuilder.create(
                parentBuilder,
                getOwner().isLinkMode(),
                getOwner().getLinkTarget(),
                getOwner().getCampaign(),
                rootElement);
        xmlNode.setContentBox(builder);
        return builder;
    }
}
