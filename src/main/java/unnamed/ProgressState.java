/*
 * Holds the progress counters that CloudUtils.createProgressState fills in as public mutable
 * fields.
 */
package unnamed;

// flat POJO
public class ProgressState {

    public int steps = 0;
    public float remaining = 0;
    public int percent = 0;
    public float progress = 0f;
}
