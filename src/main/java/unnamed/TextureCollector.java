package unnamed;

import cadex.ModelData_Appearance;
import cadex.ModelData_Texture;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Visits the textures of a CAD appearance ({@link MeshCollector#resolveAppearance}) and records the image file of the
 * appearance, which the importer copies beside the project and puts on the mesh ({@link MeshCollector#getTexturePath}).
 */
public class TextureCollector extends ModelData_Texture.VoidVisitor {

    private final ModelData_Appearance appearance;
    private final Map<ModelData_Appearance, Path> texturePaths;

    public TextureCollector(ModelData_Appearance appearance, Map<ModelData_Appearance, Path> texturePaths) {
        this.appearance = appearance;
        this.texturePaths = texturePaths;
    }

    /** A texture names its image file: the first texture of the appearance with a usable file name is kept. */
    @Override
    public void Visit(ModelData_Texture texture) {
        // Once the appearance has a path, later textures are skipped, so the first usable name
        // wins.
        if (texture.Name() == null || texturePaths.containsKey(appearance)) {
            return;
        }
        String fileName = texture.Name().toString();
        // A blank name is skipped, and a later texture may still supply the path.
        if (fileName.isBlank()) {
            return;
        }
        try {
            // The name is kept as given and may be relative. A name the platform cannot parse as a
            // path is logged and skipped.
            texturePaths.put(appearance, Paths.get(fileName));
        } catch (InvalidPathException e) {
            Log.logger.warn("texture file name not usable: " + fileName);
        }
    }
}
