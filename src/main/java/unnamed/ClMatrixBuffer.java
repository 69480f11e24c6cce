/*
 * Keeps two device buffers for a set of map features: a byte buffer built from all collected
 * features, which also yields one selection flag per feature, and a float buffer of transform data
 * for each selected feature under each projector. updateSelected drives a rebuild by calling
 * prepareBuffers for the bytes and then updateBuffers for the floats. Each dirty flag is cleared
 * only after its buffer uploads successfully. initialize must run first, because it acquires the
 * BufferUtil context that both builders check. Separately, the owner and busy fields let one
 * caller claim the buffer, and waitForOwner can poll until the current owner calls releaseOwner.
 */
package unnamed;

import annotations.Nullable;

import app.benchmark.BufferUtil;
import app.benchmark.ClArray;
import app.benchmark.ClType;

import com.jogamp.opencl.CLMemory;

import geom.Matrix4;
import geom.Matrix42;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.util.Pair;

public abstract class ClMatrixBuffer extends Hooks
{
    /**
     * Device copy of the per-item, per-projector transform floats, reallocated by updateBuffers
     * only when the needed capacity changes.
     */
    protected ClArray<FloatBuffer> floatBuffer;
    /**
     * Device copy built by prepareBuffers from the collected features.
     */
    protected ClArray<ByteBuffer> byteBuffer;
    /**
     * Floats written for each item under each projector; updateBuffers sizes the buffer with it
     * and fillBuffer checks the written count against it.
     */
    public static final int FLOATS_PER_ITEM = 33;

    /**
     * Features collected by the last prepareBuffers call; selected is indexed in parallel with
     * this list.
     */
    protected List< AbstractMapFeature> items;
    protected boolean[] selected;

    /**
     * Both flags start true, so the first update builds both buffers.
     */
    protected boolean bytesDirty = true;
    protected boolean floatsDirty = true;

    public void markFloatsDirty(){ this.floatsDirty = true;}
    public void markBytesDirty(){ this.bytesDirty = true;}
    public void markAllDirty()
    {
        this.markBytesDirty();
        this.markFloatsDirty();
    }

    public ClArray<FloatBuffer> getFloatBuffer() { return floatBuffer; }
    public ClArray<ByteBuffer> getByteBuffer() { return byteBuffer; }


    /**
     * Log texts read by fixed index in the calls below, set by the static initializer.
     */
    private static final String[] MESSAGES;

    static
    {
        String[] decoded = new String[11];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = 'D';
        int position = -1;
        int key = 63;
        boolean lastBlob = false;
        while (true)
        {
            position++;
            if (blob.isEmpty()) break; // the table is empty: the strings stay unset
            char[] chars = blob.substring( position, position + chunkLength ).toCharArray();
            int index = 0;
            // Each char is XORed with the key and a mask that cycles every 7 chars
            do
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 74;
                        break;
                    case 1:
                        mask = 95;
                        break;
                    case 2:
                        mask = 16;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 50;
                        break;
                    case 5:
                        mask = 124;
                        break;
                    default:
                        mask = 104;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String( chars ).intern();
            position += chunkLength;
            if (position < blobLength)
            {
                // the next char holds the length of the following chunk
                chunkLength = blob.charAt( position );
                continue;
            }
            if (lastBlob) break;
            blob = "";
            blobLength = "".length();
            chunkLength = '/';
            position = -1;
            key = 24;
            lastBlob = true;
        }
        MESSAGES = decoded;
    }

    protected BufferUtil context;

    /**
     * Mirrors whether an owner is set, but only when updateBusyFlag runs; releaseOwner clears it.
     */
    protected AtomicBoolean busy = new AtomicBoolean( false );
    /**
     * The object that currently holds the buffer; null means free.
     */
    protected Object owner = null;

    public Object getOwner() { return this.owner; }

    protected boolean replaceItems( List< AbstractMapFeature> items)
    {
        this.features.clear();
        if (!CollectionUtil.isEmpty( items )) this.features.addAll( items );
        return this.resetAndUpdate();
    }

    /**
     * Skips the rebuild when the floats are clean; otherwise it refills them from a fresh
     * collection of features, without touching the byte buffer.
     */
    public boolean updateIfDirty()
    {
        if (!this.floatsDirty) return true;
        return this.updateBuffers(this.collectFeatures());
    }

