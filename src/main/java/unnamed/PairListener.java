package unnamed;

import java.util.EventListener;

/**
 * Listener that receives {@linkplain Pair2 Pair2 instances}.
 *
 */

public interface PairListener extends EventListener {
	public void onPairChanged(Pair2 pair);
}
