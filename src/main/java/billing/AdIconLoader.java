/*
 * Keeps one promoted-app icon on screen. A background thread reads a JSON array of ads from an
 * online parameter and keeps the valid entries. A second thread drops ads for installed apps,
 * zeroes the weight of clicked ones, picks the heaviest and downloads its image. Both threads
 * report back through a main-thread Handler: message 1 reloads, 2 re-picks, 3 hides the icon and 4
 * shows the bitmap. initHandler must run before loadAds or openCurrentAd, the ads list is touched
 * only under this object's lock, and each failure retries after 30 seconds.
 */
package billing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.ew.sdk.SDKAgent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import tic.tac.toe.bean.AdItem;
import tic.tac.toe.utils.AppUtil;
import tic.tac.toe.utils.BitmapUtil;
import tic.tac.toe.utils.PrefsUtil;

public class AdIconLoader {
    private ImageView iconView;
    private Handler handler;
    private String tag = "toe";
    private Context context;
    /**
     * Valid ads from the last successful fetch; the list is cleared on each reload, and showBestAd
     * removes installed apps from it and reorders it in place.
     */
    private List<AdItem> ads;
    /**
     * Set only by showBestAd, so openCurrentAd needs an ad to have been picked before the icon is
     * tapped.
     */
    private AdItem currentAd;
    private Bitmap currentBitmap;
    /**
     * True from loadAds until the cycle ends on a failure path or at the end of showBestAd, so
     * overlapping loadAds calls return at once.
     */
    private boolean loading;

    public AdIconLoader(Context context, ImageView iconView) {
        this.context = context;
        this.iconView = iconView;
    }

    public void initHandler() {
        // A Handler built with no looper binds to the calling thread, so this check makes every
        // message run on the main thread, where the view may be changed.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            loadAds();
                            break;
                        case 2:
                            showBestAd();
                            break;
                        case 3:
                            iconView.setVisibility(View.INVISIBLE);
                            break;
                        case 4:
                            iconView.setImageBitmap(currentBitmap);
                            // The pulse starts only when the icon was hidden, so a new ad shown
                            // while visible swaps the image without restarting the animation.
                            if (iconView.getVisibility() == View.INVISIBLE) {
                                iconView.setVisibility(View.VISIBLE);
                                ScaleAnimation animation = new ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f,
                                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                                        0.5f);
                                animation.setDuration(500);
                                animation.setFillAfter(true);
                                animation.setRepeatCount(Integer.MAX_VALUE);
                                animation.setRepeatMode(Animation.REVERSE);
                                iconView.setAnimation(animation);
                                animation.startNow();
                            }
                            break;
                    }
                }
            };
        } else {
            throw new RuntimeException("Only the original thread can init the handler");
        }
    }

    /**
     * Records the package so showBestAd zeroes its weight, opens its store page, then picks again
     * so another ad can come first.
     */
    public void openCurrentAd() {
        PrefsUtil.addToStringList(context, "clickedApp", currentAd.getPackageName());
        context.startActivity(AppUtil.getMarketIntent(context, currentAd.getPackageName()));
        showBestAd();
    }

    public void loadAds() {
        if (loading) {
            return;
        }
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null parameter, an empty array or bad JSON each schedule message 1 after 30
                // seconds and clear loading, so that retry is not ignored.
                String json = SDKAgent.getOnlineParam("main_icon_ad");
                if (json == null) {
                    handler.sendEmptyMessageDelayed(1, 30000);
                    loading = false;
                    return;
                }
                Gson gson = new Gson();
                try {
                    JSONArray jsonArray = new JSONArray(json);
                    int length;
                    if (jsonArray == null || (length = jsonArray.length()) == 0) {
                        handler.sendEmptyMessageDelayed(1, 30000);
                        loading = false;
                        return;
                    }
                    // The list is shared with the best-ad threads, so it is changed under the lock.
                    synchronized (AdIconLoader.this) {
                        if (ads == null) {
                            ads = new ArrayList<>();
                        } else {
                            ads.clear();
                        }
                        for (int i = 0; i < length; i++) {
                            AdItem adItem = gson.fromJson(jsonArray.getJSONObject(i).toString(),
                                    AdItem.class);
                            // Entries lacking a package or image URL are skipped; if none remain,
                            // showBestAd hides the icon.
                            if (!adItem.isInvalid()) {
                                ads.add(adItem);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessageDelayed(1, 30000);
                    loading = false;
                    return;
                }
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    private void showBestAd() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // remove installed apps
                // find best ad
                String clickedPkg = PrefsUtil.getString(context, "clickedApp", null);
                synchronized (AdIconLoader.this) {
                    final int size = ads.size();
                    boolean[] installed = new boolean[size];
                    // Installed apps are only flagged here and removed below, so an exception for
                    // one ad leaves its flag false and the ad stays.
                    for (int i = 0; i < size; i++) {
                        installed[i] = false;
                        try {
                            if (AppUtil.isInstalled(context, ads.get(i).getPackageName())) {
                                installed[i] = true;
                            } else {
                                if (clickedPkg != null) {
                                    AdItem adItem = ads.get(i);
                                    if (clickedPkg.contains(adItem.getPackageName())) {
                                        // this app has clicked, weight = 0
                                        adItem.setWeight(0);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Removes from the end so indices still to be visited keep pointing at the
                    // same ads.
                    for (int i = size - 1; i >= 0; i--) {
                        if (installed[i]) {
                            try {
                                ads.remove(i);
                            } catch (Exception e) {
                                // do nothing
                            }
                        }
                    }
                    if (ads.isEmpty()) {
                        handler.sendEmptyMessage(3);
                        handler.sendEmptyMessageDelayed(1, 30000);
                        loading = false;
                        return;
                    }
                    // Shuffled first, so ads of equal weight come in a random order from the stable
                    // sort.
                    Collections.shuffle(ads);
                    AdComparator comparator = new AdComparator();
                    Collections.sort(ads, comparator);
                    // With descending weights, for example 5, 0, 8 sorting to 8, 5, 0, the
                    // weight-8 ad is chosen.
                    currentAd = ads.get(0);
                }
                try {
                    // The download runs outside the lock; a null bitmap reschedules only the pick
                    // (message 2), not the fetch.
                    currentBitmap = BitmapUtil.loadBitmap(currentAd.getImageUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed download is retried like a missing image.
                    currentBitmap = null;
                }
                if (currentBitmap != null) {
                    handler.sendEmptyMessage(4);
                } else {
                    handler.sendEmptyMessageDelayed(2, 30000);
                }
                loading = false;
            }
        }).start();

    }
}
