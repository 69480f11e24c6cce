package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import com.jogamp.opencl.CLMemory;
import com.jogamp.opencl.CLProgram;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.Matrix4;
import geom.Matrix42;
import geom.Point2;

import app.benchmark.BufferUtil;
import app.benchmark.ClArray;
import app.benchmark.ClException;
import app.benchmark.ClKernel;
import app.benchmark.ClType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.function.Supplier;

import app.resource.CodedImage;

import app.render.AppSettings;
import render.DemoMode;

public abstract class AbstractClRenderer
{
    private static final int CHANNELS = 3;
    private static final float BLEND_HALF = 0.5f;
    private static final float BLEND_WEIGHT = 0.9f;

    @Nullable
    private Matrix4 viewTransform;
    private double scale;
    private int selectedIndex = -10;

    protected ClArray<FloatBuffer> outputBuffer;
    protected ClArray<ByteBuffer> maskBuffer;
    protected ClArray<ByteBuffer> paramBuffer;

    protected ClArray<FloatBuffer> lhsBuffer;
    protected ClArray<FloatBuffer> rhsBuffer;
    protected int workGroupSize=16;
    private int resultCount=0;

    @NotNull
    private final BufferUtil context;
    protected ClKernel kernel;
    @NotNull
    private final AppSettings settings;
    private static final int MAX_ITEMS=50;
    protected List<KernelArgs> layers = new ArrayList<>();
    private static final String[] STRINGS;

