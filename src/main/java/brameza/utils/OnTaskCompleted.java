/*
 * Callback that CopyFileAsyncTask runs only after a copy finishes without failure.
 */
package brameza.utils;

public interface OnTaskCompleted {
    void onTaskCompleted();
}
