package unnamed;

import cadex.ModelData_Appearance;
import cadex.ModelData_Assembly;
import cadex.ModelData_BRepRepresentation;
import cadex.ModelData_Instance;
import cadex.ModelData_Model;
import cadex.ModelData_Part;
import cadex.ModelData_PolyRepresentation;
import cadex.ModelData_PropertyTable;
import cadex.ModelData_Representation;
import cadex.ModelData_RepresentationMask;
import cadex.ModelData_SceneGraphElement;
import cadex.ModelData_Texture;
import cadex.ModelData_TextureSet;
import cadex.ModelData_Transformation;

import annotations.Nullable;

import java.awt.Color;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import static unnamed.CollectionUtil.isEmpty;
import static unnamed.CollectionUtil.isNotEmpty;
import static unnamed.Log.log;

public abstract class MeshCollector extends ModelData_Model.VoidElementVisitor {

    public final List<String> assemblyNames = new ArrayList<>();

    public List<String> partNames = new ArrayList<>();

 
    private final Deque<ModelNode> nodeStack    = new ArrayDeque<>(500);

    private AppContext3 options;
    protected final CadImporter context;
    protected final DashLine depth = new DashLine(0);
    private int partCounter = 0;

    protected final Stack<ModelData_Transformation> transformStack = new Stack<>();
    protected final Stack<PropertyMap> propertyStack = new Stack<>();
    protected PropertyMap currentProperties;

    protected final Map<ModelData_Appearance, Path> texturePaths = new HashMap<>();
    private String currentName;
    protected String currentPartName = "";

    private final static boolean DEBUG = false;

    protected final Stack<StylePair> entryStack  = new Stack<>();

    Color getAssemblyColor() {
        for(ModelNode node : nodeStack) {
            if(node.kind() == ElementType2.ASSEMBLY) {
                if(node.color() != null)
                    return node.color();
            }
        }
        return Swatches.defaultColor;
    }

    Color getNearestColor() {
        for(ModelNode node : nodeStack) {
            if(node.kind() == ElementType2.ASSEMBLY)
                break;
            if(node.color() != null)
                return node.color();
        }
        return null;
    }

    public void popAssembly() {

        ModelNode node = nodeStack.pop();
        if(node == null)
            throw new IllegalStateException(STRINGS[11]);
        if(node.kind() != ElementType2.ASSEMBLY)
            throw new IllegalStateException(STRINGS[0] + node.kind().name());
    }

    public void popInstance() {

        ModelNode node = nodeStack.pop();
        if(node == null)
            throw new IllegalStateException(STRINGS[2]);
        if(node.kind() != ElementType2.INSTANCE)
            throw new IllegalStateException(STRINGS[9] + node.kind().name());
    }

    public void popPart() {

        ModelNode node = nodeStack.pop();

        if(node == null)
            throw new IllegalStateException(STRINGS[3]);
        if(node.kind() != ElementType2.PART)
            throw new IllegalStateException(STRINGS[8] + node.kind().name());
    }

    public void popRepresentation() {

        ModelNode node = nodeStack.pop();

        if(node == null)
            throw new IllegalStateException(STRINGS[1]);
        if(node.kind() != ElementType2.POLYREP
                        && node.kind() != ElementType2.BREP)
            throw new IllegalStateException(STRINGS[15] + node.kind().name());
    }

    public void pushAssembly(ModelData_Assembly elem) {
        nodeStack.push(new ModelNode(elem));
    }

    public void pushInstance(ModelData_Instance elem) {
        nodeStack.push(new ModelNode(elem));
    }

    public void pushPart(ModelData_Part elem) {
        nodeStack.push(new ModelNode(elem));
    }

    public void pushRepresentation(ModelData_Representation elem) {
        nodeStack.push(new ModelNode(elem));
    }

