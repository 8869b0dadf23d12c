/*
 * Native entry points through which the Java side passes lifecycle, back-key, touch and text-input
 * events to the game code.
 */
package com.telneza.SimpleGame;

public class GL2JNILib {
	public static native void onActivityPause();
	public static native void onActivityResume();
	public static native void onActivityQuit();
	public static native void onBackPressed();

	public static native void onTouchEvent(int id, int action, int xPos,
			int yPos);
	public static native void onTextInput(int id, String text);


}
