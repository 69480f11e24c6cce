package unnamed;

import cadex.Base_ProgressStatus;
import cadex.Base_Reader;
import cadex.Base_UTF16String;
import cadex.ModelAlgo_BRepMesher;
import cadex.ModelAlgo_BRepMesherParameters;
import cadex.ModelData_Appearance;
import cadex.ModelData_Axis2Placement;
import cadex.ModelData_Axis3Placement;
import cadex.ModelData_BRepRepresentation;
import cadex.ModelData_Body;
import cadex.ModelData_BodyList;
import cadex.ModelData_BodyType;
import cadex.ModelData_Color;
import cadex.ModelData_Direction;
import cadex.ModelData_Face;
import cadex.ModelData_IndexedTriangleSet;
import cadex.ModelData_Model;
import cadex.ModelData_Point;
import cadex.ModelData_Point2d;
import cadex.ModelData_PolyLineSet;
import cadex.ModelData_PolyRepresentation;
import cadex.ModelData_PolyShapeList;
import cadex.ModelData_PolyVertexSet;
import cadex.ModelData_SceneGraphElement;
import cadex.ModelData_Shape;
import cadex.ModelData_ShapeType;
import cadex.ModelData_SurfaceType;
import cadex.ModelData_Transformation;
import cadex.ModelData_Vector;
import cadex.ModelData_Vectorf;

import geom.FloatVector3;
import geom.Matrix4;
import geom.DoublePoint3;
import geom.FloatPoint3;
import geom.DoubleVector3;

import annotations.NotNull;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javafx.util.Pair;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.jogamp.vecmath.TexCoord2f;

public class CadImporter {
    private ModelAlgo_BRepMesherParameters mesherParams;
    public static double offsetX;
    public static double offsetY;
    private Matrix4 matrix;
    public static DoublePoint3 cachedVertex;
    private boolean splitBodies;
    private boolean mergeFaces;
    private boolean verbose;
    private String sessionId;
    private String label;
    private static Campaign outputContext;
    private ByteArrayOutputStream buffer;
    private static AppContext3 sceneContext;
    private MeshCollector collector;
    private Map<Path, Path> pathMap;
    final ExecutorService executor;
    private static final Map<String, Class<? extends Base_Reader>> readerRegistry;
    public static int bodyCount;
    public static int shapeCount;
    public static int lineCount;
    public static int meshCount;
    private int totalItems;
    private File workDir;
    private File geometryTempFile;
    private File metadataTempFile;
    private Pair<Path, Boolean> outputLocation;

    public CadImporter(String fileName, @NotNull FileLoader loader, ModelData_Model model, Campaign campaign) {
        int mode = ModelLoader.getMode();
        this.mesherParams = new ModelAlgo_BRepMesherParameters(ModelAlgo_BRepMesherParameters.Granularity.Fine);
        this.pathMap = new HashMap<>();
        this.executor = Executors.newWorkStealingPool(2);
        if (loader.getProgressSink() != null) {
            loader.getProgressSink().report(0);
            this.progressListener = f -> loader.getProgressSink().report(f);
        }

        if (!this.loadWithReader(fileName, model)) {
            Log.logger.error(strings[8] + fileName);
        }

        sceneContext = loader.getContext();
        outputContext = campaign;
        this.matrix = loader.getTransform();
        this.splitBodies = loader.isSplitBodies();
        this.mergeFaces = loader.isMergeFaces();
        this.sessionId = Settings2.getNameGamma();
        this.label = strings[15];
        this.buffer = new ByteArrayOutputStream();
        this.outputLocation = SceneExporter.resolvePath(campaign, true);
        this.workDir = this.outputLocation.getKey().resolve(strings[4]).toFile();
        Checks.ensureDirectory(this.workDir);
        this.geometryTempFile = this.outputLocation.getKey().resolve(strings[11]).toFile();
        this.metadataTempFile = this.outputLocation.getKey().resolve(strings[0]).toFile();
        this.verbose = loader.isVerbose();
        if (mode == 0) {
            Flags4.setDebugOn(!Flags4.isDebugOn());
        }

    }

