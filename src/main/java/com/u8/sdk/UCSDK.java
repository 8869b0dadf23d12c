/*
 * Connects the UC game SDK to the U8 framework. parseSDKParams reads the ids and debug flags, and
 * initSDK hooks the activity lifecycle and starts SDK init. Login, role data, payment, logout and
 * exit are passed on to the SDK. One shared instance keeps a small state machine that isInited,
 * isLogined and login check by enum ordinal. SDK results arrive later through the subscribed
 * receiver, which moves the state on and reports to U8SDK. initSDK(Activity, SDKParams) must run
 * first, because it parses the params and registers the receiver; login starts init itself while
 * the state is below StateInited.
 */
package com.u8.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCLogLevel;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.uc.gamesdk.UCGameSdk;

import java.util.HashMap;
import java.util.Map;

public class UCSDK {

    public static final String TAG = "UCSDK";
    private static UCSDK instance;
    private Map<String, String> orderId2Token = new HashMap<>();
    /**
     * Declaration order matters: isInited, isLogined and login compare ordinals, so inserting or
     * reordering constants changes every one of those checks.
     */
    enum SDKState{
        StateDefault,
        StateIniting,
        StateInited,
        StateLogin,
        StateLogined,
    }
    private SDKState state = SDKState.StateDefault;
    /**
     * Set when login arrives before init has finished; onInitSucc reads it, clears it and starts
     * the login itself.
     */
    private boolean loginAfterInit = false;
    /**
     * Non-null only while the init dialog is showing, which lets showProgressDialog refuse to open
     * a second one.
     */
    private ProgressDialog loadingDialog = null;

    /**
     * These defaults hold only until parseSDKParams overwrites both from the channel params.
     */
    private UCLogLevel logLevel = UCLogLevel.DEBUG;
    private boolean debugMode = true;


    private String msid;
    private int gameId;
    private int cpId;


    private UCSDK() {
    }

    /**
     * Creates the instance on the first call without any locking, and every later call returns
     * that same object.
     */
    public static UCSDK getInstance() {
        if (instance == null)
            instance = new UCSDK();
        return instance;
    }

    /**
     * logLevel follows debugMode: DEBUG when true, ERROR when false. This must run before
     * initSDK(Activity), which copies cpId, gameId, debugMode and logLevel into the init params.
     */
    private void parseSDKParams(SDKParams params) {
        this.gameId = params.getInt("UCGameId");
        this.cpId = params.getInt("UCCpId");
        this.debugMode = params.getBoolean("UCDebugMode");
        mAdAppId = params.getString("UC_AD_APP_ID");
        mAdMediaId = params.getString("UC_AD_MEDIA_ID");
        logLevel = debugMode ? UCLogLevel.DEBUG : UCLogLevel.ERROR;
    }

    public void initSDK(Activity context, SDKParams params) {
        parseSDKParams(params);

        //注册SDK事件接受者
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
        this.initSDK(context);

    }

    /**
     * Installs the lifecycle callbacks, finishes a duplicate activity, then marks the state
     * StateIniting and calls the SDK init. The outcome comes back as event 1 or 2. Any exception
     * is only printed; if it happens after the state change, the state stays StateIniting.
     */
    public void initSDK(final Activity context) {
        try {
            U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {

                @Override
                public void onBackPressed() {
                    // Back press opens the SDK exit flow; a confirmed exit arrives as event 15,
                    // which ends the process.
                    ucSdkExit(context);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    if (mRepeatCreate) {
                        Log.i(TAG, "onStart is repeat activity!");
                    }
                }

                @Override
                public void onRestart() {
                    super.onRestart();
                    if (mRepeatCreate) {
                        Log.i(TAG, "onRestart is repeat activity!");
                    }
                }

                @Override
                public void onStop() {
                    super.onStop();
                    if (mRepeatCreate) {
                        Log.i(TAG, "onStop is repeat activity!");
                    }
                }

                @Override
                public void onNewIntent(Intent intent) {
                    super.onNewIntent(intent);
                    if (mRepeatCreate) {
                        Log.i(TAG, "onNewIntent is repeat activity!");
                    }
                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    super.onActivityResult(requestCode, resultCode, data);
                    if (mRepeatCreate) {
                        Log.i(TAG, "onActivityResult is repeat activity!");
                    }
                }

                @Override
                public void onResume() {
                    super.onResume();
                    if (mRepeatCreate) {
                        Log.i(TAG, "is repeat activity!");
                    }
                }

                @Override
                public void onPause() {
                    super.onPause();
                    if (mRepeatCreate) {
                        Log.i(TAG, "AppActivity:onPause is repeat activity!");
                    }
                }

                @Override
                public void onDestroy() {
                    // For a duplicate activity only the flag is cleared, so the float button and
                    // event receiver of the real activity stay in place.
                    if (mRepeatCreate) {
                        Log.i(TAG, "onDestroy is repeat activity!");
                        mRepeatCreate = false;
                        return;
                    }

                    ucSdkDestroyFloatButton(context);
                    UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);

                }

            });

