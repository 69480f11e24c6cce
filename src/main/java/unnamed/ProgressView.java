package unnamed;

/** What shows the progress of a background task: its messages and the part of the work done. */
public interface ProgressView {

    /** Shows a message of the task. */
    void report(String message);

    /** Shows the part of the work done, from 0 to 1. */
    void setFraction(float fraction);
}
