/*
 * Robolectric checks of TextEditAgent, which lays native edit boxes over the game screen and
 * reports typing back to the engine. Boxes are addressed by the integer handles that createText
 * returns. Their views are built and changed through the main looper, so each step is followed by
 * settle before views are read. box finds a handle's EditText among the RelativeLayouts added to
 * the content view, and awaitEngine checks the callbacks the engine received: text input, input
 * finished and keyboard close.
 */
package com.telneza.SimpleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.telneza.Kickoff.GameTest;
import com.telneza.Kickoff.U8Start;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

public class TextBoxTest extends GameTest {
    @Before
    public void setUpEditor() {
        // Sets up the editor through U8Start before any box is made; settle then lets the posted
        // setup work finish.
        U8Start.initSDK(9);
        U8Start.initSDK(6);
        settle();
    }

    private static void settle() {
        // Runs the main-looper tasks due within 200 ms, which lets posted UI work take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private int create(boolean pwd, int parentType, boolean area) {
        // Only x 10, y 20 and height 60 are checked below; pwd, parentType and area choose the
        // input type.
        int hdl = TextEditAgent.createText(10, 20, 200, 60, 0, pwd, "hello", false, parentType, area, 0, false);
        settle();
        return hdl;
    }

    /** The edit box of handle hdl, in the layouts that createText adds over the game. */
    private EditText box(int hdl) {
        // Returns null when no layout's first child maps back to hdl.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof RelativeLayout && TextEditAgent.getHandleByEdit((EditText) ((RelativeLayout) v).getChildAt(0)) == hdl)
                return (EditText) ((RelativeLayout) v).getChildAt(0);
        }
        return null;
    }

    @Test
    public void editorSetupIsTracked() {
        assertTrue(logged("TASDK", "text_editor_init"));
    }

    @Test
    public void createdBoxesTakeTypeTextAndPlace() {
        int hdl = create(false, 0, false);
        // Handles start at 1.
        assertTrue(hdl >= 1);
        EditText e = box(hdl);
        assertEquals("hello", e.getText().toString());
        // These are Android InputType values: 1 is plain text and 129 is text with the password
        // variation (1 + 128); 2 is a number and 8194 a number with the decimal flag (2 + 8192);
        // area adds the multi-line flag.
        assertEquals(1, e.getInputType());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) e.getLayoutParams();
        // x and y become the left and top margins, and h becomes the height.
        assertEquals(10, lp.leftMargin);
        assertEquals(20, lp.topMargin);
        assertEquals(60, lp.height);
        assertEquals(129, box(create(true, 0, false)).getInputType());
        assertEquals(2, box(create(false, 1, false)).getInputType());
        assertEquals(8194, box(create(false, 2, false)).getInputType());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, box(create(false, 0, true)).getInputType());
    }

    @Test
    public void boxesShowEditMoveColourAndReportTyping() throws Exception {
        int hdl = create(false, 0, false);
        EditText e = box(hdl);
        TextEditAgent.showEdit(hdl, true);
        settle();
        assertEquals(View.VISIBLE, e.getVisibility());
        // Showing a box makes it visible and gives it focus.
        assertTrue(e.isFocused());
        TextEditAgent.setEditText(hdl, "abc");
        assertEquals("abc", TextEditAgent.getTextFromHandle(hdl));
        // Setting text both changes the box and reports onTextInput for that handle to the engine.
        assertTrue(awaitEngine("onTextInput(" + hdl + ", abc)"));
        // moveEdit puts x in the left margin, the last argument in the right margin and h in the
        // height.
        TextEditAgent.moveEdit(hdl, 5, 6, 70, 80, 3);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) e.getLayoutParams();
        assertEquals(5, lp.leftMargin);
        assertEquals(3, lp.rightMargin);
        assertEquals(80, lp.height);
        TextEditAgent.setTextColorAndSize(hdl, 0x336699, 30f);
        // The 24-bit colour gets a full alpha, so 0x336699 becomes 0xff336699.
        assertEquals(0xff336699, e.getCurrentTextColor());
        assertEquals(30f, e.getTextSize(), 0.01f);
        TextEditAgent.setTextColor(hdl, 0x112233);
        assertEquals(0xff112233, e.getCurrentTextColor());
        // After removeEdit the box is INVISIBLE, and showing it with false keeps it that way.
        TextEditAgent.removeEdit(hdl);
        assertEquals(View.INVISIBLE, e.getVisibility());
        TextEditAgent.showEdit(hdl, false);
        assertEquals(View.INVISIBLE, e.getVisibility());
    }

    @Test
    public void unknownHandleReadsEmptyAndIdleHandleIsReused() {
        // An unknown handle reads as an empty string.
        assertEquals("", TextEditAgent.getTextFromHandle(9999));
        int hdl = create(false, 0, false);
        // An idle handle is given out again by the next createText; the call after that gets a new
        // handle.
        TextEditAgent.setEditIdle(hdl);
        assertEquals(hdl, create(false, 0, false));
        assertTrue(create(false, 0, false) != hdl);
    }

    @Test
    public void keyboardCloseFinishesInputAndHidesBox() throws Exception {
        int hdl = create(false, 0, false);
        EditText e = box(hdl);
        TextEditAgent.showEdit(hdl, true);
        settle();
        // Created off the UI thread, this box is not built until the main looper runs.
        Thread early = new Thread(() -> TextEditAgent.createText(0, 0, 10, 10, 0, false, "", false, 0, false, 0, false));
        early.start();
        early.join();
        int[] at = new int[2];
        e.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Action 0 is ACTION_DOWN; a point 5 px inside the box counts as touching it, and one 500
        // px away does not.
        assertTrue(TextEditAgent.isTouchingAnyEditText(MotionEvent.obtain(now, now, 0, at[0] + 5, at[1] + 5, 0)));
        assertFalse(TextEditAgent.isTouchingAnyEditText(MotionEvent.obtain(now, now, 0, at[0] + 500, at[1] + 500, 0)));

        // The keyboard height provider is the latest popup window; its private listener is read by
        // reflection so that keyboard changes can be fed in directly.
        PopupWindow provider = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Field f = KeyboardHeightProvider.class.getDeclaredField("listener");
        f.setAccessible(true);
        KeyboardHeightProvider.KeyboardHeightListener keyboard = (KeyboardHeightProvider.KeyboardHeightListener) f.get(provider);
        // Robolectric keeps the activity's focus apart from the views'.
        shadowOf(activity).setCurrentFocus(e);
        // An 800 px keyboard lowers the visible height by exactly 800 compared with the closed
        // state.
        keyboard.onKeyboardHeightChanged(800, true, false);
        int withKeyboard = TextEditAgent.getVisibleHeight();
        keyboard.onKeyboardHeightChanged(0, false, false);
        assertEquals(TextEditAgent.getVisibleHeight() - 800, withKeyboard);
        // Closing the keyboard while the box has focus reports input finished and then keyboard
        // close for that handle, and hides the box.
        assertTrue(awaitEngine("onInputFinished(" + hdl + ")\nonKeyboardClose(" + hdl + ")"));
        assertEquals(View.INVISIBLE, e.getVisibility());
    }

    @Test
    public void copyPutsDecodedTextOnClipboard() {
        // The text is URL-decoded before it is copied, so %20 and + both become a space; the
        // second argument is shown as a toast.
        TextEditAgent.copyTextContent("a%20b+c", "copied");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a b c", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("copied", ShadowToast.getTextOfLatestToast());
    }
}