    List<Node7> collectMeshes(ModelData_Body body, ModelData_Transformation transformation, ModelData_BRepRepresentation representation) {
        return this.meshBodyFaces(body, transformation, representation);
    }

    protected List<Node7> meshBodyFaces(ModelData_Body body, ModelData_Transformation transformation, ModelData_BRepRepresentation representation) {
        int limit = ModelLoader.getLimit();
        boolean flag = true;
        ModelData_Shape.Iterator face = new ModelData_Shape.Iterator(body, ModelData_ShapeType.ModelData_ST_Face);

        while(face.HasNext()) {
            ModelData_Face currentFace = ModelData_Face.Cast(face.Next());
            if (currentFace.Surface().Type() == ModelData_SurfaceType.ModelData_ST_Cylinder || currentFace.Surface().Type() == ModelData_SurfaceType.ModelData_ST_Trimmed) {
                flag = false;
                if (limit == 0) {
                    break;
                }
            }
        }

        ModelData_Appearance appearance = representation.Appearance(body);
        Color base = toColor(appearance);
        ModelData_PolyShapeList polyShapeList = (new ModelAlgo_BRepMesher(this.mesherParams)).Compute(body);
        List<Node7> results = new ArrayList<>();

        for(long i = 0L; i < polyShapeList.Size(); ++i) {
            ModelData_PolyVertexSet shape = polyShapeList.Access(i);
            Node7 node = null;
            if (shape.TypeId() == ModelData_IndexedTriangleSet.GetTypeId()) {
                node = this.buildTriangleMesh(shape, transformation, flag, appearance);
            } else if (shape.TypeId() == ModelData_PolyLineSet.GetTypeId()) {
                node = this.buildPolyLine(ModelData_PolyLineSet.Cast(shape), transformation);
            } else {
                int typeId = shape.TypeId();
                Log.logger.info(strings[17] + typeId);
            }

            if (node != null) {
                Color shapeColor = toColor(shape.Appearance());
                if (shapeColor != null) {
                    node.applyColor(shapeColor, false, false);
                } else if (base != null) {
                    node.applyColor(base, false, false);
                }

                results.add(node);
                collector.fillOutput(node, (int)i);
            }
        }

        return results;
    }

    private Node7 buildPolyLine(ModelData_PolyLineSet polyLine, ModelData_Transformation trf) {
        int limit = ModelLoader.getLimit();
        if (polyLine == null) {
            return null;
        } else {
            ArrayList<FloatPoint3> points = new ArrayList<>();
            double[] xs = new double[1];
            double[] ys = new double[1];
            double[] zs = new double[1];

            for(int i = 0; i < polyLine.NumberOfPolyLines(); ++i) {
                for(int j = 0; j < polyLine.NumberOfVertices(i); ++j) {
                    ModelData_Point coordinate = polyLine.Coordinate(i, j);
                    xs[0] = coordinate.X();
                    ys[0] = coordinate.Y();
                    zs[0] = coordinate.Z();
                    trf.Transform(xs, ys, zs);
                    double x = xs[0] / 1000.0;
                    double y = ys[0] / 1000.0;
                    double z = zs[0] / 1000.0;
                    double tx = Transforms.transformX(x, y, z, 1.0, this.matrix);
                    double ty = Transforms.transformY(x, y, z, 1.0, this.matrix);
                    double tz = Transforms.transformZ(x, y, z, 1.0, this.matrix);
                    points.add(new FloatPoint3((float)tx, (float)ty, (float)tz));
                }
            }

            Node7 result = new Disc(sceneContext, outputContext);
            ((Disc)result).setPoints(points);
            result.finishBuild();
            return result;
        }
    }