    protected void fillOutput(Node7 node, int childCount) {

        if(node.getParent() == null)
            node.setColor(getNearestColor(), false, false);

        Date time = new Date();
        node.setCreated(time);
        node.setModified(time, false);
        node.finish();

        PropertyMap attributes = propertyStack.isEmpty() ? null : propertyStack.pop();
        if(attributes != null)
            for(var entry : attributes.entries())
                node.setProperty(entry.getKey(), entry.getValue(), false);

        if(isEmpty(node.getName()))
            node.setName(nameWithIndex(childCount), false);

        StylePair entry = peekEntry();
        if(entry == null) {
            log.error(STRINGS[4]);
            return;
        }
        Document3 source = entry.getKey();
        node.setSource(source.getId());
    }

    private String describeStack() {
        StringBuilder sb = new StringBuilder();
        final String INDENT = "";
        int depth = 0;
        for(Iterator<ModelNode> it = nodeStack.descendingIterator(); it.hasNext();) {
            ModelNode elem = it.next();
            sb.append(INDENT.repeat(depth++));
            elem.appendTo(sb);
            sb.append("\n");
        }
        return sb.toString();
    }

    public final Path getTexturePath(ModelData_Appearance appearance) {
        return texturePaths.get(appearance);
    }

    protected Object getLock() {
        return CollectionUtil.lockFor(options, this);
    }

    protected abstract boolean isEnabled();

    protected abstract void addMaterial(String key, Color color);

    protected abstract void addEntry(StylePair entry);

    protected Document3 createDocument(String name, Color color) {
        Document3 document;
        synchronized (getLock()) {
            Date time = new Date();
            PropertyMap attributes = propertyStack.isEmpty() ? null : propertyStack.pop();
            document = new Document3(options);
            document.setTitle(name, false);
            document.setCreated(time);
            document.setUpdated(time);
            if(attributes != null)
                for(var entry : attributes.entries())
                    document.setProperty(entry.getKey(), entry.getValue(), false);
            document.setBaseColor(color);
            addEntry(new StylePair(document));
        }
        return document;
    }

    protected String getBaseName() {
        return context.getSessionId();
    }

    protected String getExtension() {
        return context.getLabel();
    }

    ///////////////////////////////////////////////////////////////////////////

    protected MeshCollector(CadImporter context,
                            AppContext3 options) {
        this.context = context;
        this.options = options;
    }

    private static final String[] STRINGS;

