/*
 * Callback interface that receives a single float progress value.
 */
package player;

public interface SeekListener {
    void onProgress(float value);
}
