package unnamed;

import app.benchmark.BufferUtil;
import app.benchmark.ClException;
import app.benchmark.ClKernel;
import app.benchmark.ClType;

import annotations.NotNull;
import annotations.Nullable;

import resource.PanoramaSize;

import com.jogamp.opencl.CLMemory;
import com.jogamp.opencl.CLProgram;

import geom.DoublePoint3;
import geom.Matrix4;
import geom.Matrix42;
import geom.Point2;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Objects;

/**
 * OpenCL渲染
 */
public class OpenClFilter extends AbstractClRenderer {

    /** 字符串常量 */
    private static final String[] strings = new String[25];

    static {
        int index = decodeStrings("", '%', 123, 0);
        decodeStrings("", '\u0007', 118, index);
    }

    /** 图像类型 */
    public static final String extension = OpenClFilter.strings[23];

    /** 图像格式 */
    public static final ImageFormat format = ImageFormat.PNG;

    /** 源信息对象 */
    @NotNull
    private Document2 settings2;

    public OpenClFilter(@Nullable Matrix4 viewTransform, @NotNull Document2 settings){
        super();
        this.settings2 = Objects.requireNonNull(settings, strings[3]);
        setViewTransform(viewTransform);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * 创建图像
     * @param dim 采样的宽度和高度
     * @return 图像渲染结果对象
     */
    @NotNull
    public CaptureResult createImage(PanoramaSize dim){
        if(dim == null){
            dim = PanoramaSize.defaultDim;
        }

        BufferedImage depth = new BufferedImage(dim.getWidth(),
                dim.getHeight(), BufferedImage.TYPE_INT_ARGB);
        BufferedImage irgb = ImageWriter.convert(depth, true,
                depth.getType());

        return new CaptureResult(depth, irgb,
                null, Context2.SUCCESS);
    }

    /**
     * 渲染图像
     * @param transform 投影矩阵
     * @param dim       采样的宽度和高度
     * @param sink      异步回调函数
     * @return 图像渲染结果对象
     */
    @NotNull
    public synchronized CaptureResult run(Matrix4 transform,
                            PanoramaSize dim, @NotNull ProgressSink sink) {
        long startTime  = System.currentTimeMillis();
        CaptureResult r = null;

        if(transform == null){
            transform = new Matrix4();
            transform.setIdentity();
        }

        r = createImage(dim);

        sink.accept(0.0F, Message2.format(strings[17]));

        /*
         * 根据目标图像准备缓冲区及内核
         */
        r = prepare(transform, r);

        Dimension d = r.depthSize();
        int workCount = d.width * d.height;

        int localSize = getContext().fitWorkSize(
                kernel, workCount);

        if(!r.isSuccess()){
            return CaptureResult.ofCode(r.getCode());
        }

        try {
            outputBuffer = getContext().createBuffer(1,
                    ClType.CL_FLOAT, 1,
                    CLMemory.Mem.READ_WRITE);

            ClKernel det = getContext().createKernel(
                    OpenClFilter.strings[16]);

            det.resetArgs();
            det.putBufferArg(maskBuffer)
                    .putIntArg(workCount);
            det.enqueue(0, localSize, 0);

            if (outputBuffer == null) {
                /*
                 * 缓冲区无效，中断运行
                 */
                releaseBuffers();
                return CaptureResult.ofCode(Context2.ABORT);
            }

            DoublePoint3 c = new DoublePoint3(transform.m03,
                    transform.m13, transform.m23);
            CameraKernel body = new CameraKernel(c, null, this.getScale());

            sink.accept(10.0F, Message2.format(strings[15]));

            /*
             * 渲染各切片图像，并获取渲染结果
             */
            Point2 gridSize = body.getGridSize();
            double halfAngle = Math.atan(getScale());
            long count = (long)((gridSize.x / halfAngle)
                    * gridSize.y / halfAngle);

            KernelArgs kernelArgs = new KernelArgs(body,
                    getFilters(false), KernelArgs.MODE_ALL);

            // 渲染进度映射到 10% ~ 80%
            ProgressSink tc = sink.wrap((p, msg) -> {
                sink.accept(p == null ? null:(.7F * p + 10.0F), msg);
            });

            r = renderLayer(kernelArgs, tc, count, r);
        }
        catch (Exception ce) {
            String msg = ce.getMessage();
            Log.logger.error(OpenClFilter.strings[9] + msg +
                    "\n" + Log.getStackTrace(ce));
            r = CaptureResult.ofCode(Context2.OCL_KERNEL_ERROR);
        }

        sink.accept(80.0F, Message2.format(OpenClFilter.strings[8]));

        /*
         * 图像渲染结束后对图像进行后处理
         */
        if(r.isSuccess()){
            r = r.withCode(
                    processImages(r.getDepth(), r.getIrgb(), sink));
        }

        releaseBuffers();

        if(r.isSuccess()){
            long costTime = System.currentTimeMillis() - startTime;
            Log.logger.debug(String.format(strings[14],
                    costTime / 1000.0F));

            sink.accept(100.0F, Message2.format(OpenClFilter.strings[5]));
        }
        else{
            sink.fail(strings[6]);
        }

        return r;
    }

    /**
     * 图像渲染前的准备工作
     * @param transform 方位变换矩阵
     * @param result 待定渲染结果
     * @return 图像渲染结果对象
     */
    @NotNull
    @Override
    protected CaptureResult prepare(@Nullable Matrix4 transform,
                      @NotNull CaptureResult result) {
        CLProgram program;
        CaptureResult r;

        setViewTransform(transform);

        /*
         * 必要时重置上下文
         */
        if(BufferUtil.shouldReset()){
            getContext().reset();
        }

        Log.logger.error(OpenClFilter.strings[10] +
                CollectionUtil.describe(getContext().getAllocations()));

        /*
         * 编译及获取内核
         */
        program = getContext().buildProgram(
                OpenClFilter.strings[2]);
        if(program == null){
            Log.logger.error(OpenClFilter.strings[1]);
            r = result.withCode(Context2.COMPILE_FAILED);
            return r;
        }

        kernel = getContext().getKernel(
                OpenClFilter.strings[24]);
        if(kernel == null){
            Log.logger.error(
                    OpenClFilter.strings[12]);
            r = result.withCode(Context2.COMPILE_FAILED);
            return r;
        }

        /*
         * 设置中的缓冲区准备
         */
        if(!getSettings().initBuffers()) {
            r = result.withCode(Context2.CREATE_BUFFERS);
            return r;
        }
        else if(!getSettings().resizeBuffers(getSettings().getBufferSize())) {
            r = result.withCode(Context2.CREATE_BUFFERS);
            return r;
        }

        /*
         * 图像缓冲区分配
         */
        BufferedImage depthImage = result.getDepth();
        if(depthImage == null){
            Log.logger.error(OpenClFilter.strings[4]);
            r = result.withCode(Context2.UNPREPARED);
            return r;
        }

        updateScale(depthImage.getWidth());

        int maxImgLen = depthImage.getWidth() *
                depthImage.getHeight();

        if(maxImgLen <= 0){
            Log.logger.error(OpenClFilter.strings[19]);
            r = result.withCode(Context2.UNPREPARED);
            return r;
        }

        /*
         * GPU设备限制单个申请的缓冲区大小
         */
        int maxBuffLen = (int) Math.min(
                getContext().getDevice().getMaxMemAllocSize() / 4.0F,
                2.6786182E8F);
        int batchCount = maxBuffLen / 20;
        int batches = getContext().fitWorkSize(kernel,
                batchCount / workGroupSize);
        batchCount = batches * workGroupSize;

        try {
            paramBuffer = getContext().allocateBuffer(batchCount, 20,
                    new CLMemory.Mem[]{ CLMemory.Mem.READ_ONLY});
            maskBuffer  = getContext().allocateBuffer(maxImgLen, 28,
                    new CLMemory.Mem[]{ CLMemory.Mem.READ_WRITE});

            Log.logger.debug(OpenClFilter.strings[11] +
                    CollectionUtil.describe(getContext().getAllocations()));
        }
        catch(Exception e) {
            Log.logger.error(OpenClFilter.strings[0]+
                    e.getMessage() + OpenClFilter.strings[13] +
                    maxImgLen + OpenClFilter.strings[20]+
                    maxBuffLen + OpenClFilter.strings[22] +
                    batchCount + OpenClFilter.strings[21] + batches);
            Log.logger.error(Log.getStackTrace(e));
            r = result.withCode(Context2.CREATE_BUFFERS);
            return r;
        }

        /*
         * 矩阵缓冲区分配
         */
        try {
            lhsBuffer = getContext().createMatrixBuffer((Matrix42) null);
            rhsBuffer = getContext().createMatrixBuffer((Matrix42) null);
        }
        catch (ClException ce) {
            Log.logger.error(OpenClFilter.strings[18]+
                    ce.getMessage() + OpenClFilter.strings[7]);
            Log.logger.error(Log.getStackTrace(ce));
            r = result.withCode(Context2.CREATE_BUFFERS);
            return r;
        }

        if(getSettings().isCancelled()){
            r = result.withCode(Context2.ABORT);
            return r;
        }
        r = result.withCode(Context2.SUCCESS);

        return r;
    }

    /**
     * 获取源信息对象
     * @return 源信息对象
     */
    @NotNull
    @Override
    public Document2 createPixelSource() {
        return settings2;
    }

    /**
     * 渲染序号
     * @return 0
     */
    @Override
    protected int getDefaultLevel() {
        return 0;
    }

    /**
     * 解码一段字符串表，各项以长度字符开头
     * @param data   编码数据
     * @param length 首项长度
     * @param key    密钥
     * @param index  写入起点
     * @return 下一个写入位置
     */
    private static int decodeStrings(String data, char length, int key, int index) {
        int pos = 0;
        while (!data.isEmpty()) {
            char[] chars = data.substring(pos, pos + length).toCharArray();
            int n = 0;
            do {
                chars[n] = (char) (chars[n] ^ (key ^ mask(n % 7)));
            } while (++n < chars.length);
            strings[index++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                return index;
            }
            length = data.charAt(pos++);
        }
        return index;
    }

    private static int mask(int i) {
        switch (i) {
            case 0:
                return 95;
            case 1:
                return 27;
            case 2:
                return 93;
            case 3:
                return 78;
            case 4:
                return 86;
            case 5:
                return 74;
            default:
                return 122;
        }
    }
}
