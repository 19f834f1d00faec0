/*
 * Declares callbacks that take a float progress with a message or table name, pass an
 * ElementChangeListener as an item or error for a boolean answer, and reset or stop.
 */
package app.progress;

import events.ElementChangeListener;

public interface ProgressListener {

    void showProgress(float progress, String message);

    boolean handleItem(ElementChangeListener elementChangeListener);

    boolean handleError(ElementChangeListener elementChangeListener);

    void reset();

    public void updateStatus(float progress, String tableName);

    public void setProgress(float progress);
    public void stop();

}