    /**
     * Fails without side effects when the context is not ready. An empty or null list still
     * reserves one entry, so with 10 items and 2 projectors the capacity is 33 × 10 × 2 = 660
     * floats, and with no projectors it drops to the minimum of 1.
     */
    public boolean updateBuffers( List< AbstractMapFeature> items )
    {
        if (!this.context.isReady())
        {
            return false;
        }

        int entrySize = CollectionUtil.isEmpty( items ) ? 1  :  items.size();
        int layerCount = AppContext4.getInstance().getProjectors().size();

        if (layerCount == 0)
            Log.logger.debug(MESSAGES[7]);

        int floatsCapacity = Math.max(1, ClMatrixBuffer.FLOATS_PER_ITEM * entrySize * layerCount);

        try
        {
            // Reuse keeps the device allocation when the size is unchanged, and the rewind makes
            // fillBuffer write from the start again.
            if (this.floatBuffer == null || this.floatBuffer.getCapacity() != floatsCapacity)
            {
                this.floatBuffer = this.releaseBuffer( this.floatBuffer );
                this.floatBuffer = this.context.allocate( floatsCapacity, ClType.CL_FLOAT, 1, CLMemory.Mem.READ_ONLY );
            } else
                this.floatBuffer.getBuffer().rewind();
        } catch (Exception e)
        {
            Log.logger.error( MESSAGES[1] + e.getMessage()+"\n" + Log.stackTrace( e ) );
            this.releaseBuffer( this.floatBuffer );
            return false;
        }

        FloatBuffer buffer = this.floatBuffer.getBuffer();

        // floatsDirty stays true on a fill or upload failure, so the next updateIfDirty retries.
        if (!this.fillBuffer( items, buffer )) return false;

        if (!this.context.upload( this.floatBuffer, false )) return false;

        this.floatsDirty = false;

        return true;
    }

    /**
     * Writes projectors in the outer loop and items in the inner one, so all items for the first
     * projector come before any item for the second.
     */
    private boolean fillBuffer(List<AbstractMapFeature> items, final FloatBuffer buffer)
    {
        boolean consistent = true;

        int posBeforeWrite = buffer.position();

        List< Projector > layers = AppContext4.getInstance().getProjectors();

        for ( Projector camera: layers )
        {
            for ( AbstractMapFeature item : items )
            {
                Node7 n = item.getMap();
                this.writeTransforms( n, item.getTransform(), camera, buffer );
            }
        }
        // For 3 items and 2 projectors the expected count is 198. An item whose node is null
        // writes nothing, which leaves the count short and makes the fill report failure.
        int written = buffer.position() - posBeforeWrite;

        if (written != items.size() * layers.size() * FLOATS_PER_ITEM)
        {
            Log.logger.error( MESSAGES[6] );
            consistent =  false;
        }
        return consistent;
    }

    /**
     * Fills inverse and transform as a pair. For a Model, the transform is its base matrix (or
     * identity) multiplied by its own matrix, and the inverse is computed from that product. For
     * another node, both matrices are copied from it.
     */
    private void computeMatrices(Node7 node, @Nullable Matrix42 m,  Matrix42 inverse , Matrix42 transform  )
    {
        if (node instanceof Model model)
        {
            if (model.getBaseMatrix() != null)
            {
                transform.set( model.getBaseMatrix() );
            } else
                transform.setIdentity();

            transform.mul( model.getMatrix() );
            inverse.invert( transform );

        } else if (node instanceof Node7)
        {
            inverse.set( node.getInverseMatrix() );
            transform.set( node.getMatrix() );
        } else
        {
            Log.logger.error( MESSAGES[5] + node );
            inverse.setIdentity();
            transform.setIdentity();
        }

        // The optional matrix is folded into the inverse, and the transform is then recomputed as
        // that result's inverse so the two stay inverses of each other.
        if ( m != null)
        {
            inverse.mul( m, inverse );
            transform.invert( inverse );
        }
    }

    // Writes two matrices and the scale of the first-written-last matrix for one item and camera
    private void writeTransforms(Node7 node, @Nullable Matrix42 m, Projector camera, FloatBuffer buffer )
    {
        Matrix42 g;
        Matrix42 ig;
        g = new Matrix42();
        ig = new Matrix42();

        // Runs before the null check; computeMatrices handles a null node itself by producing
        // identities.
        this.computeMatrices(node, m, ig, g );

        if (node == null){
            Log.logger.error( MESSAGES[2] );
            // Returning here writes no floats for this item, which fillBuffer detects through its
            // count check.
            return;
        }

        Campaign cParent = node.getCampaign();
        Matrix42 o1 = ig;
        Matrix42 o2 = g;

        Matrix4 cameraTransform = AppContext4.getInstance().campaignToProjector( cParent, camera );
        // Without a campaign-to-projector transform, the item's own matrices are written
        // unchanged.
        if (cameraTransform != null)
        {
            o1 = Transforms.multiply( new Matrix42[]{ new Matrix42(cameraTransform), ig } );
            Matrix4 cameraInverse =  AppContext4.getInstance().projectorToCampaign( camera, cParent );
            o2 = Transforms.multiply( new Matrix42[]{ g, new Matrix42( cameraInverse ) } );
        }

        // The order is fixed: the forward-side matrix first, then the inverse-side matrix, then
        // the inverse-side scale as one float.
        BufferUtil.putMatrix( buffer,  o2 );

        BufferUtil.putMatrix( buffer, o1 );

        buffer.put( (float) o1.getScale() );
    }

// +++++++++++++++++++++++++++++++++++++++++++ List lifecycle +++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    protected ClMatrixBuffer()
    {
        super();
    }

    @Override
    public synchronized boolean initialize()
    {
        // The context must be acquired before any update, because updateBuffers and prepareBuffers
        // both read it without a null check.
        this.context = BufferUtil.acquire();
        return super.initialize();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // With no actions object, no update listener is registered.
        if (this.actions == null) return;
        this.actions.addListener( new UpdateListenerImpl( this ) );
    }

