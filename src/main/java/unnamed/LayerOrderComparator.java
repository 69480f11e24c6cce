/*
 * Sorts layers in ascending order of their integer order field, with equal values treated as ties;
 * compare never reads the stored session.
 */
package unnamed;

import java.util.Comparator;

class LayerOrderComparator implements Comparator<AbstractLayer> {
	
	final ParserSettings session;

    LayerOrderComparator(ParserSettings session) {
        this.session = session;
    }
    
    @Override
    public int compare(AbstractLayer layer1, AbstractLayer layer2) {
        return layer1.order > layer2.order ? 1
        		: (layer1.order == layer2.order ? 0 : -1);
    }
}
