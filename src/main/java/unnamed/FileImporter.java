/*
 * Imports one geometry file into a new document and then writes that document back out. importFile
 * reads its settings from a FileLoader, creates the document through ElementBuilder, and asks
 * readEntries to parse the file into Input entries. It builds a node from each entry, may hand the
 * node to the campaign's placer, adds it to the document, and finally runs a SceneExporter over
 * the result with FileFormat.OBJ. readEntries either returns one Input for the whole file or
 * splits it into one Input per group, each with its own compact vertex and normal arrays.
 * newDocument is a separate helper that makes an empty titled document.
 */
package unnamed;

import geom.DoublePoint3;
import geom.FloatVector3;
import geom.Matrix4;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.Logger;

public class FileImporter {

    private String label;
    private String comment;

    private GroupedLog settings;

    public GroupedLog getSettings() {
        return settings;
    }
    /**
     * A null settings argument leaves the fresh GroupedLog in place, so getSettings never returns
     * null after construction.
     */
    public FileImporter(AppContext3 owner,
                        GroupedLog settings) {
        label = "";
        comment = "";

        this.settings = new GroupedLog();

        this.owner = owner;
        if (settings != null) {
            this.settings = settings;
        }
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }


    public String getLabel() {
        return label;
    }

    public String getComment() {
        return comment;
    }

    private AppContext3 owner;

    private boolean enabled, verbose, strict;
    {
        enabled = true;
        verbose = false;
        strict = false;
    }

