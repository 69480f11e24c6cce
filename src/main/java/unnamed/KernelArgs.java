package unnamed;

import java.util.List;

/**
 * 内核参数
 */
public class KernelArgs {
    /** 内核 */
    private RenderKernel kernel;

    /** 内核参数 */
    private List<RenderFilter> items;

    /** 标记 */
    private int count;

    public static final int MODE_DEFAULT   = 0;

    public static final int MODE_ALL       = -1;

    public static final int MODE_NONE      = -2;

    KernelArgs(RenderKernel kernel, List<RenderFilter> items, int count){
        this.kernel = kernel;
        this.items  = items;
        this.count  = count;
    }

    public RenderKernel getKernel() {
        return kernel;
    }

    public List<RenderFilter> getItems(){
        return items;
    }

    public int getCount() {
        return count;
    }

    /** The filter of the kernel's camera: the tiles it sees. */
    public Filter3 getFilter() {
        return kernel.getFilter();
    }

    /** The view transform of the kernel's camera. */
    public geom.Matrix4 getTransform() {
        return kernel.getTransform();
    }
}
