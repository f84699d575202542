/*
 * Host callbacks for turn-state changes and for playing a sound by id.
 */
package callback;

public interface GameListener {
    void onStateChanged(boolean blackNext, boolean forward);

    void onProgress(int soundId);
}
