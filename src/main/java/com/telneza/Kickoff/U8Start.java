/*
 * Runs the game's Android activity on top of the U8 SDK. Android's start, pause, resume, stop,
 * restart, destroy, new-intent and activity-result callbacks go to U8SDK first and then to the
 * superclass. The SDK starts from onCreate, or for one package from onRequestPermissionsResult
 * once phone state is granted. The SDK listener passes login, payment, switch-account and popup
 * events to the native side through googleJNILib on the UI or SDK main thread. The static helpers
 * reach the activity through s_inst, which only onCreate sets, so they need onCreate to have run
 * first.
 */
package com.telneza.Kickoff;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telneza.SampleApp.ResourceAgent;
import com.telneza.SimpleGame.GL2JNIActivity;
import com.telneza.fm.R;
import com.u8.sdk.IU8SDKListener;
import com.u8.sdk.InitResult;
import com.u8.sdk.PayParams;
import com.u8.sdk.PayResult;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.plugin.U8Analytics;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8User;
import com.u8.sdk.test.order.U8Order;
import com.u8.sdk.test.order.U8OrderUtils;
import com.u8.sdk.verify.UToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class U8Start extends Kickoff
{
	/**
	 * The live activity, set in onCreate. getAppContext, submitGameExtraData and quitGameDomestic
	 * dereference it directly, so calling them before onCreate fails.
	 */
	private static U8Start s_inst;
	private static final String TAG = U8Start.class.getSimpleName();
	/**
	 * Starts false and is replaced by the SDK's own answer in onInitResult.
	 */
	private boolean useSDKExit = false;
	/**
	 * onRequestPermissionsResult sends request code 1 to its phone-state handling, which may start
	 * the SDK.
	 */
	private final int MY_PERMISSIONS_REQUEST_READ_PHONESTATE = 1;
	/**
	 * Set by a switch-account event that carries a username and cleared by the next successful
	 * auth. While it is set, onAuthResult does not call onLoginFinish.
	 */
	boolean m_onSwitchAccount = false;
	/**
	 * Request code for the storage-read prompt in onShowHelpshiftWindow. Its result shows a
	 * conversation or the disagree popup.
	 */
	private static final int READ_REQUEST = 1002;
	/**
	 * Request code used by initPermissionOfCallPhone. Its result falls to the default branch and
	 * goes on to U8SDK.
	 */
	private static final int PERMISSION_REQUEST  = 1001;
	private Context appContext;

	/**
	 * While this array is empty, initPermissionOfCallPhone finds nothing to request.
	 */
	public static String[] permissions = new String[] {  };
	/**
	 * Scratch list that initPermissionOfCallPhone clears and refills on each call.
	 */
	public static List<String> permissionsList = new ArrayList<String>();
	/**
	 * Details of the last purchase. purchase writes the price, name and id; onGotOrder writes
	 * mOrder with the order number.
	 */
	static int mProductPrice = 9999;
	static String mOrder = null;
	static String mProductName = "";
	static String mProductID = "";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		s_inst = this;
		// Kept so that static helpers can read string resources through getAppContext.
		appContext = getApplicationContext();
		ResourceAgent.init(appContext);
		Log.i(TAG, "init U8SDK");

		// For this package, SDK init waits for READ_PHONE_STATE. If the check returns false,
		// onCreate stops here, and initU8SDK runs later from onRequestPermissionsResult once the
		// phone-state request comes back granted.
		if ( appContext.getPackageName().equals("com.telneza.fm.baidu")) {
			Log.i(TAG, "This is the baidu APK");
			if (!checkPermissionAndRequest(new String[]{Manifest.permission.READ_PHONE_STATE}))
				return;
		} else {
			Log.i(TAG, "This is the other U8 APK " + appContext.getPackageName() + ", Android SDK version is " + Build.VERSION.SDK_INT);
		}

		// If init throws, the error is only logged and the activity keeps running without the SDK.
		try {
			Log.i(TAG, "now can init U8SDK");
			initU8SDK();
		} catch (Exception e) {
			Log.e(TAG, "onCreate: ", e);
		}
	}
	public static Context getAppContext() {
		return s_inst.appContext;
	}

	public static String getDomesticChannelName()
	{
		String rst = U8User.getInstance().getChannelName();
		Log.i(TAG, "get channel name is " + rst);
		return rst;
	}

	/**
	 * Collects the entries of permissions that are not yet granted. If there are any, it asks for
	 * all of them in one request.
	 */
	public static void initPermissionOfCallPhone(Activity mainactivity) {
		permissionsList.clear();
		for (String s : permissions) {
			if (ActivityCompat.checkSelfPermission(mainactivity, s) != PackageManager.PERMISSION_GRANTED) {
				permissionsList.add(s);
				Log.i(TAG, "init permission 2");
			}

			Log.i(TAG, "init permission 3");
		}
		if (!permissionsList.isEmpty()) {
			ActivityCompat.requestPermissions(mainactivity, permissionsList.toArray(new String[0]), PERMISSION_REQUEST);//请求权限方法
			Log.i(TAG, "init permission 4");
		}
	}

	/**
	 * Posts a task to the UI thread that only logs and requests nothing. Any exception is dropped.
	 */
	public static void initPermission() {
		try {

			if (U8Start.getInstance() != null) {

				U8Start.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i(TAG, "init permission");

					}
				});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sends a client_start event only when TASDK.getLevel() is above zero. A reason entry is added
	 * only for a non-null msg, so a success step carries only step and first_open.
	 */
	private static void trackTA(String key, String msg) {
		if (TASDK.getLevel() > 0) {
			Map<String, String> m = new ArrayMap<>();
			m.put("step", key);
			m.put("first_open", TASDK.getFirstOpen());
			if (msg != null) {
				m.put("reason", msg);
			}
			TASDK.trackEvent("client_start", m);
		}
	}
	/**
	 * Reports text_editor_init if setupTextEditor returns, or text_editor_failed with the
	 * exception message if it throws.
	 */
	private static void createTextEditor() {
		try {
			setupTextEditor();
			trackTA("text_editor_init", null);
		} catch (Exception e) {
			trackTA("text_editor_failed", e.getMessage());
		}
	}

	/**
	 * Runs one setup routine on the UI thread, chosen by step. Steps 9, 8, 7 and 6 each start a
	 * different one; any other step posts a runnable that does nothing. If there is no instance,
	 * nothing is posted.
	 */
	public static void initSDK(int step) {
		Log.i(TAG, "TimeTrack: initSDK at step " + step);
		Runnable r = () -> {
            switch (step) {
                case 9:
                    TASDK.init(U8Start.getAppContext());
                    break;
                case 8:
                    HelpShiftSDK.initHelpshift();
                    break;
                case 7:
                    DataTracking.trackAdWordsStart();
                    break;
                case 6:
                    createTextEditor();
                    break;
            }
        };
		try {
			if (U8Start.getInstance() != null) {
				U8Start.getInstance().runOnUiThread(r);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Records the user's agreement with U8User before asking for any missing permissions.
	 */
	public static void onUserAgree() {
		U8User.getInstance().userAgree();
		Log.e(TAG, "ysdk request permission");
		initPermissionOfCallPhone(getInstance());
	}

	/**
	 * If storage read is already granted, shows the window at once. Otherwise it requests the
	 * permission, and the READ_REQUEST branch of onRequestPermissionsResult finishes the job.
	 */
	public static void onShowHelpshiftWindow() {
		Log.e(TAG, "onshow");
		if (ContextCompat.checkSelfPermission(U8Start.getAppContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(s_inst, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, READ_REQUEST);
			Log.e(TAG, "request permissions");

		} else {
			HelpShiftSDK.showHelpshiftWindow();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.e(TAG, "after permission confirm");
		Log.e(TAG, "requestcode is " + requestCode);
		// READ_REQUEST and unhandled codes return early, skipping the phone-state handling below.
		switch (requestCode) {
			case READ_REQUEST: {
				Log.e(TAG, "request read");
				// An empty result array or a denial makes the native side show its disagree popup.
				if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					googleJNILib.popupDisagree();
				} else {
					HelpShiftSDK.showConversation();
				}
				return;
			}
			case MY_PERMISSIONS_REQUEST_READ_PHONESTATE:{
				break;
			}
			default: {
				// Every other code, PERMISSION_REQUEST included, goes to the SDK, which may have
				// made the request.
				U8SDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
				return;
			}
		}

		// If request is cancelled, the result arrays are empty.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			Log.d(TAG, "REQUEST_READ_PHONESTATE cancelled " + grantResults.length);

			// Location permissions are requested on the UI thread.
			try {
				// Location is asked for only after phone state is granted. initU8SDK then runs on
				// this thread at once, without waiting for the location answer.
				if (U8Start.getInstance() != null) {

					U8Start.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							checkPermissionAndRequest(new String[]{
									Manifest.permission.ACCESS_COARSE_LOCATION,
									Manifest.permission.ACCESS_FINE_LOCATION
							});

						}
					});
				}
				initU8SDK();
			} catch (Exception e) {
				Log.e(TAG, "onRequestPermissionsResult: ", e);
			}
		}
		else if (grantResults.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE))
		{
			// A denial asks for READ_PHONE_STATE again while Android still shows its prompt. An empty
			// result or a denial for good is not asked again: Android would answer at once, without end.
			Log.d(TAG, "REQUEST_READ_PHONESTATE not cancelled" + grantResults.length);
			checkPermissionAndRequest(new String[]{Manifest.permission.READ_PHONE_STATE});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i(TAG, "on u8start activityresult");
		U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart()
	{
		U8SDK.getInstance().onStart();
		super.onStart();
		// Each start resets the native billing-connected flag to 0.
		googleJNILib.setBillingCenterConnected(0);
	}

	@Override
	public void onPause()
	{
		U8SDK.getInstance().onPause();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		U8SDK.getInstance().onResume();
		super.onResume();
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		U8SDK.getInstance().onNewIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onStop()
	{
		U8SDK.getInstance().onStop();
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		U8SDK.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	public void onRestart()
	{
		U8SDK.getInstance().onRestart();
		super.onRestart();
	}

	/**
	 * On the UI thread, destroys the SDK first. For the one listed package it finishes this
	 * activity and those below it in the task; for every other package it calls quitGame.
	 */
	public static void quitGameDomestic()
	{
		try {
			if (U8Start.getInstance() != null) {

				U8Start.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						U8SDK.getInstance().onDestroy();
						if (Kickoff.getAndroidPackageName().equalsIgnoreCase("com.telneza.fm.huawei")) {
							U8Start.s_inst.finishAffinity();
						} else {
							quitGame();
						}

					}
				});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Posts U8User's exit flow to the UI thread. Any exception is dropped.
	 */
	static void ExitBySDK()
	{
		try {
			if (U8Start.getInstance() != null) {

				U8Start.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.e(TAG, "exit");
						U8User.getInstance().exit();
					}
				});
			}
		} catch (Exception e) {
		}
	}
	static String GetPackageName()
	{
		return GL2JNIActivity.getAndroidPackageName();
	}

	/**
	 * Compares case-insensitively against nine package names. One name is read from the
	 * vivo_package_name string resource, so this needs getAppContext to work.
	 */
	static boolean isUseSDKExit()
	{
		String packageName = GetPackageName();

		if(packageName.equalsIgnoreCase("com.telneza.fm.qihoo")
				|| packageName.equalsIgnoreCase("com.telneza.fm.uc")
				|| packageName.equalsIgnoreCase("com.telneza.fm.nearme.gamecenter")
				|| packageName.equalsIgnoreCase("com.telneza.fm.baidu")
				|| packageName.equalsIgnoreCase("com.telneza.fm.lenovo")
				|| packageName.equalsIgnoreCase(getAppContext().getString(R.string.vivo_package_name))
				|| packageName.equalsIgnoreCase("com.telneza.fm.am")
				|| packageName.equalsIgnoreCase("com.telneza.fm.mi")
				|| packageName.equalsIgnoreCase("com.telneza.fm.tt"))
			return true;
		else
			return false;
	}

	/**
	 * Calls init with this activity before the SDK's onCreate, then registers the listener. The
	 * listener's isLoginSuccess and ucUserid belong to this one registration.
	 */
	private void initU8SDK() {
		Log.d(TAG, "initU8SDK");
		U8SDK.getInstance().init(this);
		U8SDK.getInstance().onCreate();

		U8SDK.getInstance().setSDKListener(new IU8SDKListener() {

			boolean isLoginSuccess = true;
			int ucUserid = 0;

			@Override
			public void onResult(int code, final String result) {

				Log.i(TAG, "onResult " + result + " code: " + code);
				try {
					// Each code's reaction runs on the SDK main thread. Code 5 reports a login
					// failure and 36 a login cancel. Codes 33, 11 and 34 report a purchase failure
					// with the code itself. Code 8 logs analytics out. Code 10 and any other code
					// do nothing.
					U8SDK.getInstance().runOnMainThread(() -> {
						switch (code) {
							case 5:
								googleJNILib.onLoginFailed(result);
								break;
							case 36:
								googleJNILib.onLoginCanceled();
								break;
							case 33:
								Log.i(TAG, "pay cancel");
								googleJNILib.onInAppPurchaseFailed(code);
								break;
							case 10:
								Log.i(TAG, "pay success");


								break;
							case 11:
								Log.i(TAG, "pay fail");
								googleJNILib.onInAppPurchaseFailed(code);
								break;
							case 34:
								Log.i(TAG, "pay unknown");
								googleJNILib.onInAppPurchaseFailed(code);
								break;
							case 8:
								U8Analytics.getInstance().logout();
								break;
						}
					});
				} catch (Exception e) {

				}
			}

			@Override
			public void onLoginResult(String result) {
				Log.i(TAG, "onLoginResult is " + result);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

					}
				});
			}

			@Override
			public void onAuthResult(final UToken token) {
				Log.i(TAG, "onAuthResult token is " + token.getToken());

				U8Start.this.runOnUiThread(new Runnable() {

					public void run() {
						// On success, onLoginFinish is reported with the SDK user id and an empty
						// second value, unless a username switch is pending. Either way the user
						// id is recorded and the pending switch is cleared.
						if (token.isSuc()) {
							if (!m_onSwitchAccount) {
								Log.i(TAG, "onAuthResult m_onSwitchAccount " + m_onSwitchAccount);
								googleJNILib.onLoginFinish(token.getSdkUserID(), "");


								isLoginSuccess = true;
							}
							ucUserid = token.getUserID();
							m_onSwitchAccount = false;
						} else {
							Log.i(TAG, "try to onAuthResult failed to get token");
							googleJNILib.onLoginFailed("failed to get token");
						}
					}
				});

				if (isLoginSuccess) {
					new AsyncTask<Void, Void, Void>() {

						protected Void doInBackground(Void... voids)
						{
							return null;
						}
					}.execute();

					isLoginSuccess = false;
				}

			}

			@Override
			public void onSwitchAccount() {
				Log.i(TAG, "onSwitchAccount");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						googleJNILib.onSwitchAccount();
					}
				});
			}

			@Override
			public void onSwitchAccount(String username) {
				Log.i(TAG, "onSwitchAccount " + username);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The flag is set before the native side is told, so that the next
						// successful auth is not reported as a fresh login.
						m_onSwitchAccount = true;
						googleJNILib.onSwitchAccount();
					}
				});
			}

			@Override
			public void onLogout() {
				Log.i(TAG, "onLogout");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

					}
				});
			}

			@Override
			public void onPayResult(PayResult arg0) {
				U8Start.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {

					}
				});
			}

			@Override
			public void onInitResult(final InitResult result) {
				Log.i(TAG, "onInitResult " + result.toString());

				useSDKExit = result.isSDKExit();
			}

			@Override
			public void ExitGamePopupWindow(String s, String s1, String s2) {
				Log.i(TAG, "ExitGamePopupWindow " + s + " " + s1 + " " + s2);
				U8Start.this.runOnUiThread(() -> {

					Log.i(TAG, "u8start ExitGamePopupWindow");

					googleJNILib.ExitGamePopupWindow(s, s1, s2);
					U8Logout();

				});
			}

			@Override
			public void AntiAddictionPromptWindow(String s, String s1, String s2) {
				U8Start.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						Log.i(TAG, "u8start AntiAddictionPromptWindow");


						googleJNILib.AntiAddictionPromptWindow(s, s1, s2);
					}
				});
			}

		});
		// Portrait orientation is requested only after the listener is registered.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	public static void initFyberAd() {
	}


	public static U8Start getInstance()
	{
		return s_inst;
	}

	/**
	 * Starts U8 login on the SDK main thread. Any exception is dropped.
	 */
	public static void loginU8()
	{
		try {
			U8SDK.getInstance().runOnMainThread(() -> {
				Log.i(TAG, "u8start loginu8");
				U8User.getInstance().login();
			});
		} catch (Exception e) {

		}
	}

	public static void U8Logout()
	{
		try {
			U8SDK.getInstance().runOnMainThread(() -> {
				U8User.getInstance().logout();
				Log.i(TAG, "u8start logoutu8");
			});
		} catch (Exception e) {

		}
	}



	/**
	 * Fills PayParams from the game's values plus fixed role and server fields. It then fetches an
	 * order from orderUrl on the SDK's single thread: a success goes to onGotOrder, and an error
	 * reports -6 to the native side. Returns true as soon as the request is queued, before any
	 * result.
	 */
	private static boolean purchase(String productId, int price,
									String productName, String description, String productlevel,
									String itemId, String orderUrl)
	{
		mProductPrice = price;
		mProductName = productName;
		mProductID = productId;
		Log.d(TAG, "[purchase] orderUrl is " + orderUrl);

		final PayParams params = new PayParams();
		params.setBuyNum(1);
		params.setCoinNum(0);
		// For the package that matches the resource, the extension is "new". Otherwise it is the
		// current epoch milliseconds as text. onGotOrder later replaces it with the order's
		// extension.
		if (GetPackageName().equalsIgnoreCase(getAppContext().getString(R.string.vivo_package_name)))
			params.setExtension("new");
		else
			params.setExtension(System.currentTimeMillis() + "");
		params.setPrice(price);
		params.setProductId(productId);
		params.setProductName(productName);
		params.setProductDesc(description);
		params.setProductIDOfGameSide(productlevel);
		params.setRoleId(itemId);
		params.setRoleLevel(1);
		params.setRoleName("player");
		params.setServerId("1");
		params.setServerName("fm");
		params.setVip("vip0");
		Log.i(TAG, "extension: " + params.getExtension());
		U8SDK.getInstance().runOnSingleThread(() -> U8OrderUtils.getOrder(params, orderUrl), new U8SDK.TaskCallback<U8Order>() {

			@Override
			public void onComplete(U8Order piece) {
				onGotOrder(params, piece);
			}

			@Override
			public void onError(Exception e) {
				googleJNILib.onInAppPurchaseFailed(-6);
			}
		});

		return true;
	}

	private static void sendConsumeMsg(String productid, String extension) {

		Log.i(TAG, "sendConsume Message");

		U8Pay.getInstance().sendConsume(productid);
	}

	/**
	 * On the SDK main thread, a null order is replaced by one whose number is the current time in
	 * milliseconds and whose extension is empty. The order number and extension are copied into
	 * params before the pay call, overriding the extension set by purchase.
	 */
	public static void onGotOrder(PayParams params, U8Order order) {
		Log.i(TAG, "Get Order Success");

		try {
			U8SDK.getInstance().runOnMainThread(() -> {
				U8Order u8Order = order;
				if (u8Order == null) {
					u8Order = new U8Order(System.currentTimeMillis() + "", "");
					Log.i(TAG, "获取订单号失败，随机生成测试订单号");
				}
				if (u8Order != null) {
					U8Start.mOrder = u8Order.getOrder();
					Log.i(TAG, "订单号:" + u8Order.getOrder());
					params.setOrderID(u8Order.getOrder());
					Log.i(TAG, "Extension:" + u8Order.getExtension());
					params.setExtension(u8Order.getExtension());
				}
				U8Pay.getInstance().pay(params);
			});
		} catch (Exception e) {

		}
	}

	/**
	 * The last level and role name passed to submitExtraData.
	 */
	int mlevel = 0;
	String mRoleName = null;

	public static void submitGameExtraData(
			int opt, String roleId, int gold, int level, String roleName)
	{
		// Level is turned into text here; submitExtraData parses it back into mlevel.
		s_inst.submitExtraData(opt, roleId, gold, String.valueOf(level), roleName);
	}



	/**
	 * Builds a type-3 UserExtraData on the UI thread. opt goes into the money field and gold into
	 * the role creation time, with server 1 named fm. The level is parsed on the calling thread
	 * after the submit is posted, so a non-numeric level throws NumberFormatException there.
	 */
	public void submitExtraData(
			final int opt, final String roleId, final int gold, final String level,
			final String roleName)
	{
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				UserExtraData d = new UserExtraData();
				d.setDataType(3);
				d.setMoneyNum(opt);
				d.setRoleID(roleId);
				d.setRoleCTime(gold);
				d.setRoleLevel(level);
				d.setRoleName(roleName);
				d.setServerID(1);
				d.setServerName("fm");

				U8User.getInstance().submitExtraData(d);
			}
		});
		s_inst.mlevel = Integer.parseInt(level);
		s_inst.mRoleName = roleName;
	}


}