    private Node7 buildTriangleMesh(ModelData_PolyVertexSet vertexSet, ModelData_Transformation trf, boolean smooth, ModelData_Appearance appearance) {
        Path texturePath = this.collector.getTexturePath(appearance);
        int limit = ModelLoader.getLimit();
        String key = null;
        Appearance2 ap = null;
        if (texturePath != null) {
            key = strings[1];
            Path fileName = texturePath.getFileName();
            Path absPath = ProjectExporter.basePath.resolve(fileName);
            this.putPath(texturePath, absPath);
            ap = new Appearance2();
            ap.configure(true, 0, 2);
            ap.setLabel(key);
            ap.setTexture(fileName.toString(), null, absPath);
        }

        List<DoublePoint3> vertices = new ArrayList<>();
        List<FloatVector3> normals = new ArrayList<>();
        List<TexCoord2f> texCoords = new ArrayList<>();
        List<ArrayHelper> groups = new ArrayList<>();
        ArrayHelper group = new ArrayHelper("");
        groups.add(group);
        ModelData_IndexedTriangleSet triangles = ModelData_IndexedTriangleSet.Cast(vertexSet);

        for(int i = 0; i < triangles.NumberOfVertices(); ++i) {
            ModelData_Point point = triangles.Coordinate(i);
            double[] xs = new double[1];
            double[] ys = new double[1];
            double[] zs = new double[1];
            xs[0] = point.X();
            ys[0] = point.Y();
            zs[0] = point.Z();
            trf.Transform(xs, ys, zs);
            double x = xs[0] / 1000.0;
            double y = ys[0] / 1000.0;
            double z = zs[0] / 1000.0;
            double tx = Transforms.transformX(x, y, z, 1.0, this.matrix);
            double ty = Transforms.transformY(x, y, z, 1.0, this.matrix);
            double tz = Transforms.transformZ(x, y, z, 1.0, this.matrix);
            vertices.add(new DoublePoint3(tx, ty, tz));
        }

        for(int i = 0; i < triangles.NumberOfNormals(); ++i) {
            ModelData_Vectorf normal = triangles.Normal(i);
            ModelData_Vector vector = new ModelData_Vector(normal.X(), normal.Y(), normal.Z());
            vector.Transform(trf);
            double nx = Transforms.transformX(vector.X(), vector.Y(), vector.Z(), 0.0, this.matrix);
            double ny = Transforms.transformY(vector.X(), vector.Y(), vector.Z(), 0.0, this.matrix);
            double nz = Transforms.transformZ(vector.X(), vector.Y(), vector.Z(), 0.0, this.matrix);
            FloatVector3 transformedNormal = new FloatVector3((float)nx, (float)ny, (float)nz);
            transformedNormal.normalize();
            normals.add(transformedNormal);
        }

        if (triangles.HasUVCoordinates()) {
            for(int i = 0; i < triangles.NumberOfUVCoordinates(); ++i) {
                ModelData_Point2d uv = triangles.UVCoordinate(i);
                texCoords.add(new TexCoord2f((float)uv.X(), (float)uv.Y()));
            }
        }

        int faceCount = triangles.NumberOfFaces();

        for(int faceIndex = 0; faceIndex < faceCount; ++faceIndex) {
            IdSelection triangle = new IdSelection();
            if (key != null) {
                triangle.label = key;
            }

            for(int corner = 0; corner < 3; ++corner) {
                triangle.addIncludeId(triangles.CoordinateIndex(faceIndex, corner));
                triangle.addOrderId(triangles.NormalIndex(faceIndex, corner));
                if (triangles.HasUVCoordinates()) {
                    triangle.addExcludeId(triangles.UVCoordinateIndex(faceIndex, corner));
                }
            }

            group.addTriangle(triangle);
        }

        DoublePoint3[] vertFinal = vertices.toArray(new DoublePoint3[vertices.size()]);
        FloatVector3[] normFinal = normals.toArray(new FloatVector3[normals.size()]);
        TexCoord2f[] uvArr = null;
        if (!CollectionUtil.isEmpty(texCoords)) {
            uvArr = texCoords.toArray(new TexCoord2f[texCoords.size()]);
        }

        Input input = new Input(null);
        input.vertices = vertFinal;
        input.normals = normFinal;
        if (uvArr != null) {
            input.texCoords = uvArr;
        }

        input.faceGroups = groups;
        input.finish();
        if (key != null && ap != null) {
            if (input.appearances == null) {
                input.appearances = new HashMap<>();
            }

            input.appearances.put(key, ap);
        }

        Node7 polygon = input.build(true, sceneContext, outputContext, true, this.verbose);
        ++meshCount;
        return polygon;
    }

