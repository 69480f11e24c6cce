/*
 * Derives an integer as four-fifths of its parent's value, working it out on the first read and
 * caching it, with a step of 1 and a minimum of 0. While the parent is being read, isAvailable
 * reports false.
 */
package unnamed;

import values.DerivedValue;

final class ScaledCapacity extends DerivedValue
{
	// ******************************************************************************************

	public ScaledCapacity()
	{
		setDerived(true);
	}

	// ******************************************************************************************

	@Override
	protected boolean isAvailable()                        { return !resizing;  }
	@Override
	public int getValue()                                  { return computeValue();         }
	@Override
	public int getStep()                                   { return 1;                  }
	@Override
	protected int getMinimum()                             { return 0;                  }

	// ******************************************************************************************

	// 取父值的 4/5 并缓存；计算期间 isAvailable() 返回 false
	private int computeValue()
	{
		// Only a cache of zero or less is refilled, so a parent of 1 (4/5 = 0) is re-read on every
		// call, and with no parent the result stays 0. Division truncates: a parent of 23 gives
		// 92/5 = 18.
		if( cachedSize <= 0 && parent != null )
		{
			try
			{
				resizing = true;
				cachedSize = (parent.getValue() * 4) / 5;
			}
			finally
			{
				resizing = false;
			}
		}

		return cachedSize;
	}

	// ******************************************************************************************

	private boolean resizing;
	private int cachedSize;

	// ******************************************************************************************
}
