/*
 * Base for screens. onCreateView keeps the inflater and gets the view from createContentView, and
 * onViewCreated then calls onContentReady, so subclasses inflate first and wire up state second.
 * The host supplies listener and gameListener through the setters, and subclasses often call them
 * without null checks.
 */
package tic.tac.toe.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callback.GameListener;

public abstract class BaseFragment extends Fragment {
    protected FragmentListener listener;
    protected LayoutInflater inflater;
    protected GameListener gameListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return createContentView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        onContentReady();
    }

    public void onContentReady(){}

    public boolean interceptBack(){
        return false;
    }

    public void setListener(FragmentListener listener){
        this.listener = listener;
    }

    public void setGameListener(GameListener gameListener) {
        this.gameListener = gameListener;
    }

    public interface FragmentListener {
        void onAction(int actionId, Bundle data);
    }

    /**
     * Called from onCreateView, after inflater has been set.
     */
    public abstract View createContentView();
}
