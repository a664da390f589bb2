/* Stand-in for libGamePad-Native.so, the native game's gamepad side (a host, not part of this
 * project): binds GamePadManager's four native methods, records each call (record.h) and
 * answers true, as a game that took the event. */
#include "record.h"

JNIEXPORT jboolean JNICALL Java_cn_elreza_gamepad_GamePadManager_NativeOnPlayerEnter(JNIEnv *env,
		jclass c, jint playerId)
{
	record(env, "NativeOnPlayerEnter(%d)", playerId);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_cn_elreza_gamepad_GamePadManager_NativeOnPlayerExit(JNIEnv *env,
		jclass c, jint playerId)
{
	record(env, "NativeOnPlayerExit(%d)", playerId);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_cn_elreza_gamepad_GamePadManager_NativeOnPlayerKeyEvent(
		JNIEnv *env, jclass c, jint playerId, jint action, jint keyCode, jint deviceId,
		jlong eventTime, jlong downTime, jlong source)
{
	record(env, "NativeOnPlayerKeyEvent(%d,%d,%d,%d,%lld,%lld,%lld)", playerId, action, keyCode,
			deviceId, (long long) eventTime, (long long) downTime, (long long) source);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_cn_elreza_gamepad_GamePadManager_NativeOnPlayerMotionEvent(
		JNIEnv *env, jclass c, jint pid, jint action, jint deviceId, jint source,
		jlong eventTime, jlong downTime, jfloat x, jfloat y, jfloat axisX, jfloat axisY,
		jfloat hitX, jfloat hitY)
{
	record(env, "NativeOnPlayerMotionEvent(%d,%d,%d,%d,%lld,%lld,%g,%g,%g,%g,%g,%g)", pid, action,
			deviceId, source, (long long) eventTime, (long long) downTime, x, y, axisX, axisY,
			hitX, hitY);
	return JNI_TRUE;
}