    static String formatPoint(ModelData_Point point) {
        tempVector.set(point.X(), point.Y(), point.Z());
        return tempVector.toString();
    }

    static String formatDirection(ModelData_Direction direction) {
        tempVector.set(direction.X(), direction.Y(), direction.Z());
        return tempVector.toString();
    }

    static String formatAxis3(ModelData_Axis3Placement placement) {
        tempVector.set(placement.Axis().X(), placement.Axis().Y(), placement.Axis().Z());
        return tempVector.toString();
    }

    static String formatAxis2(ModelData_Axis2Placement placement) {
        tempVector.set(placement.Axis().X(), placement.Axis().Y(), placement.Axis().Z());
        return tempVector.toString();
    }

    static Matrix4 toMatrix(ModelData_Transformation transformation) {
        int mode = ModelLoader.getMode();
        Matrix4 result = new Matrix4();
        result.m00 = transformation.Data(0, 0);
        result.m10 = transformation.Data(1, 0);
        result.m20 = transformation.Data(2, 0);
        result.m30 = 0.0;
        result.m01 = transformation.Data(0, 1);
        result.m11 = transformation.Data(1, 1);
        result.m21 = transformation.Data(2, 1);
        result.m31 = 0.0;
        result.m02 = transformation.Data(0, 2);
        result.m12 = transformation.Data(1, 2);
        result.m22 = transformation.Data(2, 2);
        result.m32 = 0.0;
        result.m03 = transformation.Data(0, 3) / 1000.0;
        result.m13 = transformation.Data(1, 3) / 1000.0;
        result.m23 = transformation.Data(2, 3) / 1000.0;
        result.m33 = 1.0;
        if (!Flags4.isDebugOn()) {
            ModelLoader.setMode(mode + 1);
        }

        return result;
    }

    static void printMatrixRows(Matrix4 matrix, int indent) {
        int mode = ModelLoader.getMode();

        for(int row = 0; row < 4; ++row) {
            for(int i = 0; i < indent; ++i) {
                System.out.print(strings[3]);
            }

            for(int column = 0; column < 4; ++column) {
                System.out.print(String.format(strings[14], matrix.getElement(column, row)) + " ");
            }

            System.out.println();
        }

    }

    static void printMatrix(Matrix4 matrix) {
        int limit = ModelLoader.getLimit();

        for(int row = 0; row < 4; ++row) {
            for(int column = 0; column < 4; ++column) {
                System.out.print(String.format(strings[16], matrix.getElement(row, column)) + " ");
            }

            System.out.println();
        }

    }

    void addPolyRepresentation(ModelData_PolyRepresentation representation, ModelData_Transformation transformation, ModelData_Appearance appearance) {
        int mode = ModelLoader.getMode();
        if (representation != null) {
            ModelData_PolyShapeList shapes = representation.Get();
            if (shapes != null) {
                for(int i = 0; i < shapes.Size(); ++i) {
                    ModelData_PolyVertexSet shape = shapes.Access(i);
                    if (shape.TypeId() == ModelData_IndexedTriangleSet.GetTypeId()) {
                        Node7 geometry = this.buildTriangleMesh(shape, transformation, true, appearance);
                        Color baseColor = toColor(appearance);
                        if (baseColor != null) {
                            geometry.applyColor(baseColor, false, false);
                        }

                        Color shapeColor = toColor(shape.Appearance());
                        if (shapeColor != null) {
                            geometry.applyColor(shapeColor, false, false);
                        }

                        this.collector.fillOutput(geometry, i);
                        geometry.complete();
                    } else {
                        Log.logger.error(strings[12], shape.TypeId());
                    }
                }
            }
        }
    }

