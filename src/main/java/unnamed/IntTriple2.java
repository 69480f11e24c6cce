/*
 * Declares a labeled holder of three int values, each readable and writable.
 */
package unnamed;

public interface IntTriple2 extends Labeled {
    int getFirst();

    int getSecond();

    int getThird();

    void setFirst(int first);

    void setSecond(int second);

    void setThird(int third);
}
