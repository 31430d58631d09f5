/*
 * Stand-in for the native dynamic-password library "dyncred-jni" (libdyncred-jni.so), which cannot
 * be had. com.cytaren.aca.AcaDynamicPasswordJni loads it and calls its two static native methods,
 * each with (userip, username, mobileNumber, secret, osVer); the app passes the account's ACA user
 * auth token, its ACA secret, the platform code, then the dialer counter and dialer id (OAA) or the
 * SSID and customer prefix (NAI credentials). Both passwords are computed from all five inputs:
 * the 64-bit FNV-1a hash of a kind letter ('D' dynamic, 'O' one-time) followed by each input and a
 * '\n' (a null string as empty, the number in decimal, the strings as JNI's UTF-8 bytes). The
 * dynamic password is that hash as 16 lower-case hex digits, the one-time password the hash modulo
 * 10^8 as 8 decimal digits. The build compiles it with gcc against the JDK's jni.h (pom.xml).
 */
#include <jni.h>
#include <stdio.h>

static unsigned long long fnv(unsigned long long hash, const char *bytes)
{
    for (; *bytes; bytes++) {
        hash = (hash ^ (unsigned char) *bytes) * 0x100000001b3ULL;
    }
    return hash;
}

static unsigned long long hashString(JNIEnv *env, unsigned long long hash, jstring value)
{
    if (value != NULL) {
        const char *bytes = (*env)->GetStringUTFChars(env, value, NULL);
        hash = fnv(hash, bytes);
        (*env)->ReleaseStringUTFChars(env, value, bytes);
    }
    return fnv(hash, "\n");
}

static unsigned long long hashInputs(JNIEnv *env, const char *kind, jstring userip, jstring username,
        jint mobileNumber, jstring secret, jstring osVer)
{
    char number[16];
    unsigned long long hash = fnv(0xcbf29ce484222325ULL, kind);
    hash = hashString(env, hash, userip);
    hash = hashString(env, hash, username);
    snprintf(number, sizeof number, "%d\n", (int) mobileNumber);
    hash = fnv(hash, number);
    hash = hashString(env, hash, secret);
    return hashString(env, hash, osVer);
}

JNIEXPORT jstring JNICALL Java_com_cytaren_aca_AcaDynamicPasswordJni_generateDynamicPassword(JNIEnv *env,
        jclass type, jstring userip, jstring username, jint mobileNumber, jstring secret, jstring osVer)
{
    char password[17];
    snprintf(password, sizeof password, "%016llx", hashInputs(env, "D", userip, username, mobileNumber, secret, osVer));
    return (*env)->NewStringUTF(env, password);
}

JNIEXPORT jstring JNICALL Java_com_cytaren_aca_AcaDynamicPasswordJni_generateOTP(JNIEnv *env,
        jclass type, jstring userip, jstring username, jint mobileNumber, jstring secret, jstring osVer)
{
    char password[9];
    snprintf(password, sizeof password, "%08llu", hashInputs(env, "O", userip, username, mobileNumber, secret, osVer) % 100000000ULL);
    return (*env)->NewStringUTF(env, password);
}
