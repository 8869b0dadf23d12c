package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the UC game SDK (sign-in and billing, outside code). It keeps the inited state and
 * the session and answers each call with its event, delivered on the main thread to the
 * registered receivers' @Subscribe(event = N) methods: init 1, login 4 with a new session id,
 * logout 13, pay 8 (unpaid: the user left the payment), exit 16 (cancelled). Calls throw
 * AliNotInitException before init and AliLackActivityException without an activity.
 */
public class UCGameSdk {
    private static final String TAG = "UCGameSdk";
    private static final UCGameSdk sdk = new UCGameSdk();

    private final Set<SDKEventReceiver> receivers = new CopyOnWriteArraySet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean inited;
    private String session;

    public static UCGameSdk defaultSdk() {
        return sdk;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null)
            throw new AliLackActivityException();
        Log.i(TAG, "initSdk " + params);
        inited = true;
        dispatch(1);
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        session = UUID.randomUUID().toString();
        Log.i(TAG, "login session " + session);
        dispatch(4, session);
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        Log.i(TAG, "logout session " + session);
        session = null;
        dispatch(13);
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        if (!(params.get("roleLevel") instanceof Long) || !(params.get("zoneId") instanceof String))
            throw new IllegalArgumentException("roleLevel must be a Long and zoneId a String");
        Log.i(TAG, "submitRoleData " + params);
    }

    public void pay(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        Log.i(TAG, "pay " + params);
        dispatch(8);
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        Log.i(TAG, "exit cancelled");
        dispatch(16, "cancelled");
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (!inited)
            throw new AliNotInitException();
        if (activity == null)
            throw new AliLackActivityException();
    }

    /**
     * Posts event to the main thread, where each receiver method subscribed to it is called, with
     * msg when it takes an argument.
     */
    public void dispatch(int event, String msg) {
        mainHandler.post(() -> {
            for (SDKEventReceiver receiver : receivers) {
                for (Method m : receiver.getClass().getDeclaredMethods()) {
                    Subscribe s = m.getAnnotation(Subscribe.class);
                    if (s == null || s.event() != event)
                        continue;
                    try {
                        m.setAccessible(true);
                        if (m.getParameterCount() == 0)
                            m.invoke(receiver);
                        else
                            m.invoke(receiver, msg);
                    } catch (ReflectiveOperationException e) {
                        Log.e(TAG, "event " + event + " failed", e);
                    }
                }
            }
        });
    }

    private void dispatch(int event) {
        dispatch(event, null);
    }
}
