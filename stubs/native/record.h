/* Stand-in for the native game (a host, not part of this project): shared by the two stub
 * libraries. Each bound native method appends one line "name(arg, ...)" to the file named by the
 * JVM property native.game.log, or prints it on stdout when the property is unset. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void record(JNIEnv *env, const char *fmt, ...)
{
	char line[1024];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);
	FILE *out = stdout;
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;");
	jstring path = (jstring) (*env)->CallStaticObjectMethod(env, sys, get,
			(*env)->NewStringUTF(env, "native.game.log"));
	if (path != NULL) {
		const char *p = (*env)->GetStringUTFChars(env, path, NULL);
		out = fopen(p, "a");
		(*env)->ReleaseStringUTFChars(env, path, p);
		if (out == NULL)
			out = stdout;
	}
	fprintf(out, "%s\n", line);
	if (out != stdout)
		fclose(out);
	else
		fflush(out);
}

/* A Java string as UTF-8 for the record; null as "null". Free with release(). */
static inline const char *utf(JNIEnv *env, jstring s)
{
	return s == NULL ? "null" : (*env)->GetStringUTFChars(env, s, NULL);
}

static inline void release(JNIEnv *env, jstring s, const char *c)
{
	if (s != NULL)
		(*env)->ReleaseStringUTFChars(env, s, c);
}
