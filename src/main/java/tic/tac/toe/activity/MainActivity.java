/*
 * Hosts the tic-tac-toe screens in one fragment container and coordinates audio, dialogs, billing
 * results, ads and analytics around the activity lifecycle. Screens are identified by integer
 * indices into FragmentFactory.FRAGMENT_TAGS. backStack records the visited indices: onAction
 * pushes and onBackPressed pops, and both route through switchFragment, which hides the old
 * fragment, shows or creates the new one and toggles the header controls. Setup that needs
 * laid-out views runs once from a global layout listener: sounds, billing, analytics and, on a
 * background thread, online config before ads are shown. Fragments and dialogs call back through
 * the listener interfaces implemented here, for example onProgress to play a click and
 * onDialogResult to start a game or a purchase.
 */
package tic.tac.toe.activity;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ew.sdk.ExitListener;
import com.ew.sdk.SDKAgent;
import com.eyewind.baselibrary.HeadView;
import com.umeng.analytics.MobclickAgent;

import java.util.Stack;

import tic.tac.toe.AppConfig;
import tic.tac.toe.R;
import billing.BillingHelper;
import tic.tac.toe.bean.GameLevel;
import callback.GameListener;
import tic.tac.toe.dialog.PurchaseDialog;
import tic.tac.toe.dialog.SettingsDialog;
import tic.tac.toe.dialog.base.DialogListener;
import tic.tac.toe.fragment.BaseFragment;
import tic.tac.toe.fragment.MainFragment;
import tic.tac.toe.fragment.WarFragment;
import tic.tac.toe.utils.FragmentFactory;
import tic.tac.toe.utils.PrefsUtil;
import tic.tac.toe.utils.ScreenUtil;
import tic.tac.toe.utils.SdkInitializer;

/**
 * Acts as the single listener for every fragment and dialog it creates, so each creation site
 * below registers this activity for volume keys, dismissal, game events and navigation.
 */
