/*
 * Answers and ends phone calls through whichever mechanism the running Android version allows, and
 * looks up a caller's contact name and photo. answerCall chooses, by SDK level, between
 * TelecomManager reflection, a headset-button press sent to the telecom media session, a media key
 * dispatch, or the hidden ITelephony binder. endCall uses TelecomManager on Android 9 and later,
 * and ITelephony reflection below that. The sync and async lookups normalise the number the same
 * way, read a cached PhoneInfoBean2 row through LitePal, and on a miss or a forced refresh query
 * ContactsContract.PhoneLookup and save the result.
 */
package com.calvofen.beauty.video.callflash.util;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.android.internal.telephony.ITelephony;
import com.calvofen.beauty.video.callflash.base.BaseApplication;
import com.calvofen.beauty.video.callflash.bean.PhoneInfoBean2;
import com.calvofen.beauty.video.callflash.service.keep.MyNotificationListenerService;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.Operator;
import org.litepal.crud.LitePalSupport;
import org.litepal.crud.async.FindExecutor;
import org.litepal.crud.callback.FindCallback;

public class CallUtil {
    /**
     * 接听电话
     */
    public static boolean answerCall(Context context) {
        // Set to true whenever the chosen route returns without throwing. This does not confirm
        // the call was answered; for example, the media-session route returns normally even when
        // no telecom session exists.
        boolean callState = false;
        try {
            // On O and later, the app's targetSdkVersion decides the route: M or above uses the
            // TelecomManager reflection, anything lower uses the media-session headset press.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                    answerCallByTelecom(context);
                } else {
                    answerCallByMediaSession(context);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                answerCallByMediaSession(context);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                sendHeadsetKeyEvent(context);
            } else {
                try {
                    // Below KitKat the hidden ITelephony service is tried first and the shell key
                    // event is the fallback. An exception from the fallback reaches the outer
                    // catch, and the method returns false.
                    getTelephonyService().answerRingingCall();
                } catch (Exception e) {
                    sendHeadsetKeyByShell();
                }
            }
            callState = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return callState;
    }

    private static void sendHeadsetKeyByShell() throws IOException {
        // Runtime.exec starts the input command and returns without waiting, so returning only
        // means the process was launched.
        String command = "input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
        Runtime.getRuntime().exec(command);
    }

    private static void sendHeadsetKeyEvent(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        long eventTime = SystemClock.uptimeMillis();
        // A down event followed by an up event, in that order, forms one complete headset-button
        // press.
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        //下发耳机按键事件
        audioManager.dispatchMediaKeyEvent(downEvent);
        audioManager.dispatchMediaKeyEvent(upEvent);
    }

    /**
     * Calls TelecomManager.acceptRingingCall reflectively. That call needs ANSWER_PHONE_CALLS or
     * MODIFY_PHONE_STATE. A missing permission arrives as an InvocationTargetException, which
     * propagates so that answerCall returns false.
     */
    private static void answerCallByTelecom(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        TelecomManager tm = (TelecomManager)
                context.getSystemService(Context.TELECOM_SERVICE);
        Class<?> clz = Class
                .forName("android.telecom.TelecomManager");
        Method answer = clz.getMethod("acceptRingingCall");
        answer.invoke(tm);
    }

    private static void answerCallByMediaSession(Context context) {
        // getActiveSessions only succeeds when the given component is an enabled notification
        // listener; otherwise it throws SecurityException, which makes answerCall return false.
        MediaSessionManager mediaSessionManager = (MediaSessionManager) context.getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);

        List<MediaController> mediaControllerList = mediaSessionManager.getActiveSessions(new ComponentName(context.getApplicationContext(), MyNotificationListenerService.class));

