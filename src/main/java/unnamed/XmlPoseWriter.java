package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.output.CountingOutputStream;
import org.jogamp.vecmath.Quat4f;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlPoseWriter {
    private Path path;
    private static final String[] strings;

    public XmlPoseWriter(Path savePath) {
        this.path = savePath;
    }

    public boolean saveFromReader(geom.Matrix4 matrix) {
        geom.Matrix2 rot = new geom.Matrix2();
        matrix.get(rot);
        geom.DoubleVector3 trans = new geom.DoubleVector3();
        matrix.get(trans);
        return this.save(rot, trans);
    }

    public boolean save(geom.Matrix2 rot, geom.DoubleVector3 trans) {
        ArchiveEntry[] entries = ArchiveReader.getEntries();
        try {
            File saveFile = this.path.toFile();
            SaveHeader saveHeader = SaveFileIo.readHeader(saveFile);
            Document doc = SaveFileIo.parseXml(SaveFileIo.readBlock(saveFile, saveHeader));
            if (doc == null) {
                return false;
            }

            Element names = doc.getDocumentElement();
            names.normalize();
            String[] strings = XmlPoseWriter.strings;
            List<Element> roots = XmlUtils.asList(names.getElementsByTagName(strings[0]));
            if (CollectionUtil.isEmpty((Collection<?>) roots)) {
                roots = new ArrayList<>(1);
                Element bkddata = (Element) names.getElementsByTagName(strings[16]).item(0);
                if (bkddata == null) {
                    throw new IOException(strings[4]);
                }

                Element bkdhist = (Element) bkddata.getElementsByTagName(strings[25]).item(0);
                if (bkdhist == null) {
                    throw new IOException(strings[3]);
                }

                roots.add(XmlUtils.appendTextElement(bkdhist, strings[14], ""));
            }

            Quat4f quat = new Quat4f();
            quat.set(rot);
            Iterator<Element> iterator = roots.iterator();

            // Without entries the first element is taken before hasNext is checked.
            boolean skipCheck = entries == null;
            while (skipCheck || iterator.hasNext()) {
                skipCheck = false;
                Element root = iterator.next();

                root.setAttribute(strings[20], strings[23]);
                Node rotsNode = root.getElementsByTagName(strings[1]).item(0);
                if (!(rotsNode instanceof Element)) {
                    rotsNode = XmlUtils.appendTextElement(root, strings[12], "");
                }

                Element rots = (Element) rotsNode;
                rots.setTextContent("");
                rots.setAttribute(strings[8], strings[17]);
                XmlUtils.appendTextElement(rots, "", String.valueOf(quat.x)).setAttribute(strings[8], strings[24]);
                XmlUtils.appendTextElement(rots, "", String.valueOf(quat.y)).setAttribute(strings[8], strings[22]);
                XmlUtils.appendTextElement(rots, "", String.valueOf(quat.z)).setAttribute(strings[8], strings[22]);
                XmlUtils.appendTextElement(rots, "", String.valueOf(quat.w)).setAttribute(strings[8], strings[22]);
                Node trasNode = root.getElementsByTagName(strings[2]).item(0);
                if (!(trasNode instanceof Element)) {
                    trasNode = XmlUtils.appendTextElement(root, strings[18], "");
                }

                Element tras = (Element) trasNode;
                tras.setAttribute(strings[8], strings[17]);
                tras.setTextContent("");
                XmlUtils.appendTextElement(tras, "", String.valueOf(trans.x)).setAttribute(strings[8], strings[22]);
                XmlUtils.appendTextElement(tras, "", String.valueOf(trans.y)).setAttribute(strings[8], strings[22]);
                XmlUtils.appendTextElement(tras, "", String.valueOf(trans.z)).setAttribute(strings[8], strings[22]);
            }

            names.normalize();

            try (BackupWriter out = new BackupWriter(saveFile, saveHeader.blockSize, saveHeader.dataOffset);
                 CountingOutputStream counter = new CountingOutputStream(out)) {
                Transformer tf = TransformerFactory.newInstance().newTransformer();
                tf.setOutputProperty(strings[9], strings[10]);
                tf.setOutputProperty(strings[6], strings[26]);
                tf.setOutputProperty(strings[5], strings[21]);
                tf.setOutputProperty(strings[11], strings[7]);
                tf.setOutputProperty(strings[15], "");
                Source src = new DOMSource(names);
                Result dest = new StreamResult(counter);
                tf.transform(src, dest);
                long oldSize = saveHeader.dataSize;
                saveHeader.dataSize = counter.getByteCount();
            }

            saveHeader.indexOffset = saveFile.length();
            SaveFileIo.updateChecksum(saveFile, saveHeader);
            return true;
        } catch (TransformerException e) {
            Log.logger.error(XmlPoseWriter.strings[13]);
            Log.logger.error(Log.describe(e));
        } catch (IOException e) {
            Log.logger.error(XmlPoseWriter.strings[19]);
            Log.logger.error(Log.describe(e));
        }

        return false;
    }

    // Decodes the string table: each chunk is prefixed by its length and XOR-masked.
    static {
        String[] decoded = new String[27];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        int index = -1;
        int seed = 56;
        boolean secondPart = false;

        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            index++;
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 89;
                        break;
                    case 1:
                        mask = 95;
                        break;
                    case 2:
                        mask = 66;
                        break;
                    case 3:
                        mask = 11;
                        break;
                    case 4:
                        mask = 39;
                        break;
                    case 5:
                        mask = 12;
                        break;
                    default:
                        mask = 26;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
                pos++;
            } while (pos < chars.length);

            decoded[count++] = new String(chars).intern();
            index += chunkLength;
            if (index < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u000b';
            index = -1;
            seed = 102;
            secondPart = true;
        }
        strings = decoded;
    }
}
