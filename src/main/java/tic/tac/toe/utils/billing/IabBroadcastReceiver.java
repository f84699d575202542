/*
 * Forwards each received broadcast, without its context or intent, to the BroadcastListener held
 * in listener, and does nothing while that field is null.
 */
package tic.tac.toe.utils.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    private BroadcastListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(listener != null){
            listener.onBroadcast();
        }
    }

    public interface BroadcastListener{
        void onBroadcast();
    }
}
