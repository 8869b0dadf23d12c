/*
 * Declares the native entry points through which the Java layer sends billing, login, permission,
 * keyboard, ad and popup events to the native game code, and through which it reads channel
 * identifiers. Each is a static native method with no Java body, so the library that implements it
 * must be loaded before any call.
 */
package com.telneza.Kickoff;

public class googleJNILib {
	public static native void setSkuDetails(String[] skuIdsWithQuotationMarks,String[] skuDetailTitles, String[] skuPriceCurrencyCodes, long[] skuPriceInMicros);

	public static native String getChannelAppid();
	public static native String getChannelAdid();
	
	 public static native void saveHelpshiftActive();
	 
	 public static native void showHelpshiftNotice();
	 
	 public static native void onTextEditLayout();
	 
	 public static native void onInputFinished(int requestId);

	public static native void onAdVideoAdRewarded(boolean completed, String currencyType, int amount, String message);

	/**
	 * U8Start passes the SDK result codes 33, 11 and 34 here, and -6 when fetching an order fails.
	 */
	public static native void onInAppPurchaseFailed(int result);

	/**
	 * U8Start calls this with 0 on every onStart.
	 */
	public static native void setBillingCenterConnected(int result);

	public static native void popupDisagree();

	public static native void onLoginFinish(String token, String fbid);

	public static native void onLoginFailed(String reason);

	public static native void onLoginCanceled();

	public static native void onSwitchAccount();

	public static native void onKeyboardClose(int size);

	public static native void onKeyboardClose();

	public static native void setAdLoaded(boolean adLoaded);

	public static native void setAdClosed(boolean adClosed);

	public static native void ExitGamePopupWindow(String s, String s1, String s2);

	public static native void AntiAddictionPromptWindow(String s, String s1, String s2);
}
