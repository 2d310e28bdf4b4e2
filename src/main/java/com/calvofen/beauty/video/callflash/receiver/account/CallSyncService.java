package com.calvofen.beauty.video.callflash.receiver.account;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.calvofen.beauty.video.callflash.functions.main.BlockCallBackActivity;
import com.calvofen.beauty.video.callflash.functions.main.CallBackActivity;
import com.calvofen.beauty.video.callflash.util.CallUtil;
import com.calvofen.beauty.video.callflash.view.OverLayActivity;

/**
 * The app's call-state listener. A ringing call opens the call screen, or is ended at once when
 * its number is blocked; off-hook and idle are broadcast to the call screen, and the end of a call
 * that was not blocked opens the after-call screen.
 */
public class CallSyncService extends PhoneStateListener {
    // The telephony service keeps only a weak reference to a listener; this one keeps it alive.
    private static CallSyncService instance;

    private final Context context;
    private int lastState = TelephonyManager.CALL_STATE_IDLE;
    private String phoneNum;
    private boolean incomingCall;
    private boolean acceptCall;
    private boolean blocked;
    private long firstCallTime;
    private long answerCallTime;

    private CallSyncService(Context context) {
        this.context = context;
    }

    /**
     * Registers the listener; BaseApplication calls it once at start, on the main thread.
     */
    public static void init(Context context) {
        instance = new CallSyncService(context.getApplicationContext());
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(instance, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        long now = System.currentTimeMillis();
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                phoneNum = phoneNumber;
                incomingCall = true;
                acceptCall = false;
                firstCallTime = now;
                blocked = CallUtil.getPhoneInfo(context, phoneNumber).isBlock();
                Intent ringIntent;
                if (blocked) {
                    CallUtil.endCall(context);
                    ringIntent = new Intent(context, BlockCallBackActivity.class);
                    ringIntent.putExtra("time", now);
                } else {
                    ringIntent = new Intent(context, OverLayActivity.class);
                }
                ringIntent.putExtra("phoneNum", phoneNumber);
                startActivity(ringIntent);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    acceptCall = true;
                    answerCallTime = now;
                } else if (lastState == TelephonyManager.CALL_STATE_IDLE) {
                    // Off-hook without ringing first is an outgoing call.
                    phoneNum = phoneNumber;
                    incomingCall = false;
                    acceptCall = false;
                    blocked = false;
                    firstCallTime = now;
                    answerCallTime = now;
                }
                context.sendBroadcast(new Intent("ACTION_OFFHOOK_CALL"));
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                context.sendBroadcast(new Intent("ACTION_END_CALL"));
                // The first report after registering is idle too, with no call before it.
                if (lastState != TelephonyManager.CALL_STATE_IDLE && !blocked) {
                    Intent intent = new Intent(context, CallBackActivity.class);
                    intent.putExtra("phoneNum", phoneNum);
                    intent.putExtra("isIncomingCall", incomingCall);
                    intent.putExtra("isAcceptCall", acceptCall);
                    intent.putExtra("mFirstCallTime", firstCallTime);
                    intent.putExtra("mAnswerCallTime", answerCallTime);
                    intent.putExtra("mEndCallTime", now);
                    startActivity(intent);
                }
                break;
        }
        lastState = state;
    }

    private void startActivity(Intent intent) {
        // Started from the application context, outside any task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
