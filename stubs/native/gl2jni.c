/*
 * Stand-in for the game's native engine, libgl2jni (outside code). Every native method of
 * googleJNILib, both GL2JNILib classes and ResourceAgent prints one line with its name and
 * arguments through Java's System.out; getters answer 0 or "". init() does what the engine's
 * init does for the Java side: GL2JNILib.setupPaths, copyResourceFiles and createView.
 */
#include <dirent.h>
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
    char line[1024];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jfieldID outId = (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, sys, outId);
    jclass ps = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* Holds a Java string's UTF-8 text for one call; null prints as (null). */
typedef struct { JNIEnv *env; jstring s; const char *c; } Str;

static Str str(JNIEnv *env, jstring s)
{
    Str r = { env, s, s ? (*env)->GetStringUTFChars(env, s, NULL) : "(null)" };
    return r;
}

static void release(Str r)
{
    if (r.s)
        (*r.env)->ReleaseStringUTFChars(r.env, r.s, r.c);
}

#define KICKOFF(name) Java_com_telneza_Kickoff_googleJNILib_##name
#define SAMPLE(name) Java_com_telneza_SampleApp_GL2JNILib_##name
#define SIMPLE(name) Java_com_telneza_SimpleGame_GL2JNILib_##name

#define VOID0(fn, label) JNIEXPORT void JNICALL fn(JNIEnv *env, jclass c) { say(env, "%s()", label); }
#define VOID_I(fn, label) JNIEXPORT void JNICALL fn(JNIEnv *env, jclass c, jint a) { say(env, "%s(%d)", label, a); }
#define VOID_Z(fn, label) JNIEXPORT void JNICALL fn(JNIEnv *env, jclass c, jboolean a) { say(env, "%s(%s)", label, a ? "true" : "false"); }
#define VOID_S(fn, label) JNIEXPORT void JNICALL fn(JNIEnv *env, jclass c, jstring a) \
    { Str s = str(env, a); say(env, "%s(%s)", label, s.c); release(s); }
#define VOID_SSS(fn, label) JNIEXPORT void JNICALL fn(JNIEnv *env, jclass c, jstring a, jstring b, jstring d) \
    { Str x = str(env, a), y = str(env, b), z = str(env, d); say(env, "%s(%s, %s, %s)", label, x.c, y.c, z.c); \
      release(x); release(y); release(z); }
#define INT0(fn, label) JNIEXPORT jint JNICALL fn(JNIEnv *env, jclass c) { say(env, "%s()", label); return 0; }
#define STRING0(fn, label) JNIEXPORT jstring JNICALL fn(JNIEnv *env, jclass c) { say(env, "%s()", label); return (*env)->NewStringUTF(env, ""); }

/* com.telneza.Kickoff.googleJNILib */
JNIEXPORT void JNICALL KICKOFF(setSkuDetails)(JNIEnv *env, jclass c, jobjectArray ids, jobjectArray titles,
        jobjectArray currencies, jlongArray prices)
{
    say(env, "setSkuDetails(%d skus)", ids ? (*env)->GetArrayLength(env, ids) : 0);
}
STRING0(KICKOFF(getChannelAppid), "getChannelAppid")
STRING0(KICKOFF(getChannelAdid), "getChannelAdid")
VOID0(KICKOFF(saveHelpshiftActive), "saveHelpshiftActive")
VOID0(KICKOFF(showHelpshiftNotice), "showHelpshiftNotice")
VOID0(KICKOFF(onTextEditLayout), "onTextEditLayout")
VOID_I(KICKOFF(onInputFinished), "onInputFinished")
JNIEXPORT void JNICALL KICKOFF(onAdVideoAdRewarded)(JNIEnv *env, jclass c, jboolean completed, jstring type,
        jint amount, jstring message)
{
    Str t = str(env, type), m = str(env, message);
    say(env, "onAdVideoAdRewarded(%s, %s, %d, %s)", completed ? "true" : "false", t.c, amount, m.c);
    release(t);
    release(m);
}
VOID_I(KICKOFF(onInAppPurchaseFailed), "onInAppPurchaseFailed")
VOID_I(KICKOFF(setBillingCenterConnected), "setBillingCenterConnected")
VOID0(KICKOFF(popupDisagree), "popupDisagree")
JNIEXPORT void JNICALL KICKOFF(onLoginFinish)(JNIEnv *env, jclass c, jstring token, jstring fbid)
{
    Str t = str(env, token), f = str(env, fbid);
    say(env, "onLoginFinish(%s, %s)", t.c, f.c);
    release(t);
    release(f);
}
VOID_S(KICKOFF(onLoginFailed), "onLoginFailed")
VOID0(KICKOFF(onLoginCanceled), "onLoginCanceled")
VOID0(KICKOFF(onSwitchAccount), "onSwitchAccount")
VOID_I(KICKOFF(onKeyboardClose__I), "onKeyboardClose")
VOID0(KICKOFF(onKeyboardClose__), "onKeyboardClose")
VOID_Z(KICKOFF(setAdLoaded), "setAdLoaded")
VOID_Z(KICKOFF(setAdClosed), "setAdClosed")
VOID_SSS(KICKOFF(ExitGamePopupWindow), "ExitGamePopupWindow")
VOID_SSS(KICKOFF(AntiAddictionPromptWindow), "AntiAddictionPromptWindow")

