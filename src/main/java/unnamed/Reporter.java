/*
 * Lets a task send status text, a progress coefficient and a completion signal to whoever
 * implements it.
 */
package unnamed;

public interface Reporter {

    void report(String message);

    void setProgress(double coeff);

    void finish();
}
