/*
 * Reacts to each change by having the ClMatrixBuffer release its buffers first, then reset and
 * recompute.
 */
package unnamed;

class UpdateListenerImpl implements UpdateListener {
    final ClMatrixBuffer target;

    UpdateListenerImpl(ClMatrixBuffer ppuRenderer) {
        this.target = ppuRenderer;
    }

    @Override
    public void onChange() {
        this.target.releaseBuffers();
        this.target.resetAndCompute();
    }
}