    void addBRepRepresentation(ModelData_BRepRepresentation representation, ModelData_Transformation transformation, ModelData_Appearance appearance) {
        int mode = ModelLoader.getMode();
        if (representation != null) {
            ModelData_BodyList bodies = representation.Get();
            if (bodies != null) {
                for(long i = 0L; i < bodies.Size(); ++i) {
                    ModelData_Body body = bodies.Access(i);
                    boolean supported = false;
                    ModelData_BodyType type = body.BodyType();
                    switch (type) {
                        case ModelData_BT_Wireframe:
                        case ModelData_BT_Sheet:
                        case ModelData_BT_Solid:
                            supported = true;
                            break;
                        default:
                            Log.logger.info(strings[9] + type);
                    }

                    if (supported || mode == 0) {
                        this.collectMeshes(body, transformation, representation);
                    }
                }
            }
        }
    }

    public Document3 exportFile(File file, ModelData_Model model, boolean firstFlag, boolean secondFlag, @NotNull FileLoader loader, ParserSettings2 settings) {
        int limit = ModelLoader.getLimit();
        String baseName = FilenameUtils.getBaseName(file.getName());
        if (model == null) {
            return null;
        } else {
            Source counter = new Source(this);
            model.Accept(counter);
            this.totalItems = counter.count;

            MeshCollectorImpl meshCollector = new MeshCollectorImpl(baseName, firstFlag, secondFlag, sceneContext, this, this.geometryTempFile, this.metadataTempFile, settings, this.totalItems);
            meshCollector.options = loader.getOptions();
            this.collector = meshCollector;
            model.Accept(this.collector);
            File parentDir = file.getParentFile();
            File outputDir = new File(parentDir, baseName);
            Path outputPath = outputDir.toPath();
            Checks.createDirectories(outputPath);
            File outputFile = outputPath.resolve(baseName + strings[10]).toFile();

            try (FileOutputStream fileStream = new FileOutputStream(outputFile);
                 DataOutputStream out = new DataOutputStream(new BufferedOutputStream(fileStream));
                 FileInputStream geometryIn = new FileInputStream(this.geometryTempFile);
                 FileInputStream metadataIn = new FileInputStream(this.metadataTempFile)) {
                meshCollector.writeContent(sceneContext, "", "", out);
                out.writeInt(meshCollector.faceCount);
                IOUtils.copy(geometryIn, out);
                out.writeBoolean(true);
                out.writeInt(meshCollector.lineTotal);
                IOUtils.copy(metadataIn, out);
                meshCollector.finish();
                SwingUtilities.invokeLater(() -> {
                    try {
                        FileUtils.delete(this.geometryTempFile);
                        FileUtils.delete(this.metadataTempFile);
                    } catch (IOException deleteError) {
                        Log.logger.error(CadImporter.strings[6] + deleteError.getMessage());
                    }

                });
            } catch (IOException e) {
                Log.logger.error(e.getMessage());
            }

            return meshCollector.buildDocument();
        }
    }

    public boolean readModel(String filePath, ModelData_Model model, boolean firstFlag, boolean secondFlag, @NotNull FileLoader loader) {
        if (model == null) {
            return false;
        } else {
            long startTime = System.currentTimeMillis();
            Source counter = new Source(this);
            model.Accept(counter);
            this.totalItems = counter.count;
            ModelStreamWriter writer = new ModelStreamWriter(filePath, firstFlag, secondFlag, sceneContext, this);
            this.collector = writer;

            model.Accept(this.collector);
            if (writer.cancelled) {
                return false;
            } else {
                long endTime = System.currentTimeMillis();
                Log.logger.info(strings[2], (endTime - startTime));
                writer.setHeaderWriter((out) -> {
                    try {
                        out.writeUTF(strings[7]);
                    } catch (IOException e) {

                        Log.logger.error(strings[5] + Log.describe(e));
                    }

                });
                writer.finish();
                return true;
            }
        }
    }

