/*
 * Holds two longs; plus adds them component-wise, so (1, 2) plus (3, 4) gives (4, 6).
 */
package unnamed;

public record LongPair(long first, long second)
{
    LongPair plus(LongPair other) { return new LongPair(
        this.first + other.first(),
        this.second + other.second()
    ); }
}
