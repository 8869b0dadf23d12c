/*
 * Lets native game code show and read Android EditText overlays, with each overlay addressed by an
 * integer handle. Each TextEditAgent owns one EditText, and every view change is wrapped in an
 * inner Runnable posted through runOnUiThread. Text reads are the exception: they block the
 * calling thread briefly until TextRetriever has run on the UI thread. Agents marked IDLE are
 * handed out again by createText before any new handle is allocated. Text edits and keyboard
 * closing are reported back through queueGLViewEvent, and setActivityInstance must run before any
 * other call because every path uses activityInst.
 */
package com.telneza.SimpleGame;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telneza.Kickoff.Kickoff;
import com.telneza.Kickoff.googleJNILib;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class TextEditAgent {
  static final String TAG = "TextEditAgent";

  /**
   * Activity that owns every overlay view, set once by setActivityInstance.
   */
  private static GL2JNIActivity activityInst;
  /**
   * Written by TextRetriever on the UI thread and read by getText on the caller's thread after
   * waitForReady returns.
   */
  private String m_inputText;
  /**
   * Stays null until TextCreator runs on the UI thread, so every Runnable that touches it checks
   * for null first.
   */
  private EditText m_txtCtl;
  /**
   * IN_USE while shown, ACTIVE while allocated but hidden, and IDLE when getFreeHandle may hand
   * the agent out again.
   */
  private Status m_status = Status.ACTIVE;
  private final AtomicBoolean created = new AtomicBoolean();
  /**
   * getText clears this before posting TextRetriever, and TextRetriever sets it once m_inputText
   * holds the control's current text.
   */
  private final AtomicBoolean retrieved = new AtomicBoolean();
  // Container of each EditText
  private static final Map<Integer, TextEditAgent> containers = new LinkedHashMap<>();
  /**
   * addKeyBoardListener and removeKeyBoardListener both do nothing unless this flag is true.
   */
  private static boolean addListener;
  /**
   * Pixel height of the window's visible display frame, refreshed by updateVisibleHeight; 1080
   * applies only until the first refresh.
   */
  private static int visibleHeight = 1080;
  /**
   * Written both by the KeyboardHeightProvider callback and by the global-layout listener;
   * getVisibleHeight subtracts it.
   */
  private static int keyboardHeight;
  /**
   * Whether the keyboard was open at the previous height callback, so a close is handled only on
   * an open-to-closed change.
   */
  private static boolean isKeyUp;
  private static ViewTreeObserver.OnGlobalLayoutListener listener;


  /**
   * Registers a global-layout listener on the decor view that recomputes keyboardHeight on every
   * layout pass.
   */
  public static void addKeyBoardListener(){
    if(addListener){
      listener = createKeyBoardListener();
      if(listener!=null)
        activityInst.getWindow().getDecorView().getViewTreeObserver()
               .addOnGlobalLayoutListener(listener);
    }
  }
  /**
   * Must remove the same listener instance that addKeyBoardListener stored.
   */
  public static void removeKeyBoardListener(){
    if(addListener){
      activityInst.getWindow().getDecorView().getViewTreeObserver()
              .removeOnGlobalLayoutListener(listener);
    }
  }
  /**
   * The visible height is measured on the UI thread because it reads view geometry; the provider
   * callback below turns a keyboard close into the end of editing.
   */
  public static void setActivityInstance(final GL2JNIActivity p_activityInst){
    activityInst = p_activityInst;
    activityInst.runOnUiThread(new Runnable(){
      public void run(){
        updateVisibleHeight();
      }
    });
    View decorView = activityInst.getWindow().getDecorView();
    KeyboardHeightProvider keyboardHeightProvider = new KeyboardHeightProvider(activityInst,activityInst.getWindowManager(),decorView,
            new KeyboardHeightProvider.KeyboardHeightListener() {
              @Override
              public void onKeyboardHeightChanged(int height, boolean isOpen,boolean isLandscape) {
                keyboardHeight = height;
                // On an open-to-closed change with one of the overlays focused, focus is cleared
                // and input-finished is queued. The control is then hidden, and keyboard-close is
                // queued last.
                if(!isOpen && isKeyUp){
                  Log.d(TAG,"applicationTFM on keyboard close");
                  View focusView = Kickoff.getInstance().getCurrentFocus();
                  if(focusView instanceof EditText){
                    // Looked up before any state changes; gives 0 if the focused EditText belongs
                    // to no agent, and both events are still queued with that 0.
                    int editHandle = getHandleByEdit((EditText)focusView);
                    focusView.clearFocus();
                    Kickoff.getInstance().queueGLViewEvent(() -> googleJNILib.onInputFinished(editHandle));
                    removeEdit(editHandle);
                    Kickoff.getInstance().queueGLViewEvent(() -> googleJNILib.onKeyboardClose(editHandle));
                  }
                }
                isKeyUp = isOpen;
                // Forces a new layout pass so views and layout listeners are measured again after
                // the keyboard change.
                decorView.requestLayout();
              }
            }
    );

  }

  /**
   * The visible display frame excludes areas covered by system windows, so its height shrinks
   * while the keyboard covers part of the window.
   */
  public static void updateVisibleHeight(){
    WindowManager.LayoutParams attributes = activityInst.getWindow().getAttributes();

    // Calculate size of visible portion of screen.
    Rect r = new Rect();
    activityInst.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
    int h = r.height();
    if(h != visibleHeight){
      Log.i(TAG,"visible height change from "+visibleHeight+" to "+h);
      visibleHeight = h;
    }
  }

  /**
   * A UI-thread post runs in order behind earlier posts, and runs at once when called on the UI
   * thread. Either way, a new agent's TextCreator runs before its EditMover and TextTypeSetter.
   * Returns the handle, or 0 when the map holds no agent for it.
   */
  public static int createText(int x,int y,int w,int h,int mb,boolean ispwd,String textContent,boolean testBool,int parentType,boolean isEditBox,int offsetX,boolean adjust) {
    activityInst.runOnUiThread(new Runnable(){
      public void run(){
        // Pan mode shifts the window to keep the field visible, while resize mode shrinks the
        // window's layout area.
        if(adjust){
          activityInst.getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }else{
          activityInst.getWindow().setSoftInputMode(
       WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
      }
    });
    // Gives the first IDLE handle in insertion order, e.g. with agents 1, 2, 3 where only 2 is
    // IDLE it returns 2; 0 means none is free.
    int hdl = getFreeHandle();
    if(hdl == 0){
      // Gives the smallest positive integer not in use, e.g. with handles 1, 2, 4 it returns 3.
      hdl = getNextAgentHandle();
      TextEditAgent agent = new TextEditAgent(hdl);
      addAgent(hdl, agent);
    }
    TextEditAgent agent = fetchAgent(hdl);
    if(agent == null) {
      hdl = 0;
    }
    else{
      agent.setStatus(Status.ACTIVE);
      agent.moveEditText(x,y,w,h,mb,offsetX);
      agent.setTypePlaceholder(ispwd,isEditBox,parentType,textContent);
    }

    Log.i(TAG,"create textEdit and instance count " + containers.size());
    return hdl;
  }

  /**
   * Hides the control and returns it to ACTIVE, so the handle is not reusable yet; only
   * setEditIdle makes it reusable. Unknown handles and IDLE agents are left untouched.
   */
  public static void removeEdit(int hdl){
    if(!containers.containsKey(hdl))
      return;
    TextEditAgent agent = containers.get(hdl);
    if(agent != null && agent.m_status != Status.IDLE){
      Log.d(TAG,String.format("removeEdit change status from %s to %s",agent.m_status.toString(),Status.ACTIVE));
      agent.setStatus(Status.ACTIVE);
      agent.setVisible(false);
    }
    Log.d(TAG, String.format("remove textEdit %d and current instance count %d",hdl,containers.size()));
  }

  /**
   * Marks the agent reusable by the next createText; the EditText stays in the layout and keeps
   * its visibility.
   */
  public static void setEditIdle(int hdl){
    if(containers.containsKey(hdl)){
      TextEditAgent agent = containers.get(hdl);
      if(agent != null){
        agent.setStatus(Status.IDLE);
      }
    }
    Log.i(TAG,String.format("set textEdit %d inactive and current instance count %d",hdl,containers.size()));
  }

  /**
   * Blocks the caller for up to about 50 ms; returns an empty string for an unknown handle or when
   * the UI thread did not answer in time.
   */
  public static String getTextFromHandle(int hdl) {
    String input="";
    TextEditAgent inst = fetchAgent(hdl);
    if(inst != null)
      input = inst.getText();

    Log.i(TAG,"get textEdit "+hdl);
    return input;
  }

  public static void setEditText(int hdl, String content) {
    Log.i(TAG,"setEditText "+hdl);
    TextEditAgent inst = fetchAgent(hdl);
    if(inst != null)
      inst.setText(content);
  }

  /**
   * Showing makes the control visible, focuses it and opens the keyboard, then marks it IN_USE.
   * Hiding closes the keyboard and marks it ACTIVE.
   */
  public static void showEdit(int hdl,boolean show){
    Log.i(TAG,"show textEdit "+hdl+" visible "+show);
    TextEditAgent inst = fetchAgent(hdl);
    if(inst != null){
      inst.setVisible(show);
      inst.setStatus((show)?(Status.IN_USE):(Status.ACTIVE));
    }

  }

  /**
   * Passes mb as 0, so any bottom padding is reset and the box height equals h exactly.
   */
  public static void moveEdit(final int hdl,final int x,final int y,final int w,final int h,int offset){
    Log.i(TAG,"move textEdit "+hdl + " x "+x + " y "+y +" w "+w+" h "+h);
    TextEditAgent inst = fetchAgent(hdl);
    if(inst != null)
      inst.moveEditText(x,y,w,h,0,offset);

  }

  /**
   * The color's alpha is forced opaque, and fontSize is applied in raw pixels.
   */
  public static void setTextColorAndSize(int hdl,int color,float fontSize){
    Log.i(TAG,"setTextColorAndSize "+hdl+" color "+color+" font "+fontSize);
    TextEditAgent inst = fetchAgent(hdl);
    if(inst != null)
      inst.setColorAndSize(color,fontSize);
  }

  public static void setTextColor(int hdl,int color){
    Log.i(TAG,"setTextColor "+hdl+" color "+color);
    TextEditAgent inst = fetchAgent(hdl);
    if(inst != null)
      inst.setColor(color);
  }

  /**
   * The text is URL-decoded as UTF-8 before copying, e.g. "a%20b" becomes "a b" and "+" becomes a
   * space. If decoding fails, nothing is copied but the toast with textTips still shows.
   */
  public static void copyTextContent(final String textContent,final String textTips){

    class ContentCopier implements Runnable{
      private String textContent;
      private String textTips;

      public ContentCopier(String textContent,String textTips){
        this.textContent = textContent;
        this.textTips = textTips;
      }

      @Override
      public void run(){
        ClipboardManager cm = (ClipboardManager) activityInst.getSystemService(Context.CLIPBOARD_SERVICE);
        try {
          cm.setPrimaryClip(ClipData.newPlainText("topFM", URLDecoder.decode(this.textContent, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        Toast.makeText(activityInst.getApplicationContext(), this.textTips, Toast.LENGTH_SHORT).show();
      }
    }
    activityInst.runOnUiThread(new ContentCopier(textContent,textTips));
  }

  protected enum Status{
    IN_USE,ACTIVE,IDLE;
  }

  /**
   * Only posts creation, so m_txtCtl stays null until TextCreator has run on the UI thread.
   */
  private TextEditAgent(int hdl){
    activityInst.runOnUiThread(new TextCreator(hdl));
  }

  private void setText(String content){
    activityInst.runOnUiThread(new TextSetter(content));
  }

  private void setTypePlaceholder(boolean ispwd,boolean isEditBox,int parentType,String textContent){
    activityInst.runOnUiThread(new TextTypeSetter(ispwd,isEditBox,parentType,textContent));
  }

  private void setVisible(boolean visible){
    activityInst.runOnUiThread(new VisibleSetter(visible));
  }

  private void setColorAndSize(int color,float fontSize){
    activityInst.runOnUiThread(new ColorSizeSetter(color,fontSize));
  }

  private void setColor(int color){
    activityInst.runOnUiThread(new ColorSetter(color));
  }

  private void moveEditText(int x,int y,int w,int h,int mb,int offsetX){
    activityInst.runOnUiThread(new EditMover(x,y,w,h,mb,offsetX));

  }

  /**
   * Clears both the flag and the result first, so a retriever that has not run yields "" rather
   * than text from an earlier read.
   */
  private String getText(){
    retrieved.set(false);
    m_inputText = "";
    activityInst.runOnUiThread(new TextRetriever());
    waitForReady(50);

    return m_inputText;
  }

  /**
   * Hiding uses the decor view's window token, which closes the keyboard whichever view of the
   * window holds focus; must run on the UI thread.
   */
  private void showKeyBoard(boolean show){
    InputMethodManager imm = (InputMethodManager)m_txtCtl.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm == null)
      return;
    if (show){
      imm.showSoftInput(m_txtCtl, 0);
    }else{
      IBinder wtoken = activityInst.getWindow().getDecorView().getWindowToken();
      imm.hideSoftInputFromWindow(wtoken, 0);
    }
  }

  /**
   * Polls once per millisecond. The pre-decrement means a timeout of 50 allows at most 49 sleeps,
   * and the loop stops early once retrieved is set.
   */
  private void waitForReady(int timeout){
    int maxTry = timeout;

    while( !retrieved.get() && (--maxTry)>0 ){
      SystemClock.sleep(1);
    }

  }

  private static int getFreeHandle(){
    // Locks the class, the same monitor that the static synchronized methods use.
    synchronized(TextEditAgent.class){
      for(int hdl : containers.keySet()){
        TextEditAgent inst = containers.get(hdl);
        if(inst != null && inst.m_status == Status.IDLE){
          return hdl;
        }
      }
    }
    return 0;
  }

  /**
   * Returns 0 when no agent owns the control; handles start at 1, so 0 never names an agent.
   */
  public synchronized static int getHandleByEdit(EditText txtEdit){
    for(int hdl : containers.keySet()){
      TextEditAgent inst = containers.get(hdl);
      if(inst != null && inst.m_txtCtl == txtEdit)
        return  hdl;
    }
    return 0;
  }

  /**
   * The bounds are strict, so for left 100 and width 200 only raw x values 101 to 299 count, and
   * touches on the edges do not match.
   */
  public synchronized static boolean isTouchingEditText(EditText txtEdit,MotionEvent event){
    int[] location = new int[2]; // [0] = x coordinate, [1] = y coordinate
    location[0] = location[1] = 0;
    txtEdit.getLocationInWindow(location); // Pass in an array
    int top = location[1];
    int left = location[0];
    int bottom = top + txtEdit.getHeight();
    int right = left + txtEdit.getWidth();
    if (event.getRawX() > left && event.getRawX() < right && event.getRawY() > top && event.getRawY() < bottom) {
      // Touching within the EditText rect

      return true;
    }
    return false;
  }

  /**
   * Returns true at the first matching agent in insertion order.
   */
  public synchronized static boolean isTouchingAnyEditText(MotionEvent event){
    for(int hdl : containers.keySet()) {
      TextEditAgent inst = containers.get(hdl);
      // Only IDLE agents and controls not built yet are skipped. Hidden ACTIVE controls still
      // occupy their layout rect and can match.
      if (inst != null && inst.m_txtCtl != null && isTouchingEditText(inst.m_txtCtl,event) && inst.m_status != Status.IDLE ){
        return true;
      }
    }
    return false;
  }

  /**
   * Returns null for a handle that was never added or was dropped by clearEditTextContainer.
   */
  private static synchronized TextEditAgent fetchAgent(int hdl){
    if(containers.containsKey(hdl))
      return containers.get(hdl);
    else
      return null;
  }

  private static synchronized int getNextAgentHandle(){
    int hdl = 1;
    while( containers.containsKey(hdl)){
      hdl++;
    }
    return hdl;
  }

  private static synchronized void addAgent(int hdl,TextEditAgent inst){
    containers.put(hdl,inst);
  }

  /**
   * Empties only the handle map; the views already added stay in the layout, and the next
   * allocation starts again at handle 1.
   */
  public static void clearEditTextContainer(){
    containers.clear();
  }

  /**
   * keyboardHeight is the decor height minus the visible frame height minus the status bar height,
   * e.g. 2400 - 1500 - 80 = 820.
   */
  private static ViewTreeObserver.OnGlobalLayoutListener createKeyBoardListener(){
    final View decorView = activityInst.getWindow().getDecorView();
    return new ViewTreeObserver.OnGlobalLayoutListener(){
      @Override
      public void onGlobalLayout(){
        Log.i(TAG,"onGloablLayout");
        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        int displayHeight = r.bottom - r.top;
        Log.i(TAG,"onGloablLayout get displayHeight "+displayHeight);
        int screenHeight = decorView.getHeight();
        Log.i(TAG,"onGloablLayout get screenHeight "+screenHeight);
        int statusHeight = 0;
        try {
          // Status bar height comes from the internal dimension resource
          Class<?> c = Class.forName("com.android.internal.R$dimen");
          // The status bar dimension id is read by reflection; any failure leaves statusHeight at
          // 0, so the bar's height is counted as keyboard.
          Object obj = c.newInstance();
          int resId = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
          statusHeight = activityInst.getResources().getDimensionPixelSize(resId);
          Log.i(TAG,"onGloablLayout get statusHeight "+statusHeight);
        } catch (Exception e) {
          Log.i(TAG,"get status bar height "+e.toString());
        }
        keyboardHeight = screenHeight - displayHeight - statusHeight;
      }
    };
  }

  /**
   * Returns the last measured visible height minus the keyboard height, e.g. 2320 - 820 = 1500
   * pixels.
   */
  public static int getVisibleHeight(){
    return visibleHeight - keyboardHeight;
  }

  /**
   * Builds a hidden, transparent, white-text EditText inside its own RelativeLayout layered over
   * the activity content. EditMover's margins therefore place the control relative to that layer.
   */
  class TextCreator implements Runnable{
    private final int  handle;

    TextCreator(int hdl){
      super();
      handle = hdl;
    }

    public void run(){
      final EditText editText = new EditText(activityInst);
      editText.setVisibility(View.INVISIBLE);
      editText.setCursorVisible(true);
      editText.setBackgroundColor(Color.TRANSPARENT);
      editText.setTextColor(Color.WHITE);
      editText.setGravity(Gravity.CENTER_VERTICAL);
      editText.addTextChangedListener(new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after){
        	editText.requestLayout();
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count){
        }
        @Override
        public void afterTextChanged(Editable s){
          // On every change the whole current text is forwarded, not the edited part, including
          // text set in code by TextSetter.
          String keyArg = s.toString();
          Kickoff.getInstance().queueGLViewEvent(() -> GL2JNILib.onTextInput(handle,keyArg));
        }
      });
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean focus){
	        if (focus) {
						editText.postDelayed(() -> editText.requestLayout(),200);
					}
				}
			});

      WindowManager.LayoutParams mainWindowParams =  activityInst.getWindow().getAttributes();
      // The window attribute sizes may be layout constants such as MATCH_PARENT rather than pixel
      // counts.
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mainWindowParams.width,mainWindowParams.height);
      RelativeLayout keyboardlayout = new RelativeLayout(activityInst);
      // The container is fixed left-to-right so leftMargin always counts from the left edge. The
      // EditText itself takes the locale's direction for its text.
      keyboardlayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
      keyboardlayout.addView(editText);
      activityInst.addContentView(keyboardlayout,lp);
      Log.i(TAG,"TextCreator initialize layout w "+mainWindowParams.width+" h "+mainWindowParams.height);

      m_txtCtl = editText;
      m_txtCtl.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
      created.set(true);

    }
  }

  /**
   * Moves the cursor to the end of the new text.
   */
  class TextSetter implements Runnable{
    private String text;

    TextSetter( String content){
      super();
      text = content;
    }
    @Override
    public  void run(){
      if(m_txtCtl != null){
        m_txtCtl.setText(text);
        m_txtCtl.setSelection(text.length());
        Log.i(TAG,"TextSetter run");

      }
    }
  }

  /**
   * With the password flag, parentType is ignored. Otherwise 0 gives plain text, or multi-line
   * top-aligned text for an edit box; 1 gives whole numbers; any other value gives decimal
   * numbers.
   */
  class TextTypeSetter implements Runnable{
    private boolean ispwd;
    private boolean isTextArea;
    private int type;
    private String placeholder;

    TextTypeSetter(boolean pwd,boolean txtArea,int parentType, String content){
      super();
      ispwd = pwd;
      isTextArea = txtArea;
      type = parentType;
      placeholder = content;
    }
    @Override
    public  void run(){
      if(m_txtCtl != null){
        // The password flag wins over parentType.
        if(ispwd){
          m_txtCtl.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }else{
          if(type == 0){
            m_txtCtl.setInputType(InputType.TYPE_CLASS_TEXT);
            m_txtCtl.setGravity(Gravity.CENTER_VERTICAL);
            if(isTextArea){
              m_txtCtl.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
              m_txtCtl.setGravity(Gravity.TOP);
            }
          }else if(type == 1){
            m_txtCtl.setInputType(InputType.TYPE_CLASS_NUMBER);
          }else{
            m_txtCtl.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
          }
        }

        // The placeholder becomes the control's actual text, not a hint; it is set through a
        // further TextSetter post, so the watcher reports it to native code.
        setText(placeholder);
        Log.i(TAG,"TextTypeSetter run");

      }
    }
  }

  /**
   * The retry counter belongs to this instance, so each show request gets its own three focus
   * attempts, spaced 100 ms apart after the first 50 ms delay.
   */
  class VisibleSetter implements Runnable{
    private boolean visible;
    private int requestRetryCount = 0; // 重试次数计数器
    private final int MAX_RETRY_COUNT = 3; // 最大重试次数
    private final int DELAY_MILLIS = 50; // 初始延迟时间
    private final int RETRY_DELAY_MILLIS = 100; // 重试延迟时间

    public VisibleSetter(boolean visible) {
      super();
      this.visible = visible;
    }

    public Runnable showKbRunnable = new Runnable() {
      @Override
      public void run() {
        if (m_txtCtl != null) {
          if(m_txtCtl.isFocused()){
            // Clearing focus first means a successful requestFocus delivers a fresh focus change
            // to the listener set in TextCreator.
            m_txtCtl.clearFocus();
          }
          if (m_txtCtl.requestFocus()) {
            Log.i(TAG, "setText request focus");
            showKeyBoard(true);
            requestRetryCount = 0;
          } else if (requestRetryCount < MAX_RETRY_COUNT) {
            requestRetryCount++;
            Log.w(TAG, "requestFocus failed, retrying " + requestRetryCount);
            m_txtCtl.postDelayed(this, RETRY_DELAY_MILLIS);
          } else {
            Log.e(TAG, "requestFocus failed after " + MAX_RETRY_COUNT + " attempts");
          }
        }
      }
    };

    @Override
    public void run() {
      Log.i(TAG, "setText visibility " + this.visible);
      if (m_txtCtl != null) {
        if (visible) {
          // Dropping any pending focus task before posting keeps repeated show calls from stacking
          // focus and keyboard requests.
          m_txtCtl.removeCallbacks(showKbRunnable);
          m_txtCtl.postDelayed(showKbRunnable, DELAY_MILLIS);
        } else {
          if (m_txtCtl.isFocused()) {
            m_txtCtl.clearFocus();
            Log.i(TAG, "setText clear focus");
          }
          showKeyBoard(false);
        }
        // Visibility changes right away, ahead of the delayed focus task, and an invisible view
        // cannot take focus.
        m_txtCtl.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // The parent is the agent's own RelativeLayout created by TextCreator.
        m_txtCtl.getParent().requestLayout();
        Log.i(TAG, "VisibleSetter run " + visible);
      }
    }


  }

  class  ColorSizeSetter implements  Runnable{
    private int color;
    private float fontSize;

    ColorSizeSetter(int colorInt,float fontSizePx){
      super();
      color = colorInt;
      fontSize = fontSizePx;
    }

    public void run(){
      if(m_txtCtl != null) {
        // OR-ing in full alpha makes any RGB value opaque, e.g. 0x336699 becomes 0xFF336699; the
        // background stays fully transparent.
        m_txtCtl.setTextColor(0xff000000 | color);
        m_txtCtl.setBackgroundColor(0x00ffffff);
        DisplayMetrics metrics = new DisplayMetrics();
        activityInst.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        m_txtCtl.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
        Log.i(TAG,"ColorSizeSetter run" );

      }
    }
  }

  class  ColorSetter implements  Runnable{
    private int color;

    ColorSetter(int colorInt){
      super();
      color = colorInt;
    }

    public void run(){
      if(m_txtCtl != null) {
        m_txtCtl.setTextColor(0xff000000 | color);
        m_txtCtl.setBackgroundColor(0x00ffffff);
        Log.i(TAG,"ColorSetter run" );

      }
    }
  }

  /**
   * The box height is h plus mb, and mb is also bottom padding, so the text area keeps height h,
   * e.g. h 60 and mb 20 give an 80-pixel box with 20 pixels of padding.
   */
  class EditMover implements  Runnable{
    private int x,y,width, height;
    private int mb;
    private int offset;

    EditMover(int x,int y,int w,int h_base,int mb,int offsetX){
      super();
      this.x = x;
      this.y = y;
      this.width = w;
      this.height = h_base+mb;
      this.mb = mb;
      this.offset = offsetX;
    }

    @Override
    public void run(){
      if(m_txtCtl != null){

        RelativeLayout.LayoutParams lp =  (RelativeLayout.LayoutParams)m_txtCtl.getLayoutParams();
        if(  lp == null ) {
          lp = new RelativeLayout.LayoutParams(width, height);
          m_txtCtl.setLayoutParams(lp);
          Log.i(TAG,"EditMover initialize layout");
        }

        lp.leftMargin = x;
        lp.topMargin = y;
        // offsetX becomes the right margin, which can shrink the box when the left margin plus
        // width would reach the container's right edge.
        lp.rightMargin = offset;
        lp.width = width;
        lp.height = this.height;

        m_txtCtl.setLayoutParams(lp);

        m_txtCtl.setPadding(0,0,0,mb);
      }

    }
  }

  class TextRetriever implements  Runnable{

    public  void run(){
      // Runs after TextCreator in the same UI queue, so the control exists by the time the text is
      // read.
      m_inputText = m_txtCtl.getText().toString();
      retrieved.set(true);
      Log.i(TAG,"TextRetriever run");
    }
  }

  private void setStatus(Status p_status){
    m_status  = p_status;
  }

}