    private void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        while (true) {
            int count = input.read(buffer);
            if (count == -1) {
                break;
            } else {
                output.write(buffer, 0, count);
            }
        }
        output.flush();
    }

    public boolean isFinished() {
        if (this.collector == null) {
            throw new IllegalStateException(strings[13]);
        } else {
            return this.collector.isEnabled();
        }
    }

    public ByteArrayOutputStream getBuffer() {
        return this.buffer;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getLabel() {
        return this.label;
    }

    public Map<Path, Path> getPathMap() {
        return this.pathMap;
    }

    public void putPath(@NotNull Path source, Path target) {
        this.pathMap.put(source, target);
    }

    public File getWorkDir() {
        return this.workDir;
    }

    public Pair<Path, Boolean> getOutputLocation() {
        return this.outputLocation;
    }


    public static Color colorOf(ModelData_SceneGraphElement element) {
        return toColor(element.Appearance());
    }

    public static Color toColor(ModelData_Appearance appearance) {
        if (appearance == null) {
            return null;
        } else {
            ModelData_Color color = new ModelData_Color();
            return !appearance.ToColor(color) ? null : new java.awt.Color(color.R(), color.G(), color.B(), color.A());
        }
    }

    void reportProgress(int processed) {
        if (this.totalItems > 0) {
            float percent = (float)processed / (float)this.totalItems * 100.0F;
            if (this.progressListener != null) {
                this.progressListener.accept(20.0F + percent * 0.8F);
            }

        }
    }

    private boolean loadWithReader(String filePath, ModelData_Model model) {
        String extension = FilenameUtils.getExtension(filePath).toUpperCase();

        int limit = ModelLoader.getLimit();
        Class<?> readerClass = readerRegistry.get(extension);
        if (readerClass == null) {
            return false;
        }

        try (Base_ProgressStatus status = new Base_ProgressStatus()) {
            Base_Reader readerInstance = (Base_Reader) readerClass.getConstructor().newInstance();
            if (this.progressListener != null) {
                status.Register(new CadProgressListener(this, filePath));
                readerInstance.SetProgressStatus(status);
            }

            if (readerInstance.ReadFile(new Base_UTF16String(filePath))) {
                return readerInstance.Transfer(model);
            }

            return false;
        } catch (ReflectiveOperationException | IllegalArgumentException | SecurityException e) {
            Log.logger.error(Log.describe(e));
            return false;
        }
    }

    public static void registerReader(String extension, Class<? extends Base_Reader> readerClass) {
        readerRegistry.put(extension.toUpperCase(), readerClass);
    }

    public static List<String> getReaderNames() {
        return new ArrayList<>(readerRegistry.keySet());
    }

    static final DoubleVector3 tempVector;
    Consumer<Float> progressListener;
    private static final String[] strings;

    // Decodes the packed string table, then initializes the remaining static state.
    static {
        String[] decoded = new String[18];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0013';
        int index = -1;
        int key = 127;
        boolean secondPart = false;

        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            index++;
            char[] chars = packed.substring(index, index + partLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int salt;
                switch (i % 7) {
                    case 0:
                        salt = 119;
                        break;
                    case 1:
                        salt = 49;
                        break;
                    case 2:
                        salt = 79;
                        break;
                    case 3:
                        salt = 44;
                        break;
                    case 4:
                        salt = 19;
                        break;
                    case 5:
                        salt = 86;
                        break;
                    default:
                        salt = 25;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ salt));
            }
            decoded[count++] = new String(chars).intern();

            if ((index += partLength) < packedLength) {
                partLength = packed.charAt(index);
                continue;
            }

            if (secondPart) {
                break;
            }

            secondPart = true;
            packed = "";
            packedLength = packed.length();
            partLength = '\u0004';
            index = -1;
            key = 113;
        }

        strings = decoded;
        offsetX = 0.0;
        offsetY = 0.0;
        cachedVertex = null;
        readerRegistry = new HashMap<>();
        bodyCount = 0;
        shapeCount = 0;
        lineCount = 0;
        meshCount = 0;
        tempVector = new DoubleVector3(0.0, 0.0, 0.0);
    }
}