/* com.telneza.SampleApp.GL2JNILib */
static void call(JNIEnv *env, jclass lib, const char *name)
{
    say(env, "init() -> %s", name);
    (*env)->CallStaticVoidMethod(env, lib, (*env)->GetStaticMethodID(env, lib, name, "()V"));
}

/* Prints the files that copyResourceFiles left in the resource path. */
static void listResources(JNIEnv *env, jclass lib)
{
    jmethodID getPath = (*env)->GetStaticMethodID(env, lib, "getResourcePath", "()Ljava/lang/String;");
    Str path = str(env, (jstring) (*env)->CallStaticObjectMethod(env, lib, getPath));
    DIR *dir = opendir(path.c);
    struct dirent *e;
    while (dir && (e = readdir(dir)) != NULL) {
        if (e->d_name[0] != '.')
            say(env, "resource file %s", e->d_name);
    }
    if (dir)
        closedir(dir);
    release(path);
}

JNIEXPORT void JNICALL SAMPLE(init)(JNIEnv *env, jclass lib)
{
    say(env, "init()");
    call(env, lib, "setupPaths");
    call(env, lib, "copyResourceFiles");
    listResources(env, lib);
    call(env, lib, "createView");
}
VOID0(SAMPLE(destroy), "destroy")
VOID0(SAMPLE(initGL), "initGL")
VOID_SSS(SAMPLE(setPaths), "setPaths")
VOID0(SAMPLE(step), "step")
JNIEXPORT void JNICALL SAMPLE(touchEvent)(JNIEnv *env, jclass c, jint action, jint id, jint x, jint y)
{
    say(env, "touchEvent(%d, %d, %d, %d)", action, id, x, y);
}
JNIEXPORT void JNICALL SAMPLE(accelerometerEvent)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{
    say(env, "accelerometerEvent(%g, %g, %g)", x, y, z);
}
JNIEXPORT void JNICALL SAMPLE(resize)(JNIEnv *env, jclass c, jint w, jint h)
{
    say(env, "resize(%d, %d)", w, h);
}
VOID_Z(SAMPLE(stateChanged), "stateChanged")
VOID_I(SAMPLE(orientationChanged), "orientationChanged")
VOID0(SAMPLE(getViewSettings), "getViewSettings")
VOID_I(SAMPLE(setNumExtraContext), "setNumExtraContext")
INT0(SAMPLE(getNumExtraContext), "getNumExtraContext")
INT0(SAMPLE(getDriverType), "getDriverType")
VOID_I(SAMPLE(setRendererType), "setRendererType")

/* com.telneza.SimpleGame.GL2JNILib */
VOID0(SIMPLE(onActivityPause), "onActivityPause")
VOID0(SIMPLE(onActivityResume), "onActivityResume")
VOID0(SIMPLE(onActivityQuit), "onActivityQuit")
VOID0(SIMPLE(onBackPressed), "onBackPressed")
JNIEXPORT void JNICALL SIMPLE(onTouchEvent)(JNIEnv *env, jclass c, jint id, jint action, jint x, jint y)
{
    say(env, "onTouchEvent(%d, %d, %d, %d)", id, action, x, y);
}
JNIEXPORT void JNICALL SIMPLE(onTextInput)(JNIEnv *env, jclass c, jint id, jstring text)
{
    Str t = str(env, text);
    say(env, "onTextInput(%d, %s)", id, t.c);
    release(t);
}

/* com.telneza.SampleApp.ResourceAgent */
JNIEXPORT void JNICALL Java_com_telneza_SampleApp_ResourceAgent_setAssetManager(JNIEnv *env, jclass c, jobject manager)
{
    say(env, "setAssetManager(%s)", manager ? "AssetManager" : "null");
}
