package study.focustimer.pomodorotimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import runtime.NullChecksKt;

/**
 * This receiver does nothing beyond checking that context and intent are passed.
 */
public final class PushBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NullChecksKt.checkNotNullParameter(context, "context");
        NullChecksKt.checkNotNullParameter(intent, "intent");
    }
}
