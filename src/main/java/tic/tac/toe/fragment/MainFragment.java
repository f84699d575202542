/*
 * Home screen. Its buttons open the mission list through the fragment listener, or open a settings
 * dialog in machine or two-player mode. Tapping the icon view opens the store page of the promoted
 * app. Each click logs an analytics event, and the mission and game buttons play the effect sound
 * through gameListener. The icon is driven by an AdIconLoader created once the view exists.
 */
package tic.tac.toe.fragment;

import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import tic.tac.toe.R;
import tic.tac.toe.activity.MainActivity;
import billing.AdIconLoader;
import tic.tac.toe.dialog.SettingDialog;
import tic.tac.toe.utils.ScreenUtil;

public class MainFragment extends BaseFragment implements View.OnClickListener {
    private ImageView iconView;
    private AdIconLoader adLoader;
    private SettingDialog.Builder dialog;

    @Override
    public View createContentView() {
        View view = inflater.inflate(R.layout.fragment_main, null);
        view.findViewById(R.id.single).setOnClickListener(this);
        view.findViewById(R.id.multi).setOnClickListener(this);
        view.findViewById(R.id.mission).setOnClickListener(this);
        iconView = (ImageView) view.findViewById(R.id.icon_view);
        iconView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onContentReady() {
        adLoader = new AdIconLoader(getContext(), iconView);
        // onContentReady runs on the main thread, as initHandler requires; refreshAds before this
        // would find no loader.
        adLoader.initHandler();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mission:
                listener.onAction(2,null);
                gameListener.onProgress(MainActivity.effectSoundId);
                MobclickAgent.onEvent(getContext(), "home_mission");
                break;
            case R.id.single:
            case R.id.multi:
                // A tap while a settings dialog is showing is ignored, so only one dialog opens at
                // a time.
                if (dialog != null && dialog.isShowing()) {
                    return;
                }

                dialog = new SettingDialog.Builder(getContext());
                dialog.setDismissListener((MainActivity) getActivity());
                dialog.setGameListener(gameListener);

                if (v.getId() == R.id.single) {
                    dialog.setMachineMode(true);
                    MobclickAgent.onEvent(getContext(), "home_single");
                } else {
                    dialog.setMachineMode(false);
                    MobclickAgent.onEvent(getContext(), "home_multi");
                }
                dialog.setVolumeKeyListener((MainActivity) getActivity());
                dialog.show(ScreenUtil.captureScreen(getActivity()));

                gameListener.onProgress(MainActivity.effectSoundId);
                break;
            case R.id.icon_view:
                MobclickAgent.onEvent(getContext(), "home_icon");
                adLoader.openCurrentAd();
                break;
        }
    }

    public void refreshAds(){
        adLoader.loadAds();
    }
}
