package unnamed;

import annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

public class FileTreeLoader {

    private PropertyBag registry = new PropertyBag();

    public PropertyBag getRegistry() {
        return registry;
    }

    private final EventListenerList listeners = new EventListenerList();
    private String rootPath;
    private TreeNode4 rootNode;
    private AppContext3 owner;
    private static final String[] STRINGS;

    // Строки класса хранятся в закодированном виде и раскодируются при загрузке
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0007';
        int offset = -1;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 28;
                        break;
                    case 1:
                        key = 1;
                        break;
                    case 2:
                        key = 23;
                        break;
                    case 3:
                        key = 126;
                        break;
                    case 4:
                        key = 84;
                        break;
                    case 5:
                        key = 75;
                        break;
                    default:
                        key = 87;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (31 ^ key));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        STRINGS = decoded;
    }

    public String getRootPath() {
        return rootPath;
    }

    public TreeNode4 getRootNode() {
        return rootNode;
    }

    public AppContext3 getOwner() {
        return owner;
    }

    public void addListener(TreeListener newListener) {
        TreeListener[] prev = listeners.getListeners(TreeListener.class);
        for (TreeListener prevListener : prev) {
            if (prevListener == newListener) return;
        }
        listeners.add(TreeListener.class, newListener);
    }
    public void removeListener(TreeListener removeListener) {
        listeners.remove(TreeListener.class, removeListener);
    }
    public TreeListener[] getListeners() {
        return listeners.getListeners(TreeListener.class);
    }


    public FileTreeLoader(AppContext3 owner) {
        this.owner = owner;
        rootNode = new TreeNode4(this);
    }

    public SceneNode getTree() {
        return rootNode.exportTree(true);
    }

    public boolean load(@Nullable Path root) {
        if(null == root) return false;
        try {
            File rootDir = root.toFile();
            rootNode.clearChildren();
            rootPath = rootDir.getAbsolutePath();

            List<String> names = new ArrayList<>();
            List<String> paths = new ArrayList<>();
            List<String> dirs = new ArrayList<>();
            LoggingGlobFileCollector coll = new LoggingGlobFileCollector(STRINGS[0]);
            if(!rootDir.exists()) {
                Log.LOGGER.info(STRINGS[2] + rootDir + STRINGS[1]);
            }
            else {
                Files.walkFileTree(root, coll);
            }
            for(String pathName: coll.pathNames) {
                String str = pathName.replace("", "");
                File nf = new File(str);
                String relName = nf.getAbsolutePath().substring(rootPath.length());
                if(relName.startsWith(File.separator)) relName = relName.substring(1);
                names.add(str);
                paths.add(relName);
                String dir = relName.substring(0, relName.lastIndexOf(nf.getName()));
                if(dir.endsWith(File.separator))
                    dir = dir.substring(0, dir.length() - 1);
                if(!dirs.contains(dir)) {
                    dirs.add(dir);
                }
            }
            List<TreeNode4> pathNodes = new ArrayList<>();
            // Строим список папок
            Map nodeLookup = new HashMap<String, TreeNode4>();
            for(String dir : dirs) {
                TreeNode4 newDir = new TreeNode4(this);
                String relName = dir.replace("", "");
                String nodeNameWithSlash = relName;
                String nodeName = nodeNameWithSlash;
                String nodeNamePath = null;
                if(nodeNameWithSlash.contains("")) {
                    int il = nodeNameWithSlash.lastIndexOf("");
                    nodeName = nodeNameWithSlash.substring(il + 1);
                    nodeNamePath = nodeNameWithSlash.substring(0, il);
                }
                newDir.setName(relName);
                newDir.setCategory(nodeNamePath);
                newDir.configure(nodeName, null, false);
                pathNodes.add(newDir);
                nodeLookup.put(newDir.getName2(), newDir);
                // Если имя пути указано, значит это не корневая нода
                if(null != nodeNamePath) {
                    // Проходим каждый уровень родительского пути и добавляем недостающие ноды
                    String[] split = nodeNamePath.split("");
                    List<String> paramVals = new ArrayList<>();
                    List<String> paramNames = new ArrayList<>();
                    List<String> paramPathNames = new ArrayList<>();
                    for(int i = 0; i < split.length; i++) {
                        String parentPath = null;
                        String pathTo = null;
                        for(int i1 = 0; i1 <= i; i1++) {
                            if(null == pathTo) pathTo = split[i1];
                            else pathTo += "" + split[i1];
                            if(i1 < i) {
                                if (parentPath == null) parentPath = split[i1];
                                else parentPath += "" + split[i1];
                            }
                        }
                        paramVals.add(pathTo);
                        paramPathNames.add(parentPath);
                        paramNames.add(split[i]);
                    }
                    for (int j = 0; j < paramVals.size(); j++) {
                        String pathTo = paramVals.get(j);
                        String parentPath = paramPathNames.get(j);
                        String catName = paramNames.get(j);
                        if (null == nodeLookup.get(pathTo)) {
                            TreeNode4 levelDir = new TreeNode4(this);
                            levelDir.setName(pathTo);
                            levelDir.setCategory(parentPath);
                            levelDir.configure(catName, null, false);
                            pathNodes.add(levelDir);
                            nodeLookup.put(levelDir.getName2(), levelDir);
                        }
                    }
                }
            }
            // Раскладываем папки по родительским папкам
            for(TreeNode4 furthestNode : pathNodes) {
                if(null == furthestNode.getCategory())
                    rootNode.addChild(furthestNode);
                else {
                    TreeNode4 lookupCat =
                            (TreeNode4) nodeLookup.get(furthestNode.getCategory());
                    if(null != lookupCat)
                        lookupCat.addChild(furthestNode);
                }
            }
            for(int i = 0; i < names.size(); i++) {
                String lookup = names.get(i).replace("", "");
                String nodePath = paths.get(i).replace("", "");
                String nodeName = null;
                String nodeNamePath = nodePath;
                if(nodePath.contains("")) {
                    int l = nodePath.lastIndexOf("");
                    nodeNamePath = nodePath.substring(l+1);
                    nodeName = nodePath.substring(0, l);
                }
                // Отбрасываем хвост имени начиная с последнего вхождения разделителя
                if(nodeNamePath.contains("")) {
                    nodeNamePath = nodeNamePath.substring(0, nodeNamePath.lastIndexOf(""));
                }

                TreeNode4 newFile = new TreeNode4(this);
                newFile.setName(nodePath);
                newFile.configure(nodeNamePath, lookup, false);
                newFile.setCategory(nodeName);
                nodeLookup.put(newFile.getName2(), newFile);
                if(null == nodeName) {
                    rootNode.addChild(newFile);
                }
                else {
                    TreeNode4 vfsNode = (TreeNode4) nodeLookup.get(newFile.getCategory());
                    if(null != vfsNode) {
                        vfsNode.addChild(newFile);
                    }
                }
            }
        } catch (IOException e) {
            Log.LOGGER.debug(Log.formatException(e));
            return false;
        }
        return true;
    }

}
