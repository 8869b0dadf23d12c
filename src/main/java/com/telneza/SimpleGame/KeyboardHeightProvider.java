package com.telneza.SimpleGame;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A zero-width, full-height popup using ADJUST_RESIZE. The keyboard shrinks its visible frame, and
 * display height minus frame height, less a status bar above the frame, is reported as the
 * keyboard height in pixels.
 */
public class KeyboardHeightProvider extends PopupWindow {

	/** The parent view */
    private View parentView;
    /** The root activity that uses this KeyboardHeightProvider */
    private Context context;
    private WindowManager windowManager;
    private int keyH = 0;

    /** The keyboard height observer */
    private KeyboardHeightListener listener;

    /** The view that is used to calculate the keyboard height */
    private LinearLayout popupView;

    public KeyboardHeightProvider(Context context, WindowManager windowManager, View parentView, KeyboardHeightListener listener) {
        super(context);
        this.context = context;
        this.windowManager = windowManager;
        this.parentView = parentView;
        this.listener = listener;

        this.popupView = new LinearLayout(context);

        this.popupView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.popupView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener());

        setContentView(popupView);

        // Make keyboard height fixed because popup windows intrude into the keyboard's area. Keyboard height
        // calculations are safely performed in LayoutListener listener.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // Width 0 keeps the popup from covering content while still spanning the full height.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Kicks everything off when the parent view is ready
        parentView.post(new ShowLocation());
    }

    /**
     * Show the popup window at parent view
     */
    class ShowLocation implements Runnable {
        @Override
        public void run() {
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Get the size of the keyboard from the popup layout
     */
    class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {

            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);

            Rect rect = new Rect();
            popupView.getWindowVisibleDisplayFrame(rect);

            // For example, a display 2340 tall with a visible frame of 1500 gives 840.
            int heightDifference = (dm.heightPixels) - (rect.bottom - rect.top);

            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = 0;
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
            // A shown status bar is left out of the frame too; a fullscreen window has none there.
            heightDifference -= Math.min(rect.top, statusBarHeight);

            // small differences are not a keyboard
            if (heightDifference < 100) {
                heightDifference = 0;
            }

            // Check whether to inform the listener about changing into portrait or landscape orientation.
            boolean isLandscape = dm.widthPixels > dm.heightPixels;
            boolean isShowed = heightDifference > 0;

            if(listener != null) {
                // Called on every global layout, so the same height can be reported repeatedly.
                listener.onKeyboardHeightChanged(heightDifference, isShowed, isLandscape);
            }

            // While the keyboard is shown, each pass requests another layout and raises keyH by 50
            // until it reaches the measured height; 840 takes 17 passes. Hiding resets keyH to 0.
            if(isShowed && keyH < heightDifference) {
                popupView.requestLayout();
                Log.i(TextEditAgent.TAG,String.format("current keyh is %d, real height is %d", keyH, heightDifference));
                keyH += 50;
            }else if(!isShowed){
                keyH = 0;
            }
        }
    }

    /**
     * height is in pixels and is 0 when the keyboard is hidden.
     */
    public interface KeyboardHeightListener {
        void onKeyboardHeightChanged(int height, boolean showed, boolean landscape);
    }
}
