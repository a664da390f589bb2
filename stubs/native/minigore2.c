/* Stand-in for libminigore2.so, the native game (a host, not part of this project): binds every
 * native method that xtSystem declares and records each call with its arguments (record.h). */
#include "record.h"

JNIEXPORT void JNICALL Java_xtSystem_backImsiStatus(JNIEnv *env, jclass c, jstring imsi,
		jstring sim, jstring operName)
{
	const char *a = utf(env, imsi), *b = utf(env, sim), *o = utf(env, operName);
	record(env, "backImsiStatus(%s,%s,%s)", a, b, o);
	release(env, imsi, a);
	release(env, sim, b);
	release(env, operName, o);
}

JNIEXPORT void JNICALL Java_xtSystem_addrInfoCallback(JNIEnv *env, jclass c, jstring imsi)
{
	const char *a = utf(env, imsi);
	record(env, "addrInfoCallback(%s)", a);
	release(env, imsi, a);
}

JNIEXPORT void JNICALL Java_xtSystem_shareCallback(JNIEnv *env, jclass c)
{
	record(env, "shareCallback()");
}

JNIEXPORT void JNICALL Java_xtSystem_exchangeComparison(JNIEnv *env, jclass c, jstring key)
{
	const char *a = utf(env, key);
	record(env, "exchangeComparison(%s)", a);
	release(env, key, a);
}

JNIEXPORT void JNICALL Java_xtSystem_buyIapDialogCallback(JNIEnv *env, jclass c)
{
	record(env, "buyIapDialogCallback()");
}

JNIEXPORT void JNICALL Java_xtSystem_buyHealthCallback(JNIEnv *env, jclass c)
{
	record(env, "buyHealthCallback()");
}

JNIEXPORT void JNICALL Java_xtSystem_DealJmotionEvent(JNIEnv *env, jclass c, jfloat x, jfloat y)
{
	record(env, "DealJmotionEvent(%g,%g)", x, y);
}

JNIEXPORT void JNICALL Java_xtSystem_nativeGMCommonCallback(JNIEnv *env, jclass c, jstring key,
		jstring value)
{
	const char *k = utf(env, key), *v = utf(env, value);
	record(env, "nativeGMCommonCallback(%s,%s)", k, v);
	release(env, key, k);
	release(env, value, v);
}
