/*
 * Stand-in for the host app's native library "native-activity". The real one is the app's own
 * native code, which is not part of this project. This one implements every native method of
 * com.midadex.library and only reports each call, with its class, method and arguments, as one
 * line on Java's System.out. Methods that return boolean return true. It keeps no state.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *fmt, ...)
{
	char line[512];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static int callInt(JNIEnv *env, jobject obj, const char *name)
{
	return (*env)->CallIntMethod(env, obj, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, "()I"));
}

static float callFloat(JNIEnv *env, jobject obj, const char *name)
{
	return (*env)->CallFloatMethod(env, obj, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, "()F"));
}

/* A MotionEvent as its action and x/y. */
static void reportEvent(JNIEnv *env, const char *method, jlong ptr, jobject event)
{
	report(env, "%s %lld action=%d x=%.1f y=%.1f", method, (long long)ptr,
		callInt(env, event, "getAction"), callFloat(env, event, "getX"), callFloat(env, event, "getY"));
}

/* A Canvas as its size. */
static void reportCanvas(JNIEnv *env, const char *method, jlong ptr, jobject canvas)
{
	report(env, "%s %lld canvas=%dx%d", method, (long long)ptr,
		callInt(env, canvas, "getWidth"), callInt(env, canvas, "getHeight"));
}

#define NATIVE(cls, method) JNICALL Java_com_midadex_library_##cls##_##method

JNIEXPORT void NATIVE(LJAbsoluteLayout, nativeOnDraw)(JNIEnv *env, jobject self, jlong ptr, jobject canvas)
{
	reportCanvas(env, "LJAbsoluteLayout.nativeOnDraw", ptr, canvas);
}

JNIEXPORT jboolean NATIVE(LJAbsoluteLayout, nativeOnTouch)(JNIEnv *env, jobject self, jlong ptr, jobject event)
{
	reportEvent(env, "LJAbsoluteLayout.nativeOnTouch", ptr, event);
	return JNI_TRUE;
}

JNIEXPORT jboolean NATIVE(LJAbsoluteLayout, nativeOnGenericMotionEvent)(JNIEnv *env, jobject self, jlong ptr, jobject event)
{
	reportEvent(env, "LJAbsoluteLayout.nativeOnGenericMotionEvent", ptr, event);
	return JNI_TRUE;
}

JNIEXPORT void NATIVE(LJAbsoluteLayout, nativeOnLayout)(JNIEnv *env, jobject self, jboolean hideScrollbar)
{
	report(env, "LJAbsoluteLayout.nativeOnLayout %s", hideScrollbar ? "true" : "false");
}

JNIEXPORT void NATIVE(LJCoolButton, nativeOnDraw)(JNIEnv *env, jobject self, jlong ptr, jobject canvas)
{
	reportCanvas(env, "LJCoolButton.nativeOnDraw", ptr, canvas);
}

JNIEXPORT void NATIVE(LJCoolButton, nativeOnCoolButtonClick)(JNIEnv *env, jobject self, jlong ptr, jint id)
{
	report(env, "LJCoolButton.nativeOnCoolButtonClick %lld %d", (long long)ptr, id);
}

JNIEXPORT void NATIVE(LJImageButton, nativeOnDraw)(JNIEnv *env, jobject self, jlong ptr, jobject canvas)
{
	reportCanvas(env, "LJImageButton.nativeOnDraw", ptr, canvas);
}

JNIEXPORT void NATIVE(LJImageButton, nativeOnCoolButtonClick)(JNIEnv *env, jobject self, jlong ptr, jint id)
{
	report(env, "LJImageButton.nativeOnCoolButtonClick %lld %d", (long long)ptr, id);
}

JNIEXPORT void NATIVE(LJPaintControl, nativeOnDraw)(JNIEnv *env, jobject self, jlong ptr, jobject canvas)
{
	reportCanvas(env, "LJPaintControl.nativeOnDraw", ptr, canvas);
}

JNIEXPORT void NATIVE(LJPaintControl, nativeOnTouch)(JNIEnv *env, jobject self, jlong ptr, jobject event)
{
	reportEvent(env, "LJPaintControl.nativeOnTouch", ptr, event);
}

JNIEXPORT jboolean NATIVE(LJPaintControl, nativeOnGenericMotionEvent)(JNIEnv *env, jobject self, jlong ptr, jobject event)
{
	reportEvent(env, "LJPaintControl.nativeOnGenericMotionEvent", ptr, event);
	return JNI_TRUE;
}

JNIEXPORT void NATIVE(LJPaintControl, nativeOnSizeChanged)(JNIEnv *env, jobject self, jlong ptr)
{
	report(env, "LJPaintControl.nativeOnSizeChanged %lld", (long long)ptr);
}

JNIEXPORT void NATIVE(LJSizeChangedRunnable, nativeOnSizeChanged)(JNIEnv *env, jobject self, jlong ptr,
	jint newWidth, jint newHeight, jint oldWidth, jint oldHeight)
{
	report(env, "LJSizeChangedRunnable.nativeOnSizeChanged %lld %d %d %d %d", (long long)ptr,
		newWidth, newHeight, oldWidth, oldHeight);
}

JNIEXPORT void NATIVE(LJNativeOnGestureListener, nativeOnScroll)(JNIEnv *env, jobject self, jlong ptr,
	jfloat distanceX, jfloat distanceY)
{
	report(env, "LJNativeOnGestureListener.nativeOnScroll %lld %.1f %.1f", (long long)ptr, distanceX, distanceY);
}

JNIEXPORT void NATIVE(LJNativeOnGestureListener, nativeOnScrollEnd)(JNIEnv *env, jobject self, jlong ptr)
{
	report(env, "LJNativeOnGestureListener.nativeOnScrollEnd %lld", (long long)ptr);
}

JNIEXPORT void NATIVE(LJNativeOnScaleGestureListener, nativeOnScale)(JNIEnv *env, jobject self, jlong ptr,
	jfloat scaleFactor, jfloat focusX, jfloat focusY)
{
	report(env, "LJNativeOnScaleGestureListener.nativeOnScale %lld %.3f %.1f %.1f", (long long)ptr,
		scaleFactor, focusX, focusY);
}

JNIEXPORT void NATIVE(LJNativeOnScaleGestureListener, nativeOnScaleEnd)(JNIEnv *env, jobject self, jlong ptr)
{
	report(env, "LJNativeOnScaleGestureListener.nativeOnScaleEnd %lld", (long long)ptr);
}

JNIEXPORT void NATIVE(LJNativeOnScrollChangeListener, nativeOnScrollChange)(JNIEnv *env, jobject self, jlong ptr,
	jint newX, jint newY, jint oldX, jint oldY)
{
	report(env, "LJNativeOnScrollChangeListener.nativeOnScrollChange %lld %d %d %d %d", (long long)ptr,
		newX, newY, oldX, oldY);
}