public class MainActivity extends AppCompatActivity implements
        CompoundButton.OnCheckedChangeListener,
        DialogListener.VolumeKeyListener,
        DialogListener.DialogDismissListener,
        BillingHelper.BillingListener, GameListener, BaseFragment.FragmentListener {

    /**
     * SoundPool ids assigned in initSounds. They are static so other classes can pass them to
     * onProgress, and they stay 0 until the first layout pass has run initSounds.
     */
    public static int effectSoundId;
    public static int linkEffectSoundId;
    public static int clickSoundId;
    /**
     * Set at the end of the first global layout pass; onResume checks it so that analytics resume
     * and banner display wait until that setup has run.
     */
    private boolean layoutReady = false;
    /**
     * Whether the system-wide touch sound setting was on when onStart read it; onStop restores the
     * setting only in that case.
     */
    private boolean systemSoundEffectsEnabled;
    /**
     * Both audio flags are loaded from preferences in initSounds and changed by the settings
     * switches in onCheckedChanged.
     */
    private boolean soundEffectEnabled;
    private boolean musicEnabled;
    /**
     * Indices of visited screens. initFragments puts 0 (main) at the bottom, and the top is the
     * screen shown now; onAction never pushes an index equal to the top, so the same index never
     * appears twice in a row.
     */
    private Stack<Integer> backStack;
    private View rootView;
    private MediaPlayer mediaPlayer;
    /**
     * Ratio of the current music-stream volume to its maximum, between 0 and 1, recomputed after
     * each volume key and used for both channels of every effect. Example: volume 9 of a maximum
     * of 15 gives 0.6.
     */
    float volumeScale = 1.0f;
    private String TAG = MainActivity.class.getSimpleName();
    private BillingHelper billingHelper;


    private SettingsDialog.SettingsDialogBuilder settingsDialog;
    private PurchaseDialog.PurchaseDialogBuilder purchaseDialog;
    private SoundPool soundPool;
    private GameLevel[] gameLevels;
    private TextView scoreText;
    private HeadView headView;
    private AudioManager audioManager;
    /**
     * Time of the last back press that showed the exit toast, or -1 before any such press.
     */
    private long lastBackPressTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance without a started process state restarts the process
        if (savedInstanceState == null || AppConfig.started) {
            AppConfig.started = true;
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        setContentView(R.layout.activity_main);
        SDKAgent.onCreate(this);
        scoreText = (TextView) findViewById(R.id.score);
        headView = (HeadView) findViewById(R.id.head_view);
        // The main fragment is added before the layout listener runs, so the tag lookup in the
        // online-config callback can find it.
        initFragments();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        rootView = findViewById(R.id.root);
        ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        // Runs on the first global layout pass only, because the listener removes itself at its
        // end.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initSounds();
                billingHelper = new BillingHelper(MainActivity.this);
                billingHelper.setListener(MainActivity.this);
                SdkInitializer.initAnalytics(MainActivity.this);
                if (!AppConfig.noAd) {
                    findViewById(R.id.no_ad).setVisibility(View.VISIBLE);
                }
                layoutReady = true;
                // Online config is loaded off the main thread, and the ad flags are read only
                // after it, since the config may change them. The fragment, the views and the ads
                // are then touched back on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SdkInitializer.loadOnlineConfig(MainActivity.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!AppConfig.mainAdDisabled && !AppConfig.noAd) {
                                    MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentByTag
                                            (FragmentFactory.FRAGMENT_TAGS[0]);
                                    if (fragment != null) {
                                        fragment.refreshAds();
                                    }
                                }
                                if (!AppConfig.noAd) {
                                    if (SDKAgent.hasInterstitial("main")) {
                                        SDKAgent.showInterstitial(MainActivity.this, "main");
                                    }
                                }
                                if (!AppConfig.noAd) {
                                    findViewById(R.id.no_ad).setVisibility(View.VISIBLE);
                                    if (!AppConfig.bannerDisabled) {
                                        SDKAgent.showBanner(MainActivity.this);
                                    }
                                }
                            }
                        });
                    }
                }).start();
                // Sets the header's initial turn state, with black to move and the forward flag
                // off.
                onStateChanged(true, false);
                // Without removal, every later layout pass would build a new billing helper and
                // sound pool and start another config thread.
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });

    }


    /**
     * Starts the screen stack at index 0 and adds MainFragment under FRAGMENT_TAGS[0], the tag
     * switchFragment looks up, so the main screen is later hidden and shown again rather than
     * recreated.
     */
    private void initFragments() {
        backStack = new Stack<>();
        backStack.push(0);
        MainFragment fragment = new MainFragment();
        fragment.setListener(this);
        fragment.setGameListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment, FragmentFactory
                .FRAGMENT_TAGS[0]).commit();
    }



    /**
     * Loads level progress and the saved audio switches, schedules the music and loads the three
     * effect sounds. The pool plays up to 10 streams at once on the system stream, and the ids it
     * returns are the ones onProgress later plays.
     */
    private void initSounds() {

        loadGameLevels();
        SharedPreferences sp = PrefsUtil.getPrefs(this);
        musicEnabled = sp.getBoolean("is_play_music", true);
        soundEffectEnabled = sp.getBoolean("has_sound_effect", true);
        if (musicEnabled) {
            // Music starts 2000 ms after setup, not immediately, unless it was switched off
            // meanwhile.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (musicEnabled) {
                        startBackgroundMusic();
                    }
                }
            }, 2000);
        }
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        clickSoundId = soundPool.load(this, R.raw.effect2, 1);
        effectSoundId = soundPool.load(this, R.raw.effect1, 1);
        linkEffectSoundId = soundPool.load(this, R.raw.link_effect, 1);
    }

    /**
     * Reloads each level's win count from preferences keyed by the level name and recomputes the
     * locks. Example: saved wins of 3, 2 and 0 give locks false, false and true, because level 1
     * follows 3 wins but level 2 follows only 2. The values are set on the enum constants
     * themselves, so every holder of a GameLevel sees them.
     */
    public void loadGameLevels() {
        gameLevels = GameLevel.values();
        SharedPreferences sp = PrefsUtil.getPrefs(this);

        // A level stays locked until the previous one has been won three times
        for (int i = 0; i < gameLevels.length; i++) {
            GameLevel gameLevel = gameLevels[i];
            gameLevel.setWinTimes(sp.getInt(gameLevel.getName(), 0));
            // Depends on the previous level's win count having been set by the earlier iteration;
            // the first level is never locked.
            gameLevel.setLock(i > 0 && gameLevels[i - 1].getWinTimes() < 3);
        }
    }

    /**
     * Routes clicks on the back, no-ad and settings views by id; other ids are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                MobclickAgent.onEvent(this, "back");
                // Goes through onBackPressed, so the header button follows the same pop and exit
                // rules as the system back key.
                onBackPressed();
                onProgress(clickSoundId);
                break;
            case R.id.no_ad:
                // A purchase dialog that is already showing is not built a second time, so
                // repeated taps give at most one.
                if (purchaseDialog != null && purchaseDialog.isShowing()) {
                    break;
                }
                purchaseDialog = new PurchaseDialog.PurchaseDialogBuilder(this);
                purchaseDialog.setVolumeKeyListener(this);
                purchaseDialog.setDismissListener(this);
                purchaseDialog.setGameListener(this);
                purchaseDialog.setBackground(ScreenUtil.captureScreen(this));
                onProgress(clickSoundId);
                MobclickAgent.onEvent(this, "no_ad");
                break;
            case R.id.setting:
                if (settingsDialog != null && settingsDialog.isShowing()) {
                    break;
                }
                MobclickAgent.onEvent(this, "setting");
                settingsDialog = new SettingsDialog.SettingsDialogBuilder(this);
                settingsDialog.setVolumeKeyListener(this);
                // The switches start from the in-memory flags, and their toggles arrive in
                // onCheckedChanged.
                settingsDialog.setMusicEnabled(musicEnabled);
                settingsDialog.setSoundEnabled(soundEffectEnabled);
                settingsDialog.setGameListener(this);
                settingsDialog.setOnCheckedChangeListener(this);
                settingsDialog.setDismissListener(this);
                settingsDialog.setBackground(ScreenUtil.captureScreen(this));
                onProgress(MainActivity.clickSoundId);
                break;
        }
    }

    /**
     * Volume keys always adjust the music stream, showing the system volume UI and playing a
     * feedback sound, and the event is consumed. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 1,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, -1,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        // volumeScale is recomputed after the change so the next effect matches it. Example: 5 of
        // 15 gives about 0.33.
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeScale = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume;
        return true;
    }

    /**
     * Same volume handling for key events that dialogs forward; false tells the caller the key was
     * not used.
     */
    @Override
    public boolean handleVolumeKey(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 1,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, -1,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            default:
                return false;
        }
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeScale = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume;
        return true;
    }

    /**
     * Lets the current fragment consume back first. After that it either pops one screen or, on
     * the main screen, runs the exit flow.
     */
    @Override
    public void onBackPressed() {
        BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (baseFragment.interceptBack()) {
            return;
        }
        if (backStack.peek() == 0 || backStack.isEmpty()) {
            if (AppConfig.noAd && !AppConfig.useSdkExit) {
                // Without ads the app exits on a second back press within two seconds
                if (System.currentTimeMillis() - lastBackPressTime > 2000 || lastBackPressTime == -1) {
                    Toast.makeText(MainActivity.this, R.string.exit_confirm, Toast.LENGTH_SHORT)
                            .show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.exit(0);
                }
            } else {
                // Otherwise the SDK exit dialog decides. Only its confirm callback ends the
                // process, and declining leaves the app running.
                SDKAgent.showExit(this, new ExitListener() {
                    @Override
                    public void onExit() {
                        SDKAgent.exit(MainActivity.this);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }

                    @Override
                    public void onNo() {

                    }
                });
            }
        } else {
            // Pops the current screen and switches to the one beneath it without arguments.
            // Example: stack [0, 2, 1] becomes [0, 2] and calls switchFragment(1, 2, null).
            int index = backStack.pop();
            switchFragment(index, backStack.peek(), null);
        }
    }

    /**
     * Shows the scores as player then AI. Example: 3 and 1 give "3 : 1".
     */
    public void updateScore(int playScore, int aiScore) {
        scoreText.setText(playScore + " : " + aiScore);
    }

    /**
     * Switches by index from the screen being left to the one being shown, as onAction passes
     * (current top, new action). Index 1 is cast to WarFragment, so it must stay the game screen.
     */
    private void switchFragment(int from, int to, Bundle args) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentFactory.FRAGMENT_TAGS[from]);
        transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
        BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag
                (FragmentFactory.FRAGMENT_TAGS[to]);
        // Undoes the header changes made for the screen being left; indices above 2 change nothing
        // here.
        switch (from) {
            case 0:
                findViewById(R.id.back).setVisibility(View.VISIBLE);
                findViewById(R.id.no_ad).setVisibility(View.INVISIBLE);
                break;
            case 1:
                headView.onLeaveGame();
                break;
            case 2:
                findViewById(R.id.mission_text).setVisibility(View.INVISIBLE);
                break;
        }
        // Applies the header changes for the screen being shown; the no-ad button comes back only
        // while ads are on.
        switch (to) {
            case 0:
                findViewById(R.id.back).setVisibility(View.INVISIBLE);
                if (!AppConfig.noAd) {
                    findViewById(R.id.no_ad).setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                headView.onEnterGame();
                break;
            case 2:
                findViewById(R.id.mission_text).setVisibility(View.VISIBLE);
                break;
        }


        // A target fragment that already exists is shown again with its state kept, and only index
        // 1 receives args, through restoreState.
        if (fragment != null) {
            transaction.hide(fragment);
        }
        if (baseFragment != null) {
            transaction.show(baseFragment);
            if (to == 1) {
                ((WarFragment) baseFragment).restoreState(args);
            }
        } else {
            // On the first visit the fragment is created and registers this activity as its
            // listeners, and args become its arguments only when they are non-null.
            baseFragment = FragmentFactory.createFragment(to);
            baseFragment.setListener(this);
            baseFragment.setGameListener(this);
            transaction.add(R.id.fragment, baseFragment, FragmentFactory.FRAGMENT_TAGS[to]);
            if (args != null) {
                baseFragment.setArguments(args);
            }
        }
        transaction.commit();
    }

    /**
     * Fragments request a screen by index. A request for the screen already on top is ignored,
     * which keeps duplicate entries off the stack. Example: stack [0] with action 2 becomes [0, 2]
     * and calls switchFragment(0, 2, args).
     */
    @Override
    public void onAction(int action, Bundle args) {
        int top = backStack.peek();
        if (action != top) {
            backStack.push(action);
            switchFragment(top, action, args);
        }
    }

    /**
     * Dispatches on the "dialog" int in data. 0 opens the game screen (index 1) with the whole
     * bundle as its arguments. 1 is the purchase dialog's answer, where "buy" true starts billing.
     * Other values are ignored.
     */
    @Override
    public void onDialogResult(Bundle data) {
        switch (data.getInt("dialog")) {
            case 0:
                onAction(1, data);
                break;
            case 1:
                if (data.getBoolean("buy")) {
                    billingHelper.purchase();
                    MobclickAgent.onEvent(this, "buy");
                } else {
                    MobclickAgent.onEvent(this, "sure");
                }
                break;
        }
    }

    /**
     * Returns the array from the last loadGameLevels call, which is null until the first layout
     * pass has run initSounds.
     */
    public GameLevel[] getGameLevels() {
        return gameLevels;
    }

    /**
     * Updates the in-memory flag, then saves the switch under its preference key. Music starts or
     * stops at once, while the effect flag takes effect on the next onProgress.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String key = null;
        switch (buttonView.getId()) {

            case R.id.music_switch:
                key = "is_play_music";
                musicEnabled = isChecked;
                if (isChecked) {
                    startBackgroundMusic();
                } else {
                    stopBackgroundMusic();
                }
                MobclickAgent.onEvent(this, isChecked ? "music_on" : "music_off");
                break;
            case R.id.sound_switch:
                MobclickAgent.onEvent(this, isChecked ? "effect_on" : "effect_off");
                key = "has_sound_effect";
                soundEffectEnabled = isChecked;
                break;
        }
        // The click plays after soundEffectEnabled has been updated, so switching effects off is
        // silent and switching them on is heard.
        onProgress(clickSoundId);
        PrefsUtil.putBoolean(this, key, isChecked);
    }

    /**
     * soundId is a SoundPool sound id; both channels use volumeScale, with priority 0, no loop
     * and normal rate.
     */
    @Override
    public void onProgress(int soundId) {
        if (soundEffectEnabled) {
            soundPool.play(soundId, volumeScale, volumeScale, 0, 0, 1);
        }
    }

    /**
     * Passes the game's turn state on to the header view.
     */
    @Override
    public void onStateChanged(boolean blackNext, boolean forward) {
        headView.setState(blackNext, forward);
    }

    /**
     * On a billing error, a purchase dialog opens in non-purchasable mode showing the status,
     * unless one is already showing.
     */
    @Override
    public void onPurchaseError(int status) {
        if (purchaseDialog == null || !purchaseDialog.isShowing()) {
            purchaseDialog = new PurchaseDialog.PurchaseDialogBuilder(this);
            purchaseDialog.setDismissListener(this);
            purchaseDialog.setVolumeKeyListener(this);
            purchaseDialog.setGameListener(this);
            purchaseDialog.setBackground(ScreenUtil.captureScreen(this));
            purchaseDialog.setPurchasable(false);
            purchaseDialog.setErrorStatus(status);
            onProgress(MainActivity.clickSoundId);
        }
    }

    /**
     * isRemoved true hides the no-ad button at once. The flag, the preference and the banner
     * change only on a switch from ads on to removed; when noAd is already true or equals
     * isRemoved, the method returns early.
     */
    @Override
    public void onRemoveAdResult(boolean isRemoved) {
        if (isRemoved) {
            findViewById(R.id.no_ad).setVisibility(View.INVISIBLE);
        }
        if (AppConfig.noAd || AppConfig.noAd == isRemoved) {
            return;
        }
        AppConfig.noAd = isRemoved;
        findViewById(R.id.no_ad).setVisibility(isRemoved ? View.INVISIBLE : View.VISIBLE);
        PrefsUtil.putBoolean(this, "noAD", isRemoved);
        if (isRemoved) {
            SDKAgent.hideBanner(this);
        } else {
            SDKAgent.showBanner(this);
        }
    }


    /**
     * Music pauses with the activity when it is enabled, and onResume resumes it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        SDKAgent.onPause(this);
        if (musicEnabled) {
            pauseBackgroundMusic();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKAgent.onResume(this);
        // Analytics resume waits for the first layout setup; onCreate does not call it.
        if (layoutReady) {
            MobclickAgent.onResume(this);
        }
        // Keeps the activity in portrait on every resume.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Restarts a paused player. Before startBackgroundMusic has created one, nothing happens.
        if (musicEnabled) {
            resumeBackgroundMusic();
        }
        if (layoutReady && !AppConfig.noAd && !AppConfig.bannerDisabled) {
            SDKAgent.showBanner(MainActivity.this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // System click sounds are turned off while the activity is visible and restored in onStop
        try {
            // If the setting is missing, the flag keeps its previous value, which is false on the
            // first start.
            int enable = Settings.System.getInt(getContentResolver(), Settings
                    .System.SOUND_EFFECTS_ENABLED);
            systemSoundEffectsEnabled = (enable == 1);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (systemSoundEffectsEnabled) {
            Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0
            );
            audioManager.unloadSoundEffects();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The banner is hidden while the activity is stopped, and onResume shows it again.
        if (!AppConfig.noAd && !AppConfig.bannerDisabled) {
            SDKAgent.hideBanner(this);
        }
        if (systemSoundEffectsEnabled) {
            Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1
            );
            audioManager.loadSoundEffects();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from the background shows the "main" interstitial unless ads are off or the
        // config disables restart ads.
        if (!AppConfig.noAd && !AppConfig.restartAdDisabled) {
            SDKAgent.showInterstitial(this, "main");
        }
    }

    @Override
    protected void onDestroy() {
        SDKAgent.onDestroy(this);
        super.onDestroy();
        billingHelper.dispose();
        soundPool.release();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper sees activity results first, and any result it does not handle goes
        // to the default handling.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reuses one MediaPlayer: an existing player is paused if it is playing and reset to idle so a
     * new source can be set; otherwise a new one is created. The asset is opened through a
     * descriptor with an offset and length, set to loop, and prepared asynchronously.
     */
    public void startBackgroundMusic() {
        Log.i(TAG, "startPlayMusic: ");
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.reset();
        } else {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            AssetFileDescriptor afd = getAssets().openFd("bg_music.wav");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength
                    ());
            afd.close();
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.i(TAG, "onPrepared: ");
                    // A player prepared while the activity is paused starts in onResume instead.
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        mediaPlayer.start();
                    }
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A stopped player is not restarted by resumeBackgroundMusic's start path here. Turning music
     * on again goes through startBackgroundMusic, which resets and prepares it anew.
     */
    public void stopBackgroundMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * Pauses only a playing player, so calling it when music is idle or absent does nothing.
     */
    public void pauseBackgroundMusic() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resumeBackgroundMusic() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }


}
