/*
 * Stand-in for the native library SGCryptoServiceProvider, which is outside code: a small
 * working replacement in C over OpenSSL 3's libcrypto, written from its Java callers. The
 * CMVP path is the folder of libcrypto's provider modules.
 */
#include <stdio.h>
#include <stdlib.h>
#include <openssl/crypto.h>
#include <openssl/provider.h>
#include "com_seltavel_sg_facade_csp_SGCryptoServiceProvider.h"

#define FN(name) JNICALL Java_com_seltavel_sg_facade_csp_SGCryptoServiceProvider_##name

/* mirrors SGCryptoConst */
enum {
	SG_CSP_OK = 0,
	SG_CSP_JNI_ERROR = 1,
	SG_CSP_JNI_NOT_IMPL = 2,
	SG_CSP_JNI_ERROR_INVALID_INPUT = 3,
	SG_CSP_JNI_ERROR_INVALID_OBJCLASS = 4,
	SG_CSP_JNI_ERROR_INVALID_FIELDID = 5,
	SG_CSP_JNI_ERROR_INVALID_METHODID = 6,
	SG_CSP_JNI_ERROR_MALLOC_FAILED = 7,
	SG_CSP_JNI_ERROR_INVALID_BIN = 8,
	SG_CSP_JNI_ERROR_INVALID_PADDING = 9,
	SG_CSP_JNI_ERROR_LIB_NOT_FOUND = 11,
	SG_CSP_JNI_ERROR_FUNC_NOT_FOUND = 12,
	SG_CSP_JNI_ERROR_CRYPTO_INIT = 13
};

static OSSL_PROVIDER *mDefault = NULL;
static OSSL_PROVIDER *mLegacy = NULL;

JNIEXPORT jint FN(CSP_1Set_1CMVP_1Path)(JNIEnv *env, jobject self, jstring cmvpPath)
{
	const char *path;

	if (cmvpPath == NULL)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	path = (*env)->GetStringUTFChars(env, cmvpPath, NULL);
	setenv("OPENSSL_MODULES", path, 1);
	(*env)->ReleaseStringUTFChars(env, cmvpPath, path);
	return SG_CSP_OK;
}

static void unloadProviders(void)
{
	if (mLegacy != NULL)
		OSSL_PROVIDER_unload(mLegacy);
	if (mDefault != NULL)
		OSSL_PROVIDER_unload(mDefault);
	mLegacy = mDefault = NULL;
}

JNIEXPORT jint FN(CSP_1Init)(JNIEnv *env, jobject self)
{
	mDefault = OSSL_PROVIDER_load(NULL, "default");
	mLegacy = OSSL_PROVIDER_load(NULL, "legacy");
	if (mDefault != NULL && mLegacy != NULL)
		return SG_CSP_OK;
	unloadProviders();
	return SG_CSP_JNI_ERROR_LIB_NOT_FOUND;
}

JNIEXPORT void FN(CSP_1Final)(JNIEnv *env, jobject self)
{
	unloadProviders();
}

JNIEXPORT jstring FN(GET_1jni_1version)(JNIEnv *env, jobject self)
{
	char version[256];

	snprintf(version, sizeof(version), "SGCryptoServiceProvider stand-in over %s", OpenSSL_version(OPENSSL_VERSION));
	return (*env)->NewStringUTF(env, version);
}