        // Only the first controller owned by the telecom package gets the press, and the loop then
        // stops. If no such controller exists, nothing is sent and no error is raised.
        for (int i = 0; i < mediaControllerList.size(); i++) {
            MediaController controller = mediaControllerList.get(i);
            if ("com.android.server.telecom".equals(controller.getPackageName())) {
                //模拟耳机触发
                controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                break;
            }
        }
    }

    /**
     * 获得ITelephony
     */
    public static ITelephony getTelephonyService() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Fetches the raw "phone" binder through the hidden ServiceManager class and wraps it as
        // an ITelephony proxy.
        Class<?> clazz = Class.forName("android.os.ServiceManager");
        Method getService = clazz.getMethod("getService", String.class);
        IBinder tmpBinder = (IBinder) getService.invoke(null, "phone");
        return ITelephony.Stub.asInterface(tmpBinder);
    }

    public static boolean hasCallPermissions() {
        // Both READ_PHONE_STATE and READ_CONTACTS must be granted; either one missing gives false.
        return ContextCompat.checkSelfPermission(BaseApplication.getAppContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(BaseApplication.getAppContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false when no route reports success. On Android 9 and later, a missing
     * ANSWER_PHONE_CALLS permission means no attempt is made at all. Below 9, ITelephony.endCall
     * is tried first and the pure-reflection call runs only if that did not return true.
     */
    public static boolean endCall(Context context) {
        boolean callEnded = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                //for above android 9.0 we will use this method.
                if (context.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS)
                        == PackageManager.PERMISSION_GRANTED) {
                    TelecomManager telecomManager =
                            (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                    callEnded = telecomManager.endCall();
                }
            } catch (Exception e) {

            }
        } else {

            //regular reflection way
            try {
                ITelephony telephonyService = getTelephonyViaReflection(context);
                if (telephonyService != null) {
                    callEnded = telephonyService.endCall();
                }
                if (!callEnded) {
                    // endCallViaReflection reports true whenever its invoke does not throw,
                    // regardless of what endCall itself returns.
                    callEnded = endCallViaReflection(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return callEnded;
    }

    public static PhoneInfoBean2 getPhoneInfo(Context context, String phoneNumber) {
        // Cached lookup: the contacts provider is only queried when the number has no stored row
        // yet.
        return CallUtil.queryPhoneInfo(context, phoneNumber, false);
    }

    public static PhoneInfoBean2 queryPhoneInfo(Context context, String phoneNumber, boolean forceSearch) {

        // Trims the number and removes only plain spaces, so " +1 555 0100 " becomes "+15550100"
        // while dashes are kept. A null or empty number becomes "".
        String tempNumber = TextUtils.isEmpty(phoneNumber)
                ? "" : phoneNumber.trim().replaceAll(" ", "");
        PhoneInfoBean2 phoneInfoBean = null;
        // A failing database read is treated like a cache miss.
        try {
            phoneInfoBean =
                    LitePal.where("number = ?", tempNumber)
                            .findFirst(PhoneInfoBean2.class);
        } catch (Exception ignore) {
        }
        // With forceSearch the existing row is refreshed in place; a new bean carrying only the
        // number is created only when nothing was cached.
        if (phoneInfoBean == null || forceSearch) {
            if (phoneInfoBean == null) {
                phoneInfoBean = new PhoneInfoBean2();
                phoneInfoBean.setNumber(tempNumber);
            }
            ContentResolver contentResolver = context.getContentResolver();
            // Empty defaults mean a number with no matching contact is saved with an empty name
            // and photo. Later non-forced lookups then return that row without querying contacts
            // again.
            String photoUri = "";
            String name = "";
            try {
                // Create lookup url
                //A content URI for content provider
                Uri phoneLookupUri = Uri.withAppendedPath(
                        ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(tempNumber));

                // The query needs READ_CONTACTS. If it throws, the catch skips the save and the
                // bean is returned unsaved, with its cached or number-only fields.
                Cursor cursor = contentResolver.query(phoneLookupUri,
                        new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                                ContactsContract.PhoneLookup.PHOTO_URI},
                        null,
                        null,
                        null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        name = cursor.getString(
                                cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

                        photoUri = cursor.getString(
                                cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));

                    }
                    // The cursor is closed only when it was non-null; a null cursor still leads to
                    // saving the empty defaults below.
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
                phoneInfoBean.setName(name);
                phoneInfoBean.setPhotoUriStr(photoUri);
                // Updates the rows whose number matches, or inserts the bean when none matches.
                phoneInfoBean.saveOrUpdate("number = ?", tempNumber);
            } catch (Exception ignore) {
            }
        }
        // Never null: a bean holding at least the normalised number is always returned.
        return phoneInfoBean;
    }

    public static void queryPhoneInfoAsync(Context context, String phoneNumber, FindCallback<PhoneInfoBean2> findCallback) {
        CallUtil.queryPhoneInfoAsyncInternal(context, phoneNumber, false, findCallback);
    }

    /**
     * Same read-lookup-save sequence as queryPhoneInfo, run on a LitePal FindExecutor thread. The
     * result is delivered through findCallback instead of a return value.
     */
    public static void queryPhoneInfoAsyncInternal(Context context, String phoneNumber, boolean forceSearch, FindCallback<PhoneInfoBean2> findCallback) {
        String tempNumber = TextUtils.isEmpty(phoneNumber)
                ? "" : phoneNumber.trim().replaceAll(" ", "");
        FindExecutor<PhoneInfoBean2> executor = new FindExecutor<>();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Holds the lock on LitePalSupport.class across the whole read, lookup and save,
                // so this sequence never interleaves with other code that locks the same class.
                synchronized (LitePalSupport.class) {
                    PhoneInfoBean2 phoneInfoBean = null;
                    try {
                        phoneInfoBean =
                                LitePal.where("number = ?", tempNumber)
                                        .findFirst(PhoneInfoBean2.class);
                    } catch (Exception ignore) {
                    }
                    if (phoneInfoBean == null || forceSearch) {
                        if (phoneInfoBean == null) {
                            phoneInfoBean = new PhoneInfoBean2();
                            phoneInfoBean.setNumber(tempNumber);
                        }
                        ContentResolver contentResolver = context.getContentResolver();
                        String photoUri = "";
                        String name = "";
                        try {
                            // Create lookup url
                            //A content URI for content provider
                            Uri phoneLookupUri = Uri.withAppendedPath(
                                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                    Uri.encode(tempNumber));

                            Cursor cursor = contentResolver.query(phoneLookupUri,
                                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                                            ContactsContract.PhoneLookup.PHOTO_URI},
                                    null,
                                    null,
                                    null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    name = cursor.getString(
                                            cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

                                    photoUri = cursor.getString(
                                            cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));

                                }
                                if (!cursor.isClosed()) {
                                    cursor.close();
                                }
                            }
                            phoneInfoBean.setName(name);
                            phoneInfoBean.setPhotoUriStr(photoUri);
                            phoneInfoBean.saveOrUpdate("number = ?", tempNumber);
                        } catch (Exception ignore) {
                        }
                    }
                    final PhoneInfoBean2 bean = phoneInfoBean;
                    // The listener is read at this point. The callback therefore reaches the
                    // caller only if listen, which runs after submit, has registered it by the
                    // time the task gets here.
                    if (executor.getListener() != null) {
                        // Posts onFinish to LitePal's Operator handler instead of calling it on
                        // the executor thread.
                        Operator.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                executor.getListener().onFinish(bean);
                            }
                        });
                    }
                }
            }
        });
        executor.listen(findCallback);
    }

    /*
     * 通过反射方式获得ITelephony对象
     */
    private static ITelephony getTelephonyViaReflection(Context context) {
        // Calls TelephonyManager's private getITelephony method. Reflection failures of the caught
        // types return null, while other runtime exceptions propagate to endCall's catch.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> telephonyClass = Class.forName(telephony.getClass().getName());
            Method method = telephonyClass.getDeclaredMethod("getITelephony");
            method.setAccessible(true); //private方法必须设置访问权限
            return (ITelephony) method.invoke(telephony); //调用getITelephony()方法获得ITelephony对象
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
     * 通过反射方式断开通话
     */
    private static boolean endCallViaReflection(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Repeats the getITelephony lookup, then calls endCall by reflection on the runtime class
        // of the returned object. A null binder object throws NullPointerException at the next
        // line, and endCall catches it.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Class<?> telephonyClass = Class.forName(telephony.getClass().getName());
        Method method = telephonyClass.getDeclaredMethod("getITelephony");
        method.setAccessible(true); //private方法必须设置访问权限
        Object telephonyObj = method.invoke(telephony); //调用getITelephony()方法获得ITelephony对象
        telephonyClass = Class.forName(telephonyObj.getClass().getName());
        Method endCall = telephonyClass.getDeclaredMethod("endCall");
        endCall.invoke(telephonyObj); //最终通过反射方式调用ITelephony对象的endCall()方法
        return true;
    }
}