    // Decodes the packed string table
    static
    {
        String[] strings = new String[144];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000f';
        int offset = -1;
        int key = 94;
        boolean secondPart = false;
        while(!packed.isEmpty())
        {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch(index % 7)
                {
                    case 0:
                        mask = 119;
                        break;
                    case 1:
                        mask = 19;
                        break;
                    case 2:
                        mask = 102;
                        break;
                    case 3:
                        mask = 47;
                        break;
                    case 4:
                        mask = 64;
                        break;
                    case 5:
                        mask = 88;
                        break;
                    default:
                        mask = 121;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while(index < chars.length);
            strings[count++] = new String(chars).intern();
            if((offset += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if(secondPart)
            {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0006';
            offset = -1;
            key = 28;
            secondPart = true;
        }
        STRINGS = strings;
    }

    public BufferUtil getContext()
    {
        return this.context;
    }

    public AppSettings getSettings()
    {
        return this.settings;
    }

    public double getScale()
    {
        return this.scale;
    }

    @Nullable
    public Matrix4 getViewTransform()
    {
        return this.viewTransform;
    }

    public void setViewTransform(@Nullable Matrix4 matrix)
    {
        this.viewTransform = matrix;
    }

    public int getSelectedIndex()
    {
        return this.selectedIndex;
    }

    public void setSelectedIndex(int value)
    {
        selectedIndex=value;
    }

    public List<KernelArgs> getLayers()
    {
        return this.layers;
    }

    protected AbstractClRenderer()
    {
        this.context= Objects.requireNonNull(BufferUtil.create());
        this.settings= Objects.requireNonNull(AppSettings.getInstance());
    }

    protected void reset()
    {
        releaseBuffers();
    }

    protected void releaseBuffers()
    {
        lhsBuffer=getContext().release(lhsBuffer);
        rhsBuffer=getContext().release(rhsBuffer);
        releaseParamBuffer();
        maskBuffer=getContext().release(maskBuffer);
        outputBuffer=getContext().release(outputBuffer);
    }

    protected void releaseParamBuffer()
    {
        paramBuffer=getContext().release(paramBuffer);
    }

    /**
     * Prepares the OpenCL program and buffers
     * @param viewTransform The view orientation for the main shader program to use
     * @return Result code indicating the status at the time the method returns
     */
    @NotNull
    protected CaptureResult prepare(@Nullable Matrix4 viewTransform, @NotNull CaptureResult result)
    {
        this.setViewTransform(viewTransform);
        if(BufferUtil.isDebug())getContext().finish();

        Log.LOGGER.error(STRINGS[97]+CollectionUtil.describe(getContext().getDeviceInfo()));
        CLProgram program = getContext().loadProgram(STRINGS[100]);
        if(program==null)
        {
            Log.LOGGER.error(STRINGS[70]);
            return CaptureResult.ofCode(Context2.COMPILE_FAILED);
        }

        // Retrieve the kernel
        kernel=getContext().loadKernel(STRINGS[63]);
        if(kernel==null)
        {
            Log.LOGGER.error(STRINGS[15]);
            return CaptureResult.ofCode(Context2.COMPILE_FAILED);
        }

        if(!getSettings().isPrepared())
        {
            return CaptureResult.ofCode(Context2.CREATE_BUFFERS);
        }
        if(!getSettings().checkMode(getSettings().getMode()))
        {
            return CaptureResult.ofCode(Context2.CREATE_BUFFERS);
        }
        final BufferedImage image = result.getDepth();
        if(image==null)
        {
            Log.LOGGER.error(STRINGS[79]);
            return CaptureResult.ofCode(Context2.UNPREPARED);
        }
        updateScale(image.getWidth());
        final int size = image.getWidth() * image.getHeight();
        if(size <= 0)
        {
            Log.LOGGER.error(STRINGS[74]);
            return CaptureResult.ofCode(Context2.UNPREPARED);
        }

        final int maxAlloc = (int) Math.min(getContext().getDevice().getMaxMemAllocSize() / 4.0F, 2.6786182E08F);
        // Each parameter record is 20 bytes
        final int dataLength = maxAlloc / 20;
        final int groupCount = getContext().computeGroups(kernel, dataLength / workGroupSize);
        final int itemCount = groupCount * workGroupSize;
        try
        {
            paramBuffer = getContext().createBuffer(itemCount, 20, new CLMemory.Mem[]{CLMemory.Mem.READ_ONLY});
            maskBuffer = getContext().createBuffer(size, 28, new CLMemory.Mem[]{CLMemory.Mem.READ_WRITE});
            Log.LOGGER.debug(STRINGS[83]+CollectionUtil.describe(getContext().getDeviceInfo()));
        }
        catch(Exception ex)
        {
            Log.LOGGER.error(STRINGS[22] + ex.getMessage()
                + STRINGS[8] + size
                + STRINGS[93] + maxAlloc
                + STRINGS[134] + itemCount
                + STRINGS[53] + groupCount);
            Log.LOGGER.error(Log.stackTrace(ex));
            return CaptureResult.ofCode(Context2.CREATE_BUFFERS);
        }
        try
        {
            lhsBuffer=getContext().allocate((Matrix42) null);
            rhsBuffer=getContext().allocate((Matrix42) null);
        }
        catch(ClException ex)
        {
            Log.LOGGER.error(STRINGS[95] + ex.getMessage() + STRINGS[104]);
            Log.LOGGER.error(Log.stackTrace(ex));
            return CaptureResult.ofCode(Context2.CREATE_BUFFERS);
        }
        if(getSettings().isCancelled())
        {
            return CaptureResult.ofCode(Context2.ABORT);
        }

        return result.withCode(Context2.SUCCESS);
    }

    private Context2 runFilter(RenderFilter item)
    {
        return runFilterWithTransform(item.getProjector(), item.getTransform());
    }

    /**
     * Populates the matrix buffers with the combined model transformation
     * @param scaler Projector supplying its own matrix
     * @param matrix Transformation matrix applied first
     * @return Code on how the upload terminated
     */
    private Context2 runFilterWithTransform(Object scaler, Matrix4 matrix)
    {
        Matrix4 frame = scaler instanceof Options2 options ? options.getMatrix(false) : Distances.identity();
        return dispatchBuffers(new Matrix42(Transforms.multiply(new Matrix4[]{matrix, frame, getViewTransform()})));
    }

    /**
     * Uploads a matrix and its inverse to the OpenCL buffers
     * @param value Transformation matrix for this item's geometry
     * @return Code on how the upload terminated
     */
    private Context2 dispatchBuffers(Matrix42 value)
    {
        Matrix42 inverse = null;
        try
        {
            inverse = Transforms.invert(value);

            getContext().write(lhsBuffer, value);
            getContext().write(rhsBuffer, inverse);
            if(!getContext().validate(lhsBuffer, false))
            {
                throw new ContextException(STRINGS[86], Context2.EXCEPTION);
            }
            if(!getContext().validate(rhsBuffer, false))
            {
                throw new ContextException(STRINGS[129], Context2.EXCEPTION);
            }
        }
        catch(Exception ex)
        {
            Log.LOGGER.error(STRINGS[5] + ex.getMessage() + STRINGS[96] + getViewTransform() + STRINGS[16] + inverse
                + STRINGS[122] + lhsBuffer + STRINGS[36] + rhsBuffer);
            Log.LOGGER.error(Log.stackTrace(ex));
            return Context2.CREATE_BUFFERS;
        }
        return Context2.SUCCESS;
    }

    /**
     * Focal length for a view angle of one full turn divided by the count
     * @param count Number of models to account for
     * @return Focal length of the current perspective region
     */
    public static float computeFocalLength(int count)
    {
        final double t=(Math.PI * 2.0) / (count);
        return (float)(2.0 * Math.tan(t / 2.0));
    }

    /**
     * Changes the current zoom level as a function of the model count
     * @param count Number of models to account for
     * @return The new scaling factor
     */
    public double updateScale(int count)
    {
        scale=computeFocalLength(count);
        DemoMode mode = getSettings().getMode();
        if(mode != null)
        {
            scale=getScale()/getSettings().getDemoSettings(mode).getFactor();
        }
        return getScale();
    }

    /**
     * Chooses a planar or angular projection layer based on the
     * angular range the function's bounding box covers as seen from the origin
     * @param origin Origin of the view
     * @param nz Limiting depth passed to the created layer
     * @return Layer enclosing the projection volume, or null if none applies
     */
    protected static Filter3 createProjectedLayer(ImplicitFunction function, DoublePoint3 origin, double nz)
    {
        if(function instanceof Node7 node)
        {
            BoundingBox2 box = node.getBounds();
            if(!BoundingBox2.isValid(box))
            {
                return null;
            }
            DoublePoint3 min = box.getMin();
            Matrix4 transform = node.getGlobalTransform();
            DoublePoint3 projection=new DoublePoint3(min);
            if(transform!=null)transform.transform(projection);
            final DoubleVector3 normal = Distances.difference(origin, projection);
            final Matrix4 ray = Distances.lookAt(origin, normal, Distances.up());

            final Point2 angle = new Point2();

            for(FloatPoint3 corner : box.getCorners())
            {
                if(transform!=null)transform.transform(corner);
                ray.transform(corner);
                final DoubleVector3 direction = new DoubleVector3(corner);
                direction.normalize();
                if (corner.z>=0.0F)
                {
                    Log.LOGGER.error(STRINGS[71]);
                    return new PlanarLayer(origin, null, nz);
                }
                final Point2 polar = new Point2(Math.atan2(direction.x, -direction.z), Math.atan2(direction.y, -direction.z));
                angle.x = Math.max(angle.x, 2.0 * Math.abs(polar.x));
                angle.y = Math.max(angle.y, Math.min(Math.PI, 2.0 * Math.abs(polar.y)));
            }
            if(angle.x > 0.9 * Math.PI
                || angle.y > 0.9 * Math.PI)
            {
                return new PlanarLayer(origin, null, nz);
            }
            Log.LOGGER.debug(
                String.format(STRINGS[52]
                    ,(angle.x * 180.0 / Math.PI)
                    ,(angle.y * 180.0 / Math.PI)));
            final ViewFrustum params = new ViewFrustum(
                origin, Distances.up(), normal,
                angle.x / 2.0,
                angle.y / 2.0,
                0.1, 600.0
            );
            return new AdaptiveCullNode(params, null, nz, 0.0, (item)->false, Quality.PROJECT_BB_BERNARD);
        }
        if(function instanceof ImplicitFunction)
        {
            return new PlanarLayer(origin,null, nz);
        }
        return null;
    }

    /**
     * Runs the main kernel on the parameters collected so far
     * @return Exit code indicating whether execution was completed normally
     */
    private synchronized Context2 runKernel(int itemCount, Dimension size, ParserSettings2 processor)
    {
        if(itemCount<=0)
        {
            // Nothing was collected
            return Context2.SUCCESS;
        }

        Context2 status=Context2.UNPREPARED;
        String message="";

        if(getSettings() == null)
        {
            message=STRINGS[102];
        }
        else if(getSettings().isCancelled())
        {
            status=Context2.ABORT;
            message=STRINGS[130];
        }
        else if(size==null)
        {
            message=STRINGS[127];
        }
        else if(resultCount<0)
        {
            message=STRINGS[34];
        }
        else if(kernel==null)
        {
            message=STRINGS[50];
        }
        else if(paramBuffer==null)
        {
            message=STRINGS[116];
        }
        else if(outputBuffer==null)
        {
            message=STRINGS[38];
        }
        else if(rhsBuffer==null)
        {
            message=STRINGS[75];
        }
        else if(maskBuffer==null)
        {
            message=STRINGS[2];
        }
        else if(getSettings().getColorBuffer()==null)
        {
            message=STRINGS[133];
        }
        else if(getSettings().getPointBuffer()==null)
        {
            message=STRINGS[84];
        }
        else if(getSettings().getAuxBuffer()==null)
        {
            message=STRINGS[23];
        }
        else if(getSettings().getDepthBuffer()==null)
        {
            message=STRINGS[42];
        }
        else
        {
            status=Context2.SUCCESS;
        }

        if(status!=Context2.SUCCESS)
        {
            processor.error(message);
            return status;
        }

        ClArray imageBuffer = getSettings().getColorBuffer();

        ContextException ex = null;

        try
        {
            kernel.bind();
        }
        catch(Exception ex2)
        {
            ex=new ContextException(STRINGS[43],Context2.OCL_KERNEL_ERROR,ex2);
        }
        if(ex==null)
        {
            try
            {
                kernel.clearArgs();
                int width = (int)size.getWidth(), height = (int)size.getHeight();
                kernel
                    .bufferArg(paramBuffer)
                    .intArg(itemCount)
                    .intArg(workGroupSize)
                    .intArg(width)
                    .intArg(height)
                    .bufferArg(outputBuffer)
                    .bufferArg(imageBuffer)
                    .intArg(resultCount)
                    .intArg(getSelectedIndex())
                    .bufferArg(rhsBuffer)
                    .bufferArg(getSettings().getPointBuffer())
                    .bufferArg(maskBuffer)
                    .bufferArg(getSettings().getAuxBuffer())
                    .bufferArg(getSettings().getDepthBuffer())
                    .bufferArg(getSettings().getResultBuffer())
                    ;
            }
            catch(Exception ex2)
            {
                ex=new ContextException(STRINGS[91],Context2.OCL_KERNEL_ERROR,ex2);
            }
        }

        int count = getContext().computeGroups(kernel, itemCount);

        if(ex==null)
        {
            try
            {
                if(getSettings().isCancelled())
                {
                    return Context2.SKIPPED;
                }

                if(!getContext().isReadable(paramBuffer))throw new Exception(STRINGS[123]);
                kernel.submit(0,count,0,false);
            }
            catch(Exception ex2)
            {
                ex=new ContextException(STRINGS[117],Context2.OCL_KERNEL_ERROR,ex2);
            }
        }

        if(ex!=null)
        {
            message=ex.getMessage()
                + STRINGS[25] + paramBuffer.getSize()
                + STRINGS[108] + itemCount
                + STRINGS[65] + workGroupSize
                + STRINGS[49] + size.getWidth()
                + STRINGS[55] + size.getHeight()
                + STRINGS[48] + outputBuffer.getSize()
                + STRINGS[45] + getSettings().getColorBuffer().getSize()
                + STRINGS[81] + resultCount
                + STRINGS[0] + getSelectedIndex()
                + STRINGS[82] + rhsBuffer.getSize()
                + STRINGS[119] + getSettings().getPointBuffer().getSize()
                + STRINGS[88] + maskBuffer.getSize()
                + STRINGS[3] + getSettings().getAuxBuffer().getSize()
                + STRINGS[136] + getSettings().getDepthBuffer().getSize()
                + STRINGS[12] + getSettings().getResultBuffer().getSize()
            ;
            processor.report(message,ex);
            return ex.getContext();
        }

        return Context2.SUCCESS;
    }

    /**
     * Computes the depth mask of an image with the mask and fill kernels
     * @return Exit code indicating whether execution was completed normally
     */
    protected synchronized Context2 buildMask(CodedImage image, @NotNull ParserSettings2 processor)
    {
        ClKernel maskKernel = getContext().loadKernel(STRINGS[103]);
        ClKernel fillKernel = getContext().loadKernel(STRINGS[61]);
        Context2 status=Context2.MASK;
        String message="";

        if(getSettings()==null)
        {
            message=STRINGS[32];
        }
        else if(getSettings().isCancelled())
        {
            message=STRINGS[112];
            status=Context2.ABORT;
        }
        else if(maskKernel==null)
        {
            message=STRINGS[57];
        }
        else if(fillKernel==null)
        {
            message=STRINGS[39];
        }
        else if(lhsBuffer==null)
        {
            message=STRINGS[24];
        }
        else if(getSettings().getResultBuffer()==null)
        {
            message=STRINGS[107];
        }
        else
        {
            status=Context2.SUCCESS;
        }

        if(status!=Context2.SUCCESS)
        {
            Log.LOGGER.error(STRINGS[66] + message);
            return status;
        }

        ContextException ex = null;
        if(image==null)
        {
            processor.error(STRINGS[20]);
            return Context2.UNPREPARED;
        }
        if(!image.isReady())
        {
            processor.error(STRINGS[33]);
            return Context2.UNPREPARED;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int total = width * height;
        if(total<=0)
        {
            processor.error(STRINGS[44]);
            return Context2.UNPREPARED;
        }
        int maskGroups = getContext().computeGroups(maskKernel, total / 2);
        int fillGroups = getContext().computeGroups(fillKernel, total);
        outputBuffer = getContext().release(outputBuffer);
        int itemCount = AppContext4.getInstance().getItemList().size();
        if(itemCount==0)
        {
            Log.LOGGER.error(STRINGS[54]);
        }
        // Each item and view holds 33 floats
        if(((FloatBuffer) getSettings().getPointBuffer().getBuffer()).capacity() != itemCount * getSettings().getViews().size() * 33)
        {
            processor.error(STRINGS[101]);
            return Context2.MASK;
        }
        runFilterWithTransform(createPixelSource(), null);
        ClArray imageArray = null;
        try
        {
            BufferedImage source = image.getImage();
            imageArray = getContext().uploadImage(source, CLMemory.Mem.READ_ONLY);
            outputBuffer = getContext().createBuffer(total, ClType.CL_FLOAT, 1, CLMemory.Mem.READ_WRITE);
        }
        catch(Exception ex2)
        {
            ex=new ContextException(STRINGS[19],Context2.CREATE_BUFFERS,ex2);
        }
        if(ex==null)
        {
            if(imageArray==null)
            {
                ex=new ContextException(STRINGS[14],Context2.MASK);
            }
            else if(outputBuffer==null)
            {
                ex=new ContextException(STRINGS[31],Context2.MASK);
            }
        }
        if(ex==null)
        {
            try
            {
                maskKernel.clearArgs();
                maskKernel
                    .bufferArg(outputBuffer)
                    .bufferArg(maskBuffer)
                    .bufferArg(imageArray)
                    .bufferArg(getSettings().getResultBuffer())
                    .bufferArg(lhsBuffer)
                    .bufferArg(getSettings().getPointBuffer())
                    .intArg(width)
                    .intArg(height);
                fillKernel.clearArgs();
                fillKernel.bufferArg(outputBuffer).intArg(width).intArg(height);
            }
            catch(Exception ex2)
            {
                ex=new ContextException(STRINGS[78],Context2.MASK,ex2);
            }
        }
        if(ex==null)
        {
            try
            {
                maskKernel.bind();
                if(!getContext().isReadable(getSettings().getResultBuffer()))
                {
                    ex=new ContextException(STRINGS[64],Context2.OCL_KERNEL_ERROR);
                }
                else
                {
                    maskKernel.enqueue(0, maskGroups, 0);
                }
            }
            catch(Exception ex2)
            {
                ex=new ContextException(STRINGS[126],Context2.OCL_KERNEL_ERROR,ex2);
            }
        }
        if(ex==null)
        {
            try
            {
                fillKernel.bind();
                fillKernel.enqueue(0, fillGroups, 0);
            }
            catch(Exception ex2)
            {
                ex=new ContextException(STRINGS[1],Context2.OCL_KERNEL_ERROR,ex2);
            }
        }
        if(ex!=null)
        {
            status=ex.getContext();
            String errorMessage=ex.getMessage();
            String outputSize=outputBuffer!=null?String.valueOf(outputBuffer.getSize()):STRINGS[35];
            String maskSize=maskBuffer!=null?String.valueOf(maskBuffer.getSize()):STRINGS[58];
            String lhsSize=lhsBuffer!=null?String.valueOf(lhsBuffer.getSize()):STRINGS[58];
            String resultSize=getSettings().getResultBuffer()!=null?String.valueOf(getSettings().getResultBuffer().getSize()):STRINGS[58];
            String imageSize=imageArray!=null?String.valueOf(imageArray.getSize()):STRINGS[58];
            long pointSize=getSettings().getPointBuffer().getSize();
            String trace=Log.stackTrace(ex.getCause());
            processor.error(STRINGS[7] + errorMessage
                + STRINGS[99] + fillGroups
                + STRINGS[90] + maskGroups
                + STRINGS[87] + outputSize
                + STRINGS[94] + maskSize
                + STRINGS[142] + lhsSize
                + STRINGS[27] + resultSize
                + STRINGS[13] + imageSize
                + STRINGS[135] + pointSize
                + STRINGS[140] + width
                + STRINGS[6] + height
                + STRINGS[68] + trace);
            outputBuffer = getContext().release(outputBuffer);
        }
        Log.LOGGER.debug(STRINGS[118]);
        getContext().release(imageArray);
        return status;
    }

    @NotNull
    protected abstract Object createPixelSource();

    /**
     * Reads a kernel output buffer back into a color-coded image for inspection
     */
    public void downloadToImage(ClArray<FloatBuffer> buffer, CodedImage image)
    {
        ImageWriter.checkImage(image.getImage(),STRINGS[46]);
        if(!getContext().read(buffer,true))return;
        int width=image.getWidth();
        int height=image.getHeight();

        BufferedImage result=
            new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
        FloatBuffer b=buffer.getBuffer();
        for(int i=0; i<width*height; i++)
        {
            float v=b.get(i);
            int row=i/width;
            int column=i%width;

            if(v==0.0F)
            {
                result.setRGB(column,row,Color.BLACK.getRGB());
            }
            else if(v==Float.POSITIVE_INFINITY)
            {
                result.setRGB(column,row,Color.CYAN.getRGB());
            }
            else if(v==Float.NEGATIVE_INFINITY)
            {
                result.setRGB(column,row,Color.RED.getRGB());
            }
            else if(v>0.0F)
            {
                result.setRGB(column,row,Color.GREEN.getRGB());
            }
            else if(v<0.0F)
            {
                result.setRGB(column,row,Color.YELLOW.getRGB());
            }
            else if(Float.isNaN(v))
            {
                result.setRGB(column,row,Color.GRAY.getRGB());
            }
            else
            {
                result.setRGB(column,row,Color.PINK.getRGB());
            }
        }

        ImageWriter.checkImage(result,STRINGS[139]);
    }

    /**
     * Streams the points of every item in a layer through the parameter buffer
     * and runs the kernel whenever the buffer fills
     */
    protected final synchronized CaptureResult renderLayer(KernelArgs layer, @NotNull ParserSettings2 processor, long budget, CaptureResult result)
    {
        if(!result.isValid())
        {
            return CaptureResult.ofCode(Context2.UNPREPARED);
        }
        if(kernel==null)
        {
            getContext().printInfo();
            processor.error(STRINGS[131]);
            return CaptureResult.ofCode(Context2.COMPILE_FAILED);
        }
        PointEstimate estimate = estimate(layer, budget);
        if(estimate.getCount()==0L)
        {
            processor.accept(-1.0F, Message2.format(STRINGS[85], new Object[0]));
        }
        ByteBuffer buffer = paramBuffer.getBuffer();
        buffer.rewind();
        AtomicLong processed = new AtomicLong(0L);
        Context2 status = runLayer(layer, createFlush(result.getDepth(), processor, estimate, buffer, processed));
        if(status!=Context2.SUCCESS)
        {
            return CaptureResult.ofCode(status);
        }
        if(processed.get() > estimate.getCount())
        {
            processor.warn(STRINGS[21] + processed.get() + "" + estimate.getCount());
        }
        return result.withCode(getSettings().isCancelled() ? Context2.ABORT : Context2.SUCCESS);
    }

    private final Supplier<Context2> createFlush(@NotNull BufferedImage image, @NotNull ParserSettings2 processor, PointEstimate estimate, ByteBuffer buffer, AtomicLong processed)
    {
        return () ->
        {
            if(getSettings().isCancelled())
            {
                return Context2.ABORT;
            }
            int position = buffer.position();
            if(position==0)
            {
                return Context2.SUCCESS;
            }
            // Each record is 20 bytes
            int count = position / 20;
            buffer.rewind();
            long total = processed.addAndGet(count);
            Log.LOGGER.debug(STRINGS[29] + count);
            processor.accept(CollectionUtil.clamp(100.0F * total / estimate.getCount(), 0.0F, 100.0F),
                total + Message2.format(STRINGS[30], new Object[0]));
            return runKernel(count, new Dimension(image.getWidth(), image.getHeight()), processor);
        };
    }

    private final Predicate<OctreeNode> createWriter(ByteBuffer buffer, Supplier<Context2> flush, Predicate<SamplePoint> pointFilter)
    {
        return shape ->
        {
            CachedShape group = (CachedShape) shape;
            if(pointFilter==null)
            {
                Iterator<?> iterator = group.pointIterator();
                while(iterator.hasNext())
                {
                    writePoint(buffer, flush, (SamplePoint) iterator.next());
                }
            }
            else
            {
                Iterator<?> iterator = group.pointIterator();
                while(iterator.hasNext())
                {
                    SamplePoint point = (SamplePoint) iterator.next();
                    if(pointFilter.test(point))
                    {
                        writePoint(buffer, flush, point);
                    }
                }
            }
            group.release(false);
            return !getSettings().isCancelled();
        };
    }

    /**
     * Appends one 20 byte point record, flushing the buffer first when it is full
     */
    private final void writePoint(ByteBuffer buffer, Supplier<Context2> flush, SamplePoint point)
    {
        int position = buffer.position();
        if(buffer.capacity() - position < 20)
        {
            Context2 status = flush.get();
            if(status!=Context2.SUCCESS)
            {
                getSettings().abort();
                String message;
                if(status==Context2.ABORT)
                {
                    message=STRINGS[141];
                }
                else
                {
                    message=STRINGS[106] + status;
                }
                throw new ContextException(message, status);
            }
        }
        try
        {
            buffer.putFloat((float) point.getX()).putFloat((float) point.getY()).putFloat((float) point.getZ()).putInt(point.getIndex()).putInt(point.getFlags());
        }
        catch(Exception ex)
        {
            throw new ContextException(STRINGS[80], Context2.CREATE_BUFFERS, ex);
        }
    }

    private final Predicate<OctreeNode> withFilter(Filter3 filter, Predicate<OctreeNode> predicate)
    {
        return shape ->
        {
            if(!filter.test(shape))
            {
                return false;
            }
            return predicate.test(shape);
        };
    }

    private final Context2 runLayer(KernelArgs layer, Supplier<Context2> flush)
    {
        Iterator<?> iterator = layer.getItems().iterator();
        while(iterator.hasNext())
        {
            RenderFilter item = (RenderFilter) iterator.next();
            Filter3 filter = item.adjustFilter(layer.getFilter());
            Context2 status = runFilter(item);
            if(status!=Context2.SUCCESS)
            {
                return status;
            }
            Context2 dispatched = runFilterWithTransform(item.getOptions(), layer.getTransform());
            if(dispatched!=Context2.SUCCESS)
            {
                return dispatched;
            }
            Predicate<OctreeNode> writer = createWriter(paramBuffer.getBuffer(), flush, item.getPointFilter((OctreeNode) null));
            Predicate<OctreeNode> combined = null;
            if(writer!=null)
            {
                combined = withFilter(filter, writer);
            }
            Context2 result;
            if(writer!=null && combined!=null)
            {
                result = item.forEachShape(combined);
            }
            else
            {
                result = Context2.PROJECTION;
            }
            if(result==Context2.SUCCESS && getSettings().isCancelled())
            {
                result = Context2.ABORT;
            }
            if(result!=Context2.SUCCESS)
            {
                Log.LOGGER.error(STRINGS[137]);
                releaseBuffers();
                return result;
            }
            Context2 flushed = flush.get();
            if(flushed!=Context2.SUCCESS)
            {
                Log.LOGGER.error(STRINGS[128]);
                return flushed;
            }
        }
        return Context2.SUCCESS;
    }

    protected final List<?> collectItems(boolean fromScene)
    {
        if(!fromScene)
        {
            return AppContext4.getInstance().getItems();
        }
        List<Object> list = new ArrayList<>();
        Iterator<?> iterator = getSettings().getEntries().iterator();
        while(iterator.hasNext())
        {
            SceneEntry entry = (SceneEntry) iterator.next();
            if(entry.getObject() instanceof ItemHolder)
            {
                list.add(((ItemHolder) entry.getObject()).getItem());
            }
        }
        return list;
    }

    /**
     * The point clouds a layer renders: those the scene's objects hold, or those the settings hold (while they hold
     * none, the cloud of the pixel source's document)
     * @param fromScene whether to take them from the scene
     */
    protected List<RenderFilter> getFilters(boolean fromScene)
    {
        if(!fromScene)
        {
            List<RenderFilter> list = new ArrayList<>(getSettings().getFilters());
            if(list.isEmpty() && createPixelSource() instanceof Document2<?> document && document.getResult() != null)
            {
                list.add(new RenderFilter(document.getResult().getRoot(), null, null, null));
            }
            return list;
        }
        List<RenderFilter> list = new ArrayList<>();
        for(SceneEntry entry : getSettings().getEntries())
        {
            if(entry.getObject() instanceof ItemHolder holder)
            {
                list.add(holder.getItem());
            }
        }
        return list;
    }

    /** As {@link #renderLayer(KernelArgs, ParserSettings2, long, CaptureResult)}, reporting to a progress sink. */
    protected final CaptureResult renderLayer(KernelArgs layer, @NotNull ProgressSink sink, long budget, CaptureResult result)
    {
        return renderLayer(layer, toSettings(sink), budget, result);
    }

    /** As {@link #processImages(BufferedImage, BufferedImage, ParserSettings2)}, reporting to a progress sink. */
    protected final Context2 processImages(BufferedImage depth, BufferedImage desktop, @NotNull ProgressSink sink)
    {
        return processImages(depth, desktop, toSettings(sink));
    }

    /** The log of a render step that hands its progress, status and errors to the sink (and logs its errors). */
    private static ParserSettings2 toSettings(ProgressSink sink)
    {
        return new ParserSettings2()
        {
            @Override
            public void accept(Float progress, String message)
            {
                sink.accept(progress, message);
            }

            @Override
            public void setStatus(String message)
            {
                sink.info(message);
            }

            @Override
            public void warn(String message)
            {
                Log.logger.warn(message);
                sink.info(message);
            }

            @Override
            public void error(String message)
            {
                Log.logger.error(message);
                sink.fail(message);
            }
        };
    }

    private final Context2 setupScene(Scene scene, int index)
    {
        Campaign sceneSource = scene.getHolder().getItem().getCampaign();
        Object pixelSource = createPixelSource();
        if(index>=0)
        {
            if(pixelSource==sceneSource)
            {
                index = getDefaultLevel();
            }
            else
            {
                index = 0;
            }
            setSelectedIndex(index);
        }
        if(!getSettings().setup(scene,null,index))
        {
            this.resultCount=0;
            releaseBuffers();
            return Context2.CREATE_BUFFERS;
        }
        this.resultCount = getSettings().getResultCount();
        if(this.resultCount<0)
        {
            Log.LOGGER.error(STRINGS[47] + this.resultCount);
            return Context2.CREATE_BUFFERS;
        }
        return Context2.SUCCESS;
    }

    protected abstract int getDefaultLevel();

    /**
     * Estimates how many points a layer will produce
     */
    private static PointEstimate estimate(KernelArgs layer, long budget)
    {
        long start = System.currentTimeMillis();
        Filter3 filter = layer.getFilter();
        int factor = filter.getMode() == Quality.EYE_BASED ? 4 : 50;
        List<?> items = layer.getItems();
        long limit = budget * factor;
        PointEstimate estimate = new PointEstimate(50, items);
        estimate.sample(filter);
        long sampled = System.currentTimeMillis();
        if(estimate.getSampleCount()==0L)
        {
            Log.LOGGER.error(STRINGS[138]);
            return estimate;
        }
        estimate.setBudget(limit);
        double total = 1.0;
        Iterator<?> iterator = items.iterator();
        while(iterator.hasNext())
        {
            total += ((RenderFilter) iterator.next()).getShape().getPointCount();
        }
        double percent = 100.0F * estimate.getCount() / total;
        Log.LOGGER.info(String.format(STRINGS[143], filter.getMode(), estimate.getCount() / 1E06,
            total / 1E06, percent, estimate.getRatio(),
            estimate.getSampleCount() / 1E06, sampled - start));
        return estimate;
    }

    @Deprecated
    public abstract boolean isSupported();

    protected final synchronized Context2 processImages(BufferedImage depth, BufferedImage desktop, @NotNull ParserSettings2 processor)
    {
        Context2 status=Context2.UNPREPARED;
        String message="";

        if(getSettings()==null)
        {
            message=STRINGS[9];
        }
        else if(getSettings().isCancelled())
        {
            status=Context2.ABORT;
            message=STRINGS[110];
        }
        else if(depth==null)
        {
            message=STRINGS[67];
        }
        else if(desktop==null)
        {
            message=STRINGS[92];
        }
        else if(maskBuffer==null)
        {
            message=STRINGS[120];
        }
        else if(outputBuffer==null)
        {
            message=STRINGS[60];
        }
        else if(lhsBuffer==null)
        {
            message=STRINGS[111];
        }
        else if(getSettings().getAuxBuffer()==null)
        {
            message=STRINGS[40];
        }
        else if(getSettings().getDepthBuffer()==null)
        {
            message=STRINGS[59];
        }
        else if(isSupported() != (getSelectedIndex() == -1))
        {
            message=STRINGS[132] + getSelectedIndex();
        }
        else
        {
            status=Context2.SUCCESS;
        }

        if(status!=Context2.SUCCESS)
        {
            processor.error(STRINGS[89] + message);
            return status;
        }

        ClArray imageBuffer=null;
        ClArray halfMatrix=null;

        final int width=depth.getWidth();
        final int height=depth.getHeight();
        ClKernel kernel0=getContext().loadKernel(STRINGS[62]);
        if(kernel0==null)
        {
            processor.error(STRINGS[72]);
            status=Context2.COMPILE_FAILED;
        }

        final int total=width*height;
        int group = getContext().computeGroups(kernel0,total);

        try
        {
            imageBuffer=getContext().allocate(total,ClType.CL_UCHAR,4,new CLMemory.Mem[]{CLMemory.Mem.WRITE_ONLY});
            halfMatrix=getContext().allocate(total,ClType.CL_UCHAR,4,new CLMemory.Mem[]{CLMemory.Mem.WRITE_ONLY});
        }
        catch(Exception ex)
        {
            processor.error(STRINGS[73] + ex.getMessage() + "\n" + Log.stackTrace(ex));
            status=Context2.CREATE_BUFFERS;
        }

        if(status==Context2.SUCCESS)
        {
            try
            {
                processor.status(STRINGS[113]);
                kernel0.clearArgs();
                kernel0
                    .bufferArg(imageBuffer)
                    .bufferArg(halfMatrix)
                    .bufferArg(maskBuffer)
                    .bufferArg(outputBuffer)
                    .bufferArg(lhsBuffer)
                    .intArg(width)
                    .intArg(height)
                    .bufferArg(getSettings().getAuxBuffer())
                    .bufferArg(getSettings().getDepthBuffer())
                    .intArg(getSelectedIndex())
                    ;
                kernel0.enqueue(0,group,0);
            }
            catch(Exception ex)
            {
                message=STRINGS[98] + ex.getMessage() + "\n" + Log.stackTrace(ex)
                    + STRINGS[114] + group
                    + STRINGS[56] + imageBuffer.getSize()
                    + STRINGS[11] + halfMatrix.getSize()
                    + STRINGS[121] + maskBuffer.getSize()
                    + STRINGS[76] + outputBuffer.getSize()
                    + STRINGS[77] + lhsBuffer.getSize()
                    + STRINGS[125] + width
                    + STRINGS[41] + height
                    + STRINGS[28] + getSettings().getAuxBuffer().getSize()
                    + STRINGS[37] + getSettings().getDepthBuffer().getSize()
                    + STRINGS[124] + getSelectedIndex();
                processor.error(message + STRINGS[115]);
                processor.trace(Log.stackTrace(ex));
                status=Context2.OCL_KERNEL_ERROR;
            }
        }

        if(status==Context2.SUCCESS)
        {
            Log.LOGGER.debug(STRINGS[4]);
            try
            {
                if(depth==null)
                {
                    Log.LOGGER.error(STRINGS[10]);
                }
                processor.status(STRINGS[51]);
                getContext().writeImage(depth,imageBuffer);
                getContext().writeImage(desktop,halfMatrix);
            }
            catch(Exception ex)
            {
                processor.error(STRINGS[69] + ex.getMessage() + "\n" + Log.stackTrace(ex));
                status=Context2.DL_BUFFERS;
            }
        }
        getContext().release(imageBuffer);
        getContext().release(halfMatrix);

        return status;
    }

    private final void applyMask(BufferedImage depth, BufferedImage desktop, int filterSize)
    {
        final BufferUtil context=BufferUtil.create();

        final int width=desktop.getWidth();
        final int height=desktop.getHeight();
        final ClKernel blurKernel=context.loadKernel(STRINGS[26]);
        final int pass1=context.computeGroups(blurKernel,width*height);

        ClArray maskValues=null;
        ClArray maskWork=null;
        try
        {
            maskValues=getContext().createImage(desktop,CLMemory.Mem.READ_WRITE);
            maskWork=context.allocateBuffer(pass1,ClType.CL_CHAR,1,CLMemory.Mem.READ_ONLY);
        }
        catch(Exception ex)
        {
            Log.LOGGER.error(STRINGS[109] + ex.getMessage() + "\n" + Log.stackTrace(ex));
            getContext().release(maskValues);
            getContext().release(maskWork);
            return;
        }
        final IntBuffer buffImage=(IntBuffer)maskValues.getBuffer();
        final ByteBuffer buffWork=(ByteBuffer)maskWork.getBuffer();
        try
        {
            // One flag per pixel: set where the pixel is not empty
            for(int i=0; i<buffImage.capacity(); i++)
            {
                buffWork.put((byte)(buffImage.get()==0?0:1));
            }
            if(!context.validate(maskWork,false))
            {
                throw new Exception(STRINGS[17]);
            }
        }
        catch(Exception ex)
        {
            Log.LOGGER.error(STRINGS[105] + ex.getMessage() + "\n" + Log.stackTrace(ex));
            return;
        }
        try
        {
            blurKernel.clearArgs();
            blurKernel
                .bufferArg(maskValues)
                .bufferArg(maskWork)
                .intArg(width)
                .intArg(height)
                .intArg(CHANNELS)
                .floatArg(BLEND_HALF)
                .floatArg(BLEND_WEIGHT)
            ;
            blurKernel.enqueue(0,pass1,0);
            getContext().writeImage(desktop,maskValues);
        }
        catch(Exception ex)
        {
            Log.LOGGER.error(STRINGS[18] + ex.getMessage() + "\n" + Log.stackTrace(ex));
            return;
        }
        getContext().release(maskWork);
        getContext().release(maskValues);
    }
}