            // 被重新带到前台的重复Activity直接关闭
            if ((context.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                Log.i(TAG, "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
                // The flag stays true until the duplicate's onDestroy, so every callback below
                // treats the duplicate as a repeat, and init and the state are left as they are.
                mRepeatCreate = true;
                context.finish();
                return;
            }
            // Set before initSdk because onInitFailed only acts while the state is StateIniting.
            state = SDKState.StateIniting;

            // The loading dialog appears only when init was started by a login request, not for a
            // plain init.
            if (loginAfterInit) {
                showProgressDialog(context);
            }

            ParamInfo info = new ParamInfo();

            //初始化，游戏接入时必须传入
            info.setCpId(cpId);
            info.setGameId(gameId);
            // Server id 0 is passed at init; the real zone id is sent later through
            // submitExtendData.
            info.setServerId(0);
            // 充值 U币记录开启
            info.setEnablePayHistory(true);
            info.setEnableUserChange(false);
            //横竖屏 UCOrientation.LANDSCAPE/PORTRAIT
            info.setOrientation(UCOrientation.PORTRAIT);

            Log.d(TAG, Thread.currentThread().getName());
            // The data string of the launching intent, handed to the SDK as pullup_info.
            String pullup_info = context.getIntent().getDataString();
            cn.gundam.sdk.shell.param.SDKParams params = new cn.gundam.sdk.shell.param.SDKParams();
            params.put("pullup_info", pullup_info);
            params.put("gameParams", info);
            // 调试模式，发布前请关闭
            params.put("debugMode", debugMode);
            params.put("logLevel", logLevel);
            try {
                UCGameSdk.defaultSdk().initSdk(context, params);
            } catch (AliLackActivityException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行登录操作
     *
     * @param context
     */
    public void login(final Activity context) {
        // StateDefault and StateIniting land here: the login is remembered and init is started,
        // and onInitSucc then calls login again. From StateInited, StateLogin or StateLogined the
        // SDK login is called directly.
        if (state.ordinal() < SDKState.StateInited.ordinal()) {
            loginAfterInit = true;
            this.initSDK(context);
            return;
        }

        // Without a network, result code 0 is reported and the state stays as it was.
        if (!SDKTools.isNetworkAvailable(context)) {
            U8SDK.getInstance().onResult(0, "The network now is unavailable");
            return;
        }

            try {

                // Set before the call; event 4 moves it to StateLogined, and event 5 moves it back
                // to StateInited.
                state = SDKState.StateLogin;
                UCGameSdk.defaultSdk().login(context, null);
            } catch (AliLackActivityException e) {
                e.printStackTrace();
            } catch (AliNotInitException e) {
                e.printStackTrace();
            }
    }


    /**
     * True only while a duplicate activity launched with FLAG_ACTIVITY_BROUGHT_TO_FRONT is alive;
     * read by every lifecycle callback above.
     */
    private boolean mRepeatCreate = false;
    SDKEventReceiver receiver = new SDKEventReceiver() {

        // Hides the dialog, marks the state inited and reports code 1. The flag is cleared before
        // login runs, so a later init success does not trigger a second automatic login.
        @Subscribe(event = 1)
        private void onInitSucc() {
            //初始化成功
            hideProgressDialog(U8SDK.getInstance().getActivity());
            state = SDKState.StateInited;
            U8SDK.getInstance().onResult(1, "ucsdk init success");
            //初始化后自动登录
            if (loginAfterInit) {
                loginAfterInit = false;
                login(U8SDK.getInstance().getActivity());
            }
        }

        @Subscribe(event = 2)
        private void onInitFailed(final String msg) {
            // Failure events that come outside StateIniting are ignored, so a state already moved
            // on is not reset.
            if(state == SDKState.StateIniting) {
                // As a cancelled dialog does, the failure resets the state, so the next login
                // starts init again.
                hideProgressDialog(U8SDK.getInstance().getActivity());
                U8SDK.getInstance().onResult(2, "ucsdk init fail. the state is:"+ state);//初始化失败
                state = SDKState.StateDefault;
            }
        }

        // The message is the session id reported to U8 as the login result, then kept in msid
        // after the float button steps are queued.
        @Subscribe(event = 4)
        private void onLoginSucc(final String msg) {//登陆成功，uc中sid即u8中的token
            state = SDKState.StateLogined;
            U8SDK.getInstance().onResult(4, msg);
            U8SDK.getInstance().onLoginResult(msg);
            ucSdkCreateFloatButton(U8SDK.getInstance().getActivity());
            ucSdkShowFloatButton(U8SDK.getInstance().getActivity());
            msid = msg;


        }
        @Subscribe(event = 5)
        private void onLoginFailed(final String msg) {
            // Dropping back to StateInited lets the next login go straight to the SDK login
            // without another init.
            state = SDKState.StateInited;
            U8SDK.getInstance().onResult(5, msg);
        }

        @Subscribe(event = 15)
        private void onExit(final String msg) {

            // Ends the whole process right after queuing the float button teardown.
            ucSdkDestroyFloatButton(U8SDK.getInstance().getActivity());
            System.exit(0);//调用System.exit(0)退出游戏
        }

        @Subscribe(event = 16)
        private void onExitCanceled(final String msg) {

        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {

        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {

        }

        @Subscribe(event = 8)
        private void onPayUserExit() {
            Log.i(TAG, "onPayUserExit");
            // A payment screen closed by the user is reported as code 34.
            U8SDK.getInstance().onResult(34, "Pay user exit.");
        }
    };


    /**
     * The result arrives as event 13 or 14. A missing-activity error is swallowed silently, while
     * a not-initialized error is printed.
     */
    public void logout() {
        try {
            UCGameSdk.defaultSdk().logout(U8SDK.getInstance().getActivity(), null);
        } catch (AliLackActivityException e1) {

        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交游戏信息
     * @param data 玩家信息
     */
    public void submitExtendData(UserExtraData data) {

        cn.gundam.sdk.shell.param.SDKParams params = new cn.gundam.sdk.shell.param.SDKParams();
        Log.i(TAG, "===== submitExtraData ****");
        params.put("roleId", data.getRoleID());// 玩家角色id
        params.put("roleName", data.getRoleName());// 角色名称
        params.put("roleLevel", Long.valueOf(data.getRoleLevel()));// 角色等级
        params.put("zoneId", String.valueOf(data.getServerID()));// 游戏区服id,转成字符串

        params.put("zoneName", data.getServerName());//游戏区服名称
        params.put("roleCTime", data.getRoleCTime());//角色创建时间
        try {
            if (U8SDK.getInstance().getActivity() == null) {
                Log.i(TAG, "===== submitExtraData *****  is null ");
            }
            UCGameSdk.defaultSdk().submitRoleData(U8SDK.getInstance().getActivity(), params);//上报游戏区服信息
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "===== submitExtraData 2");

    }

    /**
     * Builds the SDK pay params from PayParams. callbackInfo is added only for a non-empty order
     * id, but cpOrderId is always added. The account id comes from the U8 login token, and the
     * sign is taken as is from the extension field.
     */
    private cn.gundam.sdk.shell.param.SDKParams decodePayParams(PayParams payParams) {
        cn.gundam.sdk.shell.param.SDKParams callPayParams = new cn.gundam.sdk.shell.param.SDKParams();
        if (!SDKTools.isNullOrEmpty(payParams.getOrderID())) {
            callPayParams.put("callbackInfo", payParams.getOrderID());//和充值相关的参数
        }
        callPayParams.put("roleId", payParams.getRoleId());//角色id
        // The price gets ".00" appended as text, so a price of 20 becomes "20.00".
        callPayParams.put("amount", payParams.getPrice()+".00");//price数值， 如“20.00”
        callPayParams.put("cpOrderId", payParams.getOrderID());//cp订单号
        callPayParams.put("accountId", U8SDK.getInstance().getUToken().getSdkUserID());//游戏用户唯一标识
        callPayParams.put("signType", "MD5");//传MD5
        Log.i(TAG, "zhangsan sign" + payParams.getExtension());
        Log.d(TAG, "decodePayParams: " + callPayParams);

        callPayParams.put("sign", ( payParams.getExtension()));//CP生成好的MD5签名串

                return callPayParams;
    }
    /**
     * Reports codes 2 then 33 when not inited, 0 then 33 without a network, and 11 with the
     * exception message when the SDK pay call throws. Errors from decodePayParams reach only the
     * outer catch and are printed.
     */
    public void pay(Activity context, PayParams data) {
        try {
            if (!isInited()) {
                U8SDK.getInstance().onResult(2, "The sdk is not inited.");
                U8SDK.getInstance().onResult(33, "");
                return;
            }

            if(!SDKTools.isNetworkAvailable(context)){
                U8SDK.getInstance().onResult(0, "The network now is unavailable");
                U8SDK.getInstance().onResult(33, "");
                return;
            }

                cn.gundam.sdk.shell.param.SDKParams callPayParams = decodePayParams(data);
                try {
                    UCGameSdk.defaultSdk().pay(U8SDK.getInstance().getActivity(), callPayParams);//充值
                } catch (Exception e) {
                    e.printStackTrace();
                    U8SDK.getInstance().onResult(11, e.getMessage());
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * uc悬浮按钮sdk创建
     *
     * @param context
     */
    private void ucSdkCreateFloatButton(final Activity context) {
        U8SDK.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    /**
     * uc悬浮按钮sdk可显示
     *
     * @param context
     */
    private void ucSdkShowFloatButton(final Activity context) {
        U8SDK.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    /**
     * uc悬浮按钮sdk销毁
     *
     * @param context
     */
    private void ucSdkDestroyFloatButton(final Activity context) {
        U8SDK.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    /**
     * 退出游戏
     */
    public void ucSdkExit(Activity context) {
        try {
           UCGameSdk.defaultSdk().exit(U8SDK.getInstance().getActivity(), null);//退出sdk
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * True for StateInited, StateLogin and StateLogined; false for StateDefault and StateIniting.
     */
    public boolean isInited() {
        return state.ordinal() >= SDKState.StateInited.ordinal();
    }
    /**
     * True only for StateLogined, the last constant.
     */
    public boolean isLogined() {
        return state.ordinal() >= SDKState.StateLogined.ordinal();
    }

    /**
     * Cancelling the dialog resets the state to StateDefault, so the next login starts init again.
     * loginAfterInit is not cleared, so a later init success still triggers a login.
     */
    private void showProgressDialog(final Activity context) {
        if (loadingDialog != null) return;

        loadingDialog = new ProgressDialog(context);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage("\u59dd\uff45\u6e6a\u9352\u6fc6\ue750\u9356\u6835\u7d1d\u7487\u98ce\u25e2\u935a\ufffd...");
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                state = SDKState.StateDefault;
            }
        });
        loadingDialog.show();
    }

    /**
     * Clearing the field lets the next showProgressDialog build a fresh dialog.
     */
    private void hideProgressDialog(final Activity context) {
        if(loadingDialog == null) return;

        loadingDialog.dismiss();
        loadingDialog = null;
    }

    public void consume(String token) {
        Log.i(TAG, "orderid is " + token);

    }
    /**
     * 生成签名串
     */
    private static String sign(Map<String, String> params) {
        return  "abcdefghijklmnopqrstuvwxyz0123456789";
    }


    /**
     * Filled from UC_AD_APP_ID by parseSDKParams, and read through getAdAppId.
     */
    private String mAdAppId;

    /**
     * Filled from UC_AD_MEDIA_ID by parseSDKParams, and read through getAdMediaId.
     */
    private String mAdMediaId;

    public String getAdAppId() {
        return mAdAppId;
    }

    public String getAdMediaId() {
        return mAdMediaId;
    }


}
