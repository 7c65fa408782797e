/*
 * Receives the broadcast the system chooser sends after the user picks a share target, and reports
 * the chosen component to the listener stored in MF.shareSheetListener. Nothing happens if either
 * the component or the listener is absent.
 */
package app.share;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.myinterface.NativeShareListener;

public class ShareChooserReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName component =
                intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        if (component != null){
            NativeShareListener listener = MF.shareSheetListener;
            if (listener != null){
                listener.onShared(component);
            }
        }
    }
}