    // Decodes the message table
    static {
        String[] decoded = new String[16];
        int count = 0;
        String data = "";
        int length = data.length();
        char partLength = '\u0019';
        int offset = -1;
        int key = 7;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            char[] chars = data.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 93;
                        break;
                    case 1:
                        mask = 124;
                        break;
                    case 2:
                        mask = 4;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 5;
                        break;
                    case 5:
                        mask = 108;
                        break;
                    default:
                        mask = 125;
                        break;
                }
                chars[pos] ^= key ^ mask;
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += partLength;
            if (offset < length) {
                partLength = data.charAt(offset);
                continue;
            }
            if (key == 77)
                break;
            data = "";
            length = data.length();
            partLength = '\u0004';
            offset = -1;
            key = 77;
        }
        STRINGS = decoded;
    }

    static final int ASSEMBLY_TYPE_ID
            = ModelData_Assembly.GetTypeId();

    static final int INSTANCE_TYPE_ID
            = ModelData_Instance.GetTypeId();

    static final int PART_TYPE_ID
            = ModelData_Part.GetTypeId();

    protected final ModelData_Transformation currentTransformation() {
        return transformStack.peek();
    }

    protected void enterElement(ModelData_SceneGraphElement elem) {
        // Property
        {
            ModelData_PropertyTable attributes = elem.Properties();
            PropertyMap node = null;
            if(attributes != null) {
                PropertyCollector collector = new PropertyCollector(depth.len);
                attributes.Accept(collector);
                node = collector.getProperties();
                if(STRINGS[5].equals(RuleParser.lookupSymbol(SettingKey.SEARCH_PARTIAL_ATTRIBUTE.name()))) {
                    PropertyMap output = new PropertyMap();
                    if (node != null) {
                        node.forEachEntry((key, value) -> {
                            key = key.trim();
                            int pos = key.lastIndexOf('.');
                            if (pos != -1)
                                key = key.substring(pos + 1);
                            output.put(key, value);
                        });
                        node = output;
                    }
                }
            }
            this.propertyStack.push(node);
        }

        String name = elem.Name().toString();

        if(elem.TypeId() == ASSEMBLY_TYPE_ID)
            return;

        if(elem.TypeId() == INSTANCE_TYPE_ID) {
            currentName = name;
            return;
        }

        elem.TypeId();
    }
    
    public boolean VisitEnter(ModelData_Instance elem) {
        depth.len++;

        pushInstance(elem);
        enterElement(elem);

        // Push current transformation transformed by this instance
        ModelData_Transformation transformation = new ModelData_Transformation();

        if(elem.HasTransformation())
            transformation = elem.Transformation();

        ModelData_Transformation combined = currentTransformation().Multiplied(transformation);
        transformStack.push(combined);

        return true;
    }

    public void VisitLeave(ModelData_Instance elem) {
        transformStack.pop();
        popInstance();
        depth.len--;
    }

    public boolean VisitEnter(ModelData_Assembly elem) {
        enterElement(elem);
        String name = elem.Name().toString();
        assemblyNames.add(currentPartName);

        pushAssembly(elem);
        if(isExportable(name))
            addMaterial(name, getAssemblyColor());
        return true;
    }

    public void VisitLeave(ModelData_Assembly elem) {
        String name = elem.Name().toString();

        if(isExportable(name)) {
            ModelNode node = nodeStack.peek();
            if(node != null) {
                if (node.matchesAssembly(elem)) {
                    popEntry();
                } else {
                    log.error(() -> CollectionUtil.format(STRINGS[10], name, node.label()));
                }
            }
        }

        popAssembly();
    }

    @Nullable
    public final ModelData_Appearance resolveAppearance(ModelData_SceneGraphElement elem) {
        ModelData_Appearance appearance = elem.Appearance();
        if(appearance == null)
            return null;

        ModelData_TextureSet textureSet = appearance.TextureSet();
        if(textureSet == null)
            return appearance;

        int failed = 0;
        for(ModelData_TextureSet.TextureIterator t
                = new ModelData_TextureSet.TextureIterator(textureSet); t.HasNext(); ++failed)
        {
            ModelData_Texture texture = t.Next();
            log.debug(STRINGS[12] + texture.Name());

            try {
                texture.Accept(new TextureCollector(appearance, texturePaths));
            } catch (Exception e) {
                log.error(STRINGS[6]);
                log.error(Log.stackTraceOf(e));
            }
        }

        if(failed > 1)
            log.error(STRINGS[7]);

        return appearance;
    }

    public void Apply(ModelData_Part elem) {
        pushPart(elem);
        context.reportProgress(++partCounter);
        depth.len++;
        enterElement(elem);
        currentPartName = elem.Name().toString();
        partNames.add(currentPartName);
        if(STRINGS[13].equals(currentPartName))
            FeatureFlags.enableTrace();

        ModelData_Transformation worldTransform = currentTransformation();

        ModelData_PolyRepresentation polyMesh = elem.PolyRepresentation(ModelData_RepresentationMask.ModelData_RM_Any);
        ModelData_BRepRepresentation brep = elem.BRepRepresentation();
        if(polyMesh != null) {
            pushRepresentation(polyMesh);
            context.addPolyRepresentation(polyMesh, worldTransform, resolveAppearance(elem));
            popRepresentation();
        } else if(brep != null) {
            pushRepresentation(brep);
            context.addBRepRepresentation(brep, worldTransform, resolveAppearance(elem));
            popRepresentation();
        }
        depth.len--;
        popPart();
    }

    private boolean isExportable(String name) {
        return !isEmpty(name) && !STRINGS[14].equals(name);
    }

    protected void popEntry() {
        entryStack.pop();
    }

    protected StylePair peekEntry() {
        return entryStack.peek();
    }

    protected final String nameWithIndex(int index) {
        String text = "";
        if(index >= 1)
            text = String.valueOf(index);

        if(isNotEmpty(currentName))
            return currentName + text;

        return currentPartName;
    }
}
