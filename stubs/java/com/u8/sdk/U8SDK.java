package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.u8.sdk.plugin.U8Advertisement;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8User;
import com.u8.sdk.verify.UToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Stand-in for the U8 host (outside code). init reads the U8 settings file from the assets and
 * creates the channel plug-ins named there; the host relays the activity's lifecycle to the
 * plug-ins' activity callbacks and the plug-ins' results to the game's listener, makes the sign-in
 * check after a login, and runs work on the main thread or on its single worker thread.
 */
public class U8SDK {
    public static final String SETTINGS_FILE = "u8_settings.properties";
    private static final String TAG = "U8SDK";
    private static U8SDK instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService singleThread = Executors.newSingleThreadExecutor();
    private final List<ActivityCallbackAdapter> callbacks = new ArrayList<>();
    private Activity activity;
    private SDKParams sdkParams;
    private IU8SDKListener listener;
    private UToken uToken;

    public interface TaskCallback<T> {
        void onComplete(T result);

        void onError(Exception e);
    }

    public static U8SDK getInstance() {
        if (instance == null)
            instance = new U8SDK();
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        callbacks.clear();
        Properties props = new Properties();
        try (InputStream in = activity.getAssets().open(SETTINGS_FILE)) {
            props.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + SETTINGS_FILE, e);
        }
        sdkParams = new SDKParams(props);
        U8User.getInstance().init(activity);
        U8Pay.getInstance().init(activity);
        U8Advertisement.getInstance().init(activity);
    }

    /**
     * Creates the plug-in whose class the settings name under key, through its Activity
     * constructor, private or not.
     */
    public Object createPlugin(String key, Activity activity) {
        String name = sdkParams.getString(key);
        try {
            Constructor<?> c = Class.forName(name).getDeclaredConstructor(Activity.class);
            c.setAccessible(true);
            Log.i(TAG, "load plugin " + name);
            return c.newInstance(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't load plugin " + name, e);
        }
    }

    public void setSDKListener(IU8SDKListener listener) {
        this.listener = listener;
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        callbacks.add(callback);
    }

    public Activity getActivity() {
        return activity;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public UToken getUToken() {
        return uToken;
    }

    public void onResult(int code, String msg) {
        Log.i(TAG, "onResult " + code + " " + msg);
        if (listener == null)
            return;
        listener.onResult(code, msg);
        if (code == 1)
            listener.onInitResult(new InitResult(U8User.getInstance().isSupport("exit")));
    }

    /**
     * Relays the channel's login, then makes the sign-in check: the user is the one the
     * channel's session belongs to, and an empty session fails.
     */
    public void onLoginResult(String result) {
        Log.i(TAG, "onLoginResult " + result);
        if (listener == null)
            return;
        listener.onLoginResult(result);
        // In this stub the sign-in check is made locally with no server: any non-empty session
        // passes, and its user id is the session's hash with the sign bit cleared, so the same
        // session always gives the same id. The U8 host instead verifies the login with the U8
        // server.
        boolean suc = !SDKTools.isNullOrEmpty(result);
        int userID = suc ? result.hashCode() & Integer.MAX_VALUE : 0;
        uToken = new UToken(suc, userID, suc ? U8User.getInstance().getChannelName() + "_" + userID : null, result);
        listener.onAuthResult(uToken);
    }

    public void onSwitchAccount() {
        listener.onSwitchAccount();
    }

    public void onSwitchAccount(String username) {
        listener.onSwitchAccount(username);
    }

    public void ExitGamePopupWindow(String s, String s1, String s2) {
        listener.ExitGamePopupWindow(s, s1, s2);
    }

    public void AntiAddictionPromptWindow(String s, String s1, String s2) {
        listener.AntiAddictionPromptWindow(s, s1, s2);
    }

    public void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper())
            r.run();
        else
            mainHandler.post(r);
    }

    public void runOnMainThreadDelay(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    /**
     * Runs task on the worker thread and hands its result or exception to callback on the main
     * thread.
     */
    public <T> void runOnSingleThread(Callable<T> task, TaskCallback<T> callback) {
        singleThread.execute(() -> {
            try {
                T result = task.call();
                mainHandler.post(() -> callback.onComplete(result));
            } catch (Exception e) {
                Log.e(TAG, "task failed", e);
                mainHandler.post(() -> callback.onError(e));
            }
        });
    }

    private void eachCallback(Consumer<ActivityCallbackAdapter> call) {
        for (ActivityCallbackAdapter c : new ArrayList<>(callbacks))
            call.accept(c);
    }

    public void onCreate() {
        Log.i(TAG, "onCreate with " + callbacks.size() + " callbacks");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        eachCallback(c -> c.onActivityResult(requestCode, resultCode, data));
    }

    public void onStart() {
        eachCallback(ActivityCallbackAdapter::onStart);
    }

    public void onPause() {
        eachCallback(ActivityCallbackAdapter::onPause);
    }

    public void onResume() {
        eachCallback(ActivityCallbackAdapter::onResume);
    }

    public void onNewIntent(Intent intent) {
        eachCallback(c -> c.onNewIntent(intent));
    }

    public void onStop() {
        eachCallback(ActivityCallbackAdapter::onStop);
    }

    public void onDestroy() {
        eachCallback(ActivityCallbackAdapter::onDestroy);
    }

    public void onRestart() {
        eachCallback(ActivityCallbackAdapter::onRestart);
    }
}