    /**
     * Read by index: entry 0 prefixes the build failure log line, entry 1 prefixes the load
     * failure log line, and entry 2 is the annotation key used when verbose is off.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int partLength = 28;
        int offset = -1;
        while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            char[] chars = encoded.substring(offset, offset + partLength).toCharArray();
            // each character is XOR-ed with 61 and a key repeating every seven positions
            int position = 0;
            do {
                int key;
                switch (position % 7) {
                    case 0:
                        key = 1;
                        break;
                    case 1:
                        key = 36;
                        break;
                    case 2:
                        key = 28;
                        break;
                    case 3:
                        key = 114;
                        break;
                    case 4:
                        key = 118;
                        break;
                    case 5:
                        key = 63;
                        break;
                    default:
                        key = 93;
                        break;
                }
                chars[position] = (char) (chars[position] ^ (61 ^ key));
                position++;
            } while (position < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += partLength;
            if (offset >= encodedLength) {
                break;
            }
            // the next part's length is stored in the character before it
            partLength = encoded.charAt(offset);
        }
        strings = decoded;
    }

    /**
     * Returns the new document after the export has run; when the file fails to load, no nodes are
     * added here, but the document is still exported.
     */
    public Document3 importFile(FileLoader loader) {
        File file = loader.getFile();
        int[] guard = Flags2.getFlags();

        ElementBuilder f = loader.getBuilder();
        Matrix4 matrix = loader.getMatrix();
        boolean flatten = loader.isFlatten();

        // The title is the file name without its extension, e.g. part.obj gives part; it names the
        // document and every node built below.
        String docTitle = FilenameUtils.removeExtension(file.getName());
        boolean zip = loader.isCompress();
        boolean documentFolderLock = loader.isReplace();
        boolean gen = loader.isLinkCampaign();
        boolean documentHidden = loader.isKeepHidden();
        // This value goes to readEntries as its smoothing argument.
        boolean documentViewOnly = loader.isIncludeHidden();


        // Verbose resets to false on every call and becomes true only when the loader's flag value
        // is a Boolean true; a value of any other type is ignored.
        verbose = false;
        if (loader.getFlagValue() instanceof Boolean) {
            verbose = (Boolean) loader.getFlagValue();
        }
        setVerbose(verbose);



        Campaign campaign = f.getCampaign();
        Date createdDate = new Date();
        ElementBuilder b = ElementBuilder.create(owner, docTitle, f,
                gen, documentHidden, createdDate);

        final Document3 doc = b.getDocument();


        // Verbose is passed as buildInputs, so verbose imports get one Input per group (plus,
        // without a guard, one for the whole file), while non-verbose imports get a single
        // whole-file Input.
        List<Input> complexityInfoList = readEntries(file, matrix, verbose, documentViewOnly);

        // A null list means loading failed; the error is already logged and the loop is skipped.
        if (complexityInfoList != null) {
            Iterator<Input> iterator = complexityInfoList.iterator();
            // without a guard the first entry is taken before hasNext is checked
            if (guard == null || iterator.hasNext()) {
                do {
                    Input complexityInfo = iterator.next();
                    if (complexityInfo == null) {
                        // A continue inside this do-while jumps to the hasNext test, so a null
                        // entry is skipped rather than ending the loop.
                        continue;
                    }
                    Node7 manifestFile;

                    try {
                        if (!verbose) {
                            // Only non-verbose imports tag the entry under the strings[2] key
                            // before it is built.
                            complexityInfo.annotations.put(strings[2], (Object) "");
                        }
                        // Any exception from build, the setters or the placer lands in the catch
                        // below, which logs the title and drops this entry.
                        manifestFile = complexityInfo.build(
                                true, owner, campaign, false, strict);
                        manifestFile.setName(docTitle, false);
                        manifestFile.setCreated(createdDate);
                        manifestFile.setTimestamp(createdDate, false);
                        // With a guard, a placed node is left to the placer and not added to doc;
                        // without a guard it is placed and also added.
                        if (gen && campaign != null) {
                            if (campaign.getPlacer() != null) {
                                campaign.getPlacer().place(
                                        manifestFile, b, new Format2(false, false, false),
                                        documentHidden, -1, null);
                                if (guard != null) {
                                    continue;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Logger logger = Log.logger;
                        logger.error(strings[0] + docTitle);

                        continue;
                    }


                    // This line is reached only when build succeeded, so manifestFile is always
                    // assigned here.
                    doc.addNode(manifestFile);
                } while (iterator.hasNext());
            }

        }





        // The export runs even when no entry was added, passing the source file, FileFormat.OBJ
        // and the loader's link, hidden, replace, matrix, flatten and compress settings.
        new SceneExporter(doc, file, FileFormat.OBJ, gen, documentHidden, true,
                documentFolderLock, false, f, matrix, flatten, zip,
                null, true, null,
                null, null).export();

        return doc;
    }

    /**
     * Uses one Date for both timestamps, so created and modified are equal on a new document.
     */
    public static Document3 newDocument(String title) {
        Date timeParameter = new Date();
        Document3 document3 = new Document3(AppContext3.createDefault());
        document3.setTitle(title, false);
        document3.setCreated(timeParameter);
        document3.setModified(timeParameter, false);
        return document3;
    }

    /**
     * Returns null when loading fails, and an empty list when per-group inputs are asked for but
     * the parser has no group list.
     */
    public static List<Input> readEntries(File source,
                                          Matrix4 matrix,
                                          boolean buildInputs,
                                          boolean smoothing) {
        int[] guard = Flags2.getFlags();
        SceneParser objFile = new SceneParser();
        objFile.setMatrix(matrix);
        objFile.setSmoothing(smoothing);

        try {
            objFile.load(source);
        } catch (Exception e) {
            Logger logger = Log.logger;
            logger.error(strings[1] + source);
            return null;
        }

        objFile.setStrict(false);

        List<Input> result = new ArrayList<>();


        if (buildInputs) {
            if (objFile.getGroupList() == null) return result;
            DoublePoint3[] points = objFile.getPoints();
            FloatVector3[] normals = objFile.getNormals();
            Iterator<? extends ArrayHelper> groupIterator = objFile.getGroupList().iterator();
            // without a guard each loop takes its first element before hasNext is checked
            if (guard == null || groupIterator.hasNext()) {
                do {
                    ArrayHelper objGroup = groupIterator.next();
                    // With a guard, groups without faces are skipped and produce no Input.
                    if (CollectionUtil.isEmpty(objGroup.selections) && guard != null) {
                        continue;
                    }


                    // Each group becomes its own Input holding a single copy group of the same
                    // name, which is filled with the remapped faces below.
                    Input nameInfo = new Input(null);

                    ArrayHelper objGroup2 = new ArrayHelper(objGroup.name);
                    nameInfo.groups.add(objGroup2);

                    List<DoublePoint3> groupPoints = new ArrayList<>();
                    List<FloatVector3> groupNormals = new ArrayList<>();
                    // These maps turn file-wide indices into indices local to this group; getInt
                    // returns -1 for an index not seen yet.
                    Settings3 indexMap = new Settings3();
                    Settings3 normalIndexMap = new Settings3();

                    Iterator<IdSelection> faceIterator = objGroup.selections.iterator();
                    if (guard == null || faceIterator.hasNext()) {
                        do {
                            IdSelection face = faceIterator.next();
                            IdSelection face2 = new IdSelection();
                            objGroup2.addTriangle(face2);

                            Iterator<Integer> includeIterator = face.includeIds.iterator();
                            if (guard == null || includeIterator.hasNext()) {
                                do {
                                    int vIdx = includeIterator.next();
                                    // Example: faces reading vertices 7, 3, 7 give groupPoints
                                    // [points[7], points[3]] and local ids 0, 1, 0, so each point
                                    // is stored once per group.
                                    int index = indexMap.getInt(vIdx, -1);
                                    if (index == -1) {
                                        groupPoints.add(points[vIdx]);
                                        index = groupPoints.size() - 1;
                                        indexMap.put(vIdx, index);
                                    }
                                    face2.addIncludeId(index);
                                } while (includeIterator.hasNext());
                            }

                            // Normals are remapped the same way through orderIds, but only when
                            // the file has normals at all.
                            if (normals != null) {
                                Iterator<Integer> orderIterator = face.orderIds.iterator();
                                if (guard == null || orderIterator.hasNext()) {
                                    do {
                                        int vnIdx = orderIterator.next();
                                        int index2 = normalIndexMap.getInt(vnIdx, -1);
                                        if (index2 == -1) {
                                            groupNormals.add(normals[vnIdx]);
                                            index2 = groupNormals.size() - 1;
                                            normalIndexMap.put(vnIdx, index2);
                                        }
                                        face2.addOrderId(index2);
                                    } while (orderIterator.hasNext());
                                }
                            }


                        } while (faceIterator.hasNext());
                    }

                    nameInfo.vertices = groupPoints.toArray(new DoublePoint3[0]);
                    // A group whose faces reference no normals gets null rather than an empty
                    // array.
                    nameInfo.normals = groupNormals.isEmpty() ? null : groupNormals.toArray(new FloatVector3[0]);
                    nameInfo.finish();
                    result.add(nameInfo);
                } while (groupIterator.hasNext());
            }
            // Without a guard, a whole-file Input from buildResult is appended after the per-group
            // ones.
            if (guard == null) {
                result.add(objFile.buildResult());
            }
        }
        else {
            // When per-group inputs are not asked for, the parser builds one Input for the whole
            // file.
            Input result2 = objFile.buildResult();
            result.add(result2);
        }
        return result;

    }
}
