package callback;

public interface GameListener {
    void onStateChanged(boolean blackFirst, boolean forward);

    void onProgress(int resId);
}