    protected boolean resetAndCompute()
    {
        return this.resetAndUpdate();
    }

    /**
     * Marks both buffers dirty, so updateSelected rebuilds the byte buffer and selection flags
     * before the floats.
     */
    protected boolean resetAndUpdate()
    {
        this.markAllDirty();
        return this.updateSelected();
    }

    @Override
    public void setItems( List< AbstractMapFeature > items, boolean reset )
    {
        super.setItems( items, reset );
        // A reset marks only the floats dirty; the byte buffer is left as it is.
        if (reset)
            this.markFloatsDirty();
    }

    /**
     * Callers assign the result back to their field. Without a context it returns null, so the
     * field is cleared.
     */
    public <T extends Buffer> ClArray<T> releaseBuffer( ClArray<T> buffer )
    {
        if (this.context == null) return null;
        return this.context.release( buffer );
    }

    /**
     * Rebuilds the bytes if needed, then uploads floats only for flagged features; flags [true,
     * false, true] pick items 0 and 2. Each index in selected must be a valid position in items.
     */
    public boolean updateSelected()
    {
        if (!this.prepareBuffers()) return false;

        List< AbstractMapFeature > items = new ArrayList<>();

        if (this.selected!= null)
            for (int i = 0; i < this.selected.length; i++)
            {
                if (this.selected[i]) items.add( this.items.get( i ) );
            }

        return this.updateBuffers( items );
    }

    @Override
    public boolean attachItem( AbstractMapFeature item, AttributeKind cursor )
    {
        this.markAllDirty();
        return super.attachItem( item, cursor );
    }

    protected boolean prepareBuffers()
    {
        // A clean byte buffer is kept, and selected and items keep their last values.
        if (!bytesDirty) return true;

        if (!this.context.isReady()) return false;

        this.releaseBuffer( this.byteBuffer );

        this.items = this.collectFeatures();

        // The pair carries the new device buffer and one selection flag for each collected
        // feature.
        Pair<ClArray<ByteBuffer>, boolean[]> buffer = BufferUtil.createByteBuffer( items );

        if ( buffer == null) return false;

        byteBuffer = buffer.getKey();
        selected = buffer.getValue();

        if (byteBuffer == null) return false;
        // On upload failure the new buffer is released and bytesDirty stays true, so the next call
        // rebuilds it.
        if (!this.context.upload( this.byteBuffer, false) )
        {
            byteBuffer = this.releaseBuffer( byteBuffer );
            return false;
        }
        bytesDirty = false;

        return true;
    }

    @Override
    public void releaseBuffers()
    {
        // Each field takes the result of releaseBuffer, so no stale reference remains.
        this.floatBuffer = this.releaseBuffer( this.floatBuffer );
        this.byteBuffer = this.releaseBuffer( this.byteBuffer );

        super.releaseBuffers();
    }

    @Override
    public void onStop()
    {
        // Marking everything dirty makes the next update after a restart rebuild both buffers.
        this.markAllDirty();

        super.onStop();
    }

    /**
     * B is the object asking to become the owner, and a null B is refused. If waitForB is set and
     * the buffer is held, the method polls every 500 ms and gives up with false after 20000 ms,
     * about 40 polls; that wait ends only when another thread calls releaseOwner. Without
     * waitForB, it succeeds only when the buffer is already free.
     */
    public boolean waitForOwner(boolean componentBUpdatedFirst,  boolean  waitForB, Object B)
    {
        boolean success = false;

        if (B == null)
        {
            Log.logger.error( MESSAGES[9] );
            return false;
        }

        boolean isFree = this.owner == null;

        if (waitForB && !isFree)
        {
            Log.logger.info( MESSAGES[10] );
            if (componentBUpdatedFirst) this.updateBusyFlag();

            long start = System.currentTimeMillis();
            while (this.owner != null)
            {
                try
                {
                    Thread.sleep( 500 );
                    Log.logger.info( MESSAGES[8] );
                } catch (InterruptedException e)
                {
                    // An interrupt is logged and polling continues; the timeout still applies.
                    Log.logger.error( MESSAGES[3] + Log.stackTrace( e ) );
                }
                if (System.currentTimeMillis() - start > 20000)
                {
                    Log.logger.info( MESSAGES[0] );
                    return success;
                }
            }
            Log.logger.info( MESSAGES[4] );
            success = true;
        } else
            success = isFree;
        if (success)
        {
            // Clears busy and the old owner before B is recorded.
            this.resetOwnership();
            this.owner = B;
        }
        return success;
    }

    public void updateBusyFlag()
    {
        if (this.hasOwner()) this.busy.set( true );
        else this.busy.set( false );
    }

    public boolean isBusy(){ return this.busy.get(); }

    public void releaseOwner()
    {
        this.busy.set( false );
        this.owner = null;
    }

    public boolean hasOwner() { return this.owner != null; }

    public void resetOwnership()
    {
        this.releaseOwner();
    }

    // Hook for subclasses
    public void onIdle(){ }

}
