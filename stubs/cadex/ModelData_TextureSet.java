// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

import java.util.ArrayList;
import java.util.List;

public class ModelData_TextureSet
{
    public static class TextureIterator
    {
        private final List<ModelData_Texture> textures;
        private int next;

        public TextureIterator(ModelData_TextureSet set)
        {
            this.textures = set.textures;
        }

        public boolean HasNext()
        {
            return next < textures.size();
        }

        public ModelData_Texture Next()
        {
            return textures.get(next++);
        }
    }

    private final List<ModelData_Texture> textures = new ArrayList<>();

    public void Add(ModelData_Texture texture)
    {
        textures.add(texture);
    }
}
