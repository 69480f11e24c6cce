/*
 * Wraps a canvas in a Runnable whose run repaints that canvas once.
 */
package unnamed;

class RepaintTask implements Runnable {
    final Canvas2 canvas;
    
    @Override
    public void run() {
        this.canvas.repaint();
    }
    
    RepaintTask(final Canvas2 canvas) {
        super();
        this.canvas = canvas;
    }
}
