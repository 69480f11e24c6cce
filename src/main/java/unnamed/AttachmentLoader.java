/*
 * Reads an attachment file into a node tree, regroups the nodes, and turns the tree into nested
 * Document3 elements that are then exported. execute calls createRoot, which calls prepare and
 * then convert, and then records the loaded and failed counts on the FileLoader. prepare parses
 * the file with a ComponentParser and sets the counts. It then walks the tree breadth-first,
 * moving each node under the node whose id equals the node's class name. convert builds one
 * Document3 per node that has children and one SphereObject per leaf, and then runs a
 * SceneExporter over the result.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;

import org.apache.commons.io.FilenameUtils;

import geom.Matrix42;

@SuppressWarnings({"OverlyComplexClass", "unused"})
public class AttachmentLoader extends BaseExporter {

    // Holds nine message strings filled in by the static block. Indexes 0 to 8 are used as log
    // format strings and prefixes, and checkEntry compares index 5 against a class name.
    private static final String[] messages4;

    // Decodes the message table when the class is loaded.
    static {
        String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u001a';
        int position = -1;
        if (packed.isEmpty()) { // the table is empty: the strings stay unset
            messages4 = decoded;
        } else
        outer:
        while (true) {
            int key = 41;
            position++;
            // Each chunk is chunkLength characters long and follows a one-character length prefix,
            // which is why position is moved past the prefix before the substring is taken.
            String chunk = packed.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int currentKey = key;
                int checkEnd;
                if (charCount <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        if (charCount <= index) {
                            String value = new String(chars).intern();
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    // After a chunk is stored, the character just past it gives
                                    // the next chunk's length. Decoding stops when position
                                    // reaches packedLength.
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        break;
                                    }
                                    messages4 = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '#';
                                    position = -1;
                                    break;
                            }
                            key = 34;
                            position++;
                            chunk = packed.substring(position, position + chunkLength);
                            mode = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int charKey = currentKey;
                    char[] target = chars;
                    int targetIndex = index;
                    while (true) {
                        char original = target[targetIndex];
                        int salt;
                        switch (index % 7) {
                            case 0:
                                salt = 48;
                                break;
                            case 1:
                                salt = 124;
                                break;
                            case 2:
                                salt = 65;
                                break;
                            case 3:
                                salt = 120;
                                break;
                            case 4:
                                salt = 20;
                                break;
                            case 5:
                                salt = 22;
                                break;
                            default:
                                salt = 118;
                                break;
                        }
                        // XORs each character with the key combined with a salt chosen by index
                        // modulo 7, so the salt pattern repeats every seven characters. Applying
                        // the same step twice gives back the input.
                        target[targetIndex] = (char) (original ^ (charKey ^ salt));
                        index++;
                        if (currentKey != 0) {
                            checkEnd = 1;
                            break;
                        }
                        charKey = currentKey;
                        target = chars;
                        targetIndex = currentKey;
                    }
                }
            }
        }
    }

    public AttachmentLoader(FileLoader fileLoader) {
        super(fileLoader);
    }

    // Counts are read only after createRoot returns. If parsing failed, they keep whatever values
    // the loader already held.
    public static Document3 execute(FileLoader fileLoader) {
        AttachmentLoader loader = new AttachmentLoader(fileLoader);
        Document3 document3 = loader.createRoot();
        int valid = loader.getLoadedCount();
        int invalid = loader.getFailedCount();
        fileLoader.recordCounts(valid, invalid);
        return document3;
    }

    @Override
    public Document3 createRoot() {
        // Returns null if parsing throws or yields no root node. Stats are logged and the tree is
        // converted only when both steps succeed.
        ComponentParser parser = prepare();
        if (parser == null) {
            return null;
        }
        ShapeNode shapeNode = parser.getRootNode();
        if (shapeNode == null) {
            return null;
        }
        logStats();
        return convert(shapeNode);
    }

    // Must run before convert, because it parses the file, sets loadedCount and failedCount, and
    // reparents nodes in the tree that convert reads.
    public ComponentParser prepare() {
        bindProgress(getOwner());
        Campaign campaign = AppContext4.lookup(Session.getContext(), Campaign.class);
        // Stores the campaign found in the session context as the session's last campaign before
        // parsing starts.
        Session.getInstance().setLastCampaign(campaign);
        ComponentParser attachmentLoader = new ComponentParser(getLog());
        attachmentLoader.setRootNode(getOwner().getImportRoot());
        attachmentLoader.setProgressHandler(progressHandler);
        try {
            attachmentLoader.parse(getFile());
        } catch (Exception e) {
            // A parse exception is logged together with the file and its stack text, and null
            // signals the failure to createRoot.
            Log.LOGGER.error(messages4[3] + getFile());
            Log.LOGGER.error(Log.formatException(e));
            return null;
        }
        // The parser is named after the file without its directory or extension, so "scene.att"
        // becomes "scene".
        String name = FilenameUtils.getBaseName(getFile().getName());
        attachmentLoader.setName(name);
        // The loaded count comes from the parser's step count and the failed count from its
        // section count.
        loadedCount = attachmentLoader.getStepCount();
        failedCount = attachmentLoader.getSectionCount();
        // Regrouping happens here, after parsing, so convert sees the tree with its nodes already
        // moved.
        visitRoot((Node3) attachmentLoader.getRootNode());
        return attachmentLoader;
    }

    private boolean visitRoot(Node3 root) {
        visitAll(root);
        return true;
    }

    // Visits the tree breadth-first starting from root. A node's current children are queued only
    // after checkEntry has handled that node, so any moves it made affect the rest of the walk.
    private boolean visitAll(Node3 root) {
        Deque<Node3> imageDeque = new ArrayDeque<>();
        imageDeque.add(root);
        do {
            Node3 next = imageDeque.pollFirst();
            // The InsertResult is ignored here; checkEntry reports each outcome through the log.
            checkEntry(next, root);
            imageDeque.addAll(next.getChildren());
        } while (!imageDeque.isEmpty());
        return true;
    }

    // Follows path one name at a time, passing false to findChild at each step. Returns null as
    // soon as a name is missing. An empty path returns start unchanged. For example, ["a","b"]
    // resolves to the "b" child of start's "a" child.
    public static Node3 resolvePath(Collection<String> path, Node3 start) {
        if (start == null) {
            return null;
        }
        Node3 current = start;
        for (String str : path) {
            Node3 found = current.findChild(str, false);
            if (found == null) {
                return null;
            }
            current = found;
        }
        return current;
    }

    // Decides where a node belongs by using its class name as the id of its wanted parent. A null
    // node gives FAIL. An empty class name gives FAIL if the node has a parent and SKIP if it has
    // none. A node already under the wanted parent gives SKIP. A wanted id that is not found gives
    // FAIL. Otherwise the node is moved and the result is SUCCESS.
    private InsertResult checkEntry(@Nullable Node3 node, @NotNull Node3 root) {
        if (node == null) {
            getLog().error(messages4[0]);
            return InsertResult.FAIL;
        }
        String parentId = node.getClassName();
        if (CollectionUtil.isEmpty(parentId)) {
            if (node.hasParent()) {
                getLog().warn(
                        String.format(messages4[6],
                                      node.getName()));
                return InsertResult.FAIL;
            }
            getLog().info(
                    String.format(messages4[4],
                                  node.getName()));
            return InsertResult.SKIP;
        }
        // A node with no parent is compared using an empty id, so it matches only an empty class
        // name, and that case has already returned above.
        String usedId = node.getParent() == null ? "" : node.getParent().getId();
        if (usedId.equals(parentId)) {
            getLog().info(
                    String.format(messages4[8],
                                  node.getName(),
                            node.getClassName()));
            return InsertResult.SKIP;
        }
        // The wanted parent is searched for from root with the flag set to true, not only among
        // the node's siblings.
        Node3 parent = root.findChildById(parentId, true);
        if (parent == null) {
            // A missing parent whose id equals message 5 fails without a warning; any other
            // missing id is logged.
            if (!messages4[5].equals(parentId)) {
                getLog().warn(String.format(messages4[7],
                                         node.getName(),
                                         parentId));
            }
            return InsertResult.FAIL;
        }
        Log.LOGGER.warn(String.format(messages4[2],
                         node.getName(),
                         usedId,
                         parent.getName()));
        // The move is logged first, with the node name, the old parent id and the new parent name.
        node.reparentTo(parent);
        return InsertResult.SUCCESS;
    }



    // Returns null for a null root. Otherwise it builds the document tree, exports it with the ATT
    // acceptor, and returns the root element once export has been called.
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
        SceneExporter exporter = new SceneExporter(rootElement,
                                                   getFile(),
                                                   FileAcceptor.ATT,
                                                   getOwner().isLinkMode(),
                                                   getOwner().getLinkTarget(),
                                                   true,
                                                   getOwner().getExportScope(),
                                                   getOwner().getExportSettings(),
                                                   getOwner().getRootBuilder(),
                                                   null,
                                                   getOwner().getExportFilter(),
                                                   getOwner().getExportListener(),
                                                   null,
                                                   true,
                                                   null,
                                                   null,
                                                   null);
        exporter.export();
        return rootElement;
    }

    protected Document3 buildDocument(ShapeNode root) {
        Document3 rootElement = new Document3(
                getOwner().getParseRequest());
        visitChildren(root, rootElement, getOwner().getRootBuilder());
        return rootElement;
    }

    // createNode runs before the children are handled, because attachChild reads the parent's
    // content box and composed style, and createNode sets both.
    private ElementBuilder visitChildren(ShapeNode parentNode, Document3 parentElement, ElementBuilder builder) {
        ElementBuilder newBuilder = createNode(parentNode, parentElement, builder);
        for (Object childObj :
                parentNode.getChildren()) {
            attachChild(parentNode, (ShapeNode) childObj);
        }
        return newBuilder;
    }

    // A leaf child becomes a SphereObject with radius 0.2 under the parent's content box. A child
    // that has children of its own becomes a new Document3 and is handled recursively with that
    // content box as its parent builder.
    protected void attachChild(ShapeNode parentNode, ShapeNode childNode) {
        Campaign campaign = getOwner().getCampaign();
        AppContext3 parseRequest = getOwner().getParseRequest();
        ElementBuilder contentBox = parentNode.getContentBox();
        if (!childNode.hasChildren()) {
            childNode.setContentBox(contentBox);
            SphereObject object = new SphereObject(parseRequest, campaign);
            object.setName(childNode.getName(), false);
            // A leaf takes its own style as it is; composing with the parent's style happens only
            // in createNode, which runs only for nodes with children.
            object.setTransform(childNode.getStyle());
            object.setRadius(0.200D, false);
            object.setTimestamp(DateUtils.currentDate(), false);
            // Objects are placed through the campaign's placer only in link mode and only when
            // both the campaign and its placer exist. In every other case the object is added to
            // the content box's document.
            if (getOwner().isLinkMode() && campaign != null && campaign.getPlacer() != null) {
                Format2 format = getOwner().getFormat();
                // These settings are written onto the owner's Format2 object itself before it is
                // handed to the placer.
                format.setReplaceExisting(false);
                format.setAttach(true);
                format.setLocked(false);
                campaign.getPlacer().place(object, contentBox, format, getOwner().getLinkTarget(), -1, null);
            } else {
                contentBox.getDocument().addObject(object);
            }
        } else {
            Document3 rootElement = new Document3(parseRequest);

            // The new document is added to the parent's document with false before recursing, so
            // the child's contents fill a document that is already attached.
            contentBox.getDocument().addDocument(rootElement, false);
            visitChildren(childNode, rootElement, contentBox);
        }
    }




    // Always returns true, so createNode always composes each node's style with its parent's
    // style.
    @Override
    public boolean isAsync() {
        return true;
    }

    // Names the document after the node, composes the node's style with its parent's, stamps the
    // dates and a style comment, and creates the builder that becomes the node's content box.
    protected ElementBuilder createNode(ShapeNode xmlNode, Document3 document, ElementBuilder parentBuilder) {
        document.setName(xmlNode.getName(), false);
        // The parent builder is set first and then replaced by the new builder at the end of this
        // method, so attachChild sees the new one.
        xmlNode.setContentBox(parentBuilder);
        Date dataDate = null;
        ChangeSource changeSource = null;
        String tooltip = null;

        boolean isDocument = true;

        Date creationDate = DateUtils.currentDate();
        if (isDocument) {
            dataDate = creationDate;
        }

        Matrix42 style = xmlNode.getStyle();
        if (isAsync()) {
            ShapeNode parent = (ShapeNode) xmlNode.getParent();
            Matrix42 parentStyle = parent == null ? null : parent.getStyle();
            // The parent's style comes first in the array. For a root node the array is [null,
            // style]. The product is written back onto the node, so each child later builds on the
            // already-composed style of its ancestors.
            style = Transforms.multiply(new Matrix42[]{parentStyle, style});
            xmlNode.setStyle(style);
        }
        String comment = null;
        if (style != null) {
            // The comment stays null when there is no style; otherwise it is message 1 followed by
            // the style's description.
            comment = messages4[1] + Transforms.describe(style);
        }
        document.setCreationDate(creationDate == null ? DateUtils.currentDate() : creationDate);
        document.setDataDate(dataDate == null ? DateUtils.currentDate() : dataDate);
        if (tooltip != null) {
            document.setTooltip(tooltip, false);
        }
        if (changeSource != null) {
            document.setChangeSource(changeSource, false);
        }
        document.getProperties().setComment(comment);
        ElementBuilder builder = ElementBuilder.create(
                parentBuilder,
                getOwner().isLinkMode(),
                getOwner().getLinkTarget(),
                getOwner().getCampaign(), document);
        xmlNode.setContentBox(builder);
        return builder;
    }
}
