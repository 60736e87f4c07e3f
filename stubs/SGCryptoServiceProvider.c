/*
 * Stand-in for the native library SGCryptoServiceProvider, in C over OpenSSL 3's libcrypto.
 * The CMVP path is the folder of its provider modules.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/provider.h>
#include <openssl/rand.h>
#include <openssl/rsa.h>
#include <openssl/x509.h>
#include "com_seltavel_sg_facade_csp_SGCryptoServiceProvider.h"

#define NAME(name) Java_com_seltavel_sg_facade_csp_SGCryptoServiceProvider_##name
#define FN(name) JNICALL NAME(name)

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

/* CipherParam's ids */
enum {
	CIPHER_ID_DES = 8,
	CIPHER_ID_TDES = 9,
	CIPHER_MODE_ECB = 1,
	CIPHER_MODE_CBC = 2,
	CIPHER_MODE_CTR = 5,
	CIPHER_PADDING_NO = 1,
	CIPHER_PADDING_ZERO = 2,
	CIPHER_PADDING_HASH = 3,
	CIPHER_PADDING_PKCS = 4
};

/* libcrypto's names, by cipherID and modeID; SEED-256 has none */
static const char *mCipherNames[] = { "AES-128", "AES-192", "AES-256", "SEED", NULL, "ARIA-128", "ARIA-192", "ARIA-256", "DES", "DES-EDE3" };
static const char *mModeNames[] = { NULL, "ECB", "CBC", "CFB", "OFB", "CTR" };

/* a cipher run: the padding, the bytes fed, the last 16 bytes written */
typedef struct {
	EVP_CIPHER_CTX *evp;
	int padding;
	long fed;
	unsigned char tail[16];
} CipherRun;

static OSSL_PROVIDER *mDefault, *mLegacy;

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

JNIEXPORT void FN(CSP_1Final)(JNIEnv *env, jobject self)
{
	OSSL_PROVIDER_unload(mLegacy);
	OSSL_PROVIDER_unload(mDefault);
	mLegacy = mDefault = NULL;
}

JNIEXPORT jint FN(CSP_1Init)(JNIEnv *env, jobject self)
{
	mDefault = OSSL_PROVIDER_load(NULL, "default");
	mLegacy = OSSL_PROVIDER_load(NULL, "legacy");
	if (mDefault != NULL && mLegacy != NULL)
		return SG_CSP_OK;
	NAME(CSP_1Final)(env, self);
	return SG_CSP_JNI_ERROR_LIB_NOT_FOUND;
}

JNIEXPORT jstring FN(GET_1jni_1version)(JNIEnv *env, jobject self)
{
	char version[256];

	snprintf(version, sizeof(version), "SGCryptoServiceProvider stand-in over %s", OpenSSL_version(OPENSSL_VERSION));
	return (*env)->NewStringUTF(env, version);
}

static jfieldID fieldOf(JNIEnv *env, jobject obj, const char *name, const char *type)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, type);
}

static jint intField(JNIEnv *env, jobject obj, const char *name)
{
	return (*env)->GetIntField(env, obj, fieldOf(env, obj, name, "I"));
}

static jbyteArray bytesField(JNIEnv *env, jobject obj, const char *name)
{
	return (*env)->GetObjectField(env, obj, fieldOf(env, obj, name, "[B"));
}

static unsigned char *bytesOf(JNIEnv *env, jbyteArray array, int *len)
{
	unsigned char *buf;

	if (array == NULL)
		return NULL;
	*len = (*env)->GetArrayLength(env, array);
	buf = malloc(*len + 1);
	(*env)->GetByteArrayRegion(env, array, 0, *len, (jbyte *) buf);
	return buf;
}

static void writeOut(JNIEnv *env, jobject output, const unsigned char *buf, int len)
{
	jbyteArray array = (*env)->NewByteArray(env, len);
	jmethodID write = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, output), "write", "([BII)V");

	(*env)->SetByteArrayRegion(env, array, 0, len, (const jbyte *) buf);
	(*env)->CallVoidMethod(env, output, write, array, 0, len);
	(*env)->DeleteLocalRef(env, array);
}

/* SGCtx's mPtr; NULL when no run is started */
static void *runOf(JNIEnv *env, jobject ctx)
{
	return (void *) (*env)->GetLongField(env, ctx, fieldOf(env, ctx, "mPtr", "J"));
}

static void setRun(JNIEnv *env, jobject ctx, void *run)
{
	(*env)->SetLongField(env, ctx, fieldOf(env, ctx, "mPtr", "J"), (jlong) run);
}

static void cipherFree(CipherRun *run)
{
	EVP_CIPHER_CTX_free(run->evp);
	free(run);
}

static int cipherInit(JNIEnv *env, jobject cparam, int enc, CipherRun **out)
{
	int cipherID, modeID, padding = CIPHER_PADDING_NO, keyLen = 0, ivLen = 0, ret = SG_CSP_JNI_ERROR_INVALID_INPUT;
	unsigned char *key, *iv;
	char name[32];
	EVP_CIPHER *cipher;
	CipherRun *run;

	if (cparam == NULL)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	cipherID = intField(env, cparam, "cipherID");
	modeID = intField(env, cparam, "modeID");
	if (cipherID < 0 || cipherID > CIPHER_ID_TDES || modeID < CIPHER_MODE_ECB || modeID > CIPHER_MODE_CTR)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	if (modeID <= CIPHER_MODE_CBC)
		padding = intField(env, cparam, "paddingID");
	if (padding < CIPHER_PADDING_NO || padding > CIPHER_PADDING_PKCS)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	if (padding == CIPHER_PADDING_HASH || mCipherNames[cipherID] == NULL)
		return SG_CSP_JNI_NOT_IMPL;
	snprintf(name, sizeof(name), "%s-%s", mCipherNames[cipherID], mModeNames[modeID]);
	if ((cipher = EVP_CIPHER_fetch(NULL, name, NULL)) == NULL)
		return SG_CSP_JNI_NOT_IMPL;
	key = bytesOf(env, bytesField(env, cparam, "skey"), &keyLen);
	iv = bytesOf(env, bytesField(env, cparam, "ivec"), &ivLen);
	if (keyLen == EVP_CIPHER_get_key_length(cipher) && (modeID == CIPHER_MODE_ECB || ivLen == EVP_CIPHER_get_iv_length(cipher))) {
		run = calloc(1, sizeof(CipherRun));
		run->evp = EVP_CIPHER_CTX_new();
		run->padding = padding;
		ret = SG_CSP_JNI_ERROR;
		if (EVP_CipherInit_ex2(run->evp, cipher, key, modeID == CIPHER_MODE_ECB ? NULL : iv, enc, NULL) && EVP_CIPHER_CTX_set_padding(run->evp, 0)) {
			*out = run;
			ret = SG_CSP_OK;
		} else
			cipherFree(run);
	}
	free(key);
	free(iv);
	EVP_CIPHER_free(cipher);
	return ret;
}

static int cipherUpdate(CipherRun *run, const unsigned char *in, int inLen, unsigned char *out, int *outLen)
{
	if (!EVP_CipherUpdate(run->evp, out, outLen, in, inLen))
		return SG_CSP_JNI_ERROR;
	run->fed += inLen;
	if (*outLen >= 16)
		memcpy(run->tail, out + *outLen - 16, 16);
	else {
		memmove(run->tail, run->tail + *outLen, 16 - *outLen);
		memcpy(run->tail + 16 - *outLen, out, *outLen);
	}
	return SG_CSP_OK;
}

/* with padding off libcrypto holds nothing back */
static int encryptFinal(CipherRun *run, unsigned char *out, int *outLen)
{
	unsigned char pad[32];
	int rest = run->fed % EVP_CIPHER_CTX_get_block_size(run->evp), padLen = 0;

	if (run->padding == CIPHER_PADDING_PKCS || (run->padding == CIPHER_PADDING_ZERO && rest > 0))
		padLen = EVP_CIPHER_CTX_get_block_size(run->evp) - rest;
	else if (rest > 0)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	memset(pad, run->padding == CIPHER_PADDING_PKCS ? padLen : 0, padLen);
	return EVP_EncryptUpdate(run->evp, out, outLen, pad, padLen) ? SG_CSP_OK : SG_CSP_JNI_ERROR;
}

/* the padding length of the last block of cipherid's size */
static int decryptFinal(CipherRun *run, int cipherid, jint *padLen)
{
	int blockSize = cipherid >= CIPHER_ID_DES ? 8 : 16, n, i;
	unsigned char *block = run->tail + 16 - blockSize;

	*padLen = 0;
	if (run->fed % EVP_CIPHER_CTX_get_block_size(run->evp) != 0)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	if (run->padding == CIPHER_PADDING_PKCS) {
		n = block[blockSize - 1];
		if (n == 0 || n > blockSize)
			return SG_CSP_JNI_ERROR_INVALID_PADDING;
		for (i = blockSize - n; i < blockSize; i++)
			if (block[i] != n)
				return SG_CSP_JNI_ERROR_INVALID_PADDING;
		*padLen = n;
	} else if (run->padding == CIPHER_PADDING_ZERO && run->fed >= blockSize)
		while (*padLen < blockSize && block[blockSize - 1 - *padLen] == 0)
			(*padLen)++;
	return SG_CSP_OK;
}

static int cipherStart(JNIEnv *env, jobject ctx, jobject cparam, int enc)
{
	CipherRun *run = NULL;
	int ret = cipherInit(env, cparam, enc, &run);

	setRun(env, ctx, run);
	return ret;
}

static int cipherOnce(JNIEnv *env, jobject output, jbyteArray input, jobject cparam, int enc)
{
	CipherRun *run = NULL;
	unsigned char *in, *out;
	int inLen, outLen, endLen = 0, ret;
	jint padLen = 0;

	if (output == NULL || input == NULL)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	if ((ret = cipherInit(env, cparam, enc, &run)) != SG_CSP_OK)
		return ret;
	in = bytesOf(env, input, &inLen);
	out = malloc(inLen + 64);
	ret = cipherUpdate(run, in, inLen, out, &outLen);
	if (ret == SG_CSP_OK && enc)
		ret = encryptFinal(run, out + outLen, &endLen);
	else if (ret == SG_CSP_OK)
		ret = decryptFinal(run, intField(env, cparam, "cipherID"), &padLen);
	if (ret == SG_CSP_OK)
		writeOut(env, output, out, outLen + endLen - padLen);
	cipherFree(run);
	free(in);
	free(out);
	return ret;
}

JNIEXPORT jint FN(CIPHER_1Encrypt_1Init)(JNIEnv *env, jobject self, jobject ctx, jobject cparam)
{
	return cipherStart(env, ctx, cparam, 1);
}

JNIEXPORT jint FN(CIPHER_1Encrypt_1Update)(JNIEnv *env, jobject self, jobject ctx, jobject output, jbyteArray input)
{
	CipherRun *run = runOf(env, ctx);
	unsigned char *in, *out;
	int inLen, outLen, ret;

	if (run == NULL || output == NULL || input == NULL)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	in = bytesOf(env, input, &inLen);
	out = malloc(inLen + 32);
	ret = cipherUpdate(run, in, inLen, out, &outLen);
	if (ret == SG_CSP_OK)
		writeOut(env, output, out, outLen);
	free(in);
	free(out);
	return ret;
}

JNIEXPORT jint FN(CIPHER_1Encrypt_1Final)(JNIEnv *env, jobject self, jobject ctx, jobject output)
{
	CipherRun *run = runOf(env, ctx);
	unsigned char out[64];
	int outLen, ret;

	if (run == NULL || output == NULL)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	ret = encryptFinal(run, out, &outLen);
	if (ret == SG_CSP_OK)
		writeOut(env, output, out, outLen);
	cipherFree(run);
	setRun(env, ctx, NULL);
	return ret;
}

JNIEXPORT jint FN(CIPHER_1Encrypt)(JNIEnv *env, jobject self, jobject output, jbyteArray input, jobject cparam)
{
	return cipherOnce(env, output, input, cparam, 1);
}

JNIEXPORT jint FN(CIPHER_1Decrypt_1Init)(JNIEnv *env, jobject self, jobject ctx, jobject cparam)
{
	return cipherStart(env, ctx, cparam, 0);
}

JNIEXPORT jint FN(CIPHER_1Decrypt_1Update)(JNIEnv *env, jobject self, jobject ctx, jobject output, jbyteArray input)
{
	return NAME(CIPHER_1Encrypt_1Update)(env, self, ctx, output, input);
}

JNIEXPORT jint FN(CIPHER_1Decrypt_1Final)(JNIEnv *env, jobject self, jobject ctx, jint cipherid, jintArray aPaddingLength)
{
	CipherRun *run = runOf(env, ctx);
	jint padLen;
	int ret;

	if (run == NULL || aPaddingLength == NULL)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	ret = decryptFinal(run, cipherid, &padLen);
	if (ret == SG_CSP_OK)
		(*env)->SetIntArrayRegion(env, aPaddingLength, 0, 1, &padLen);
	cipherFree(run);
	setRun(env, ctx, NULL);
	return ret;
}

JNIEXPORT jint FN(CIPHER_1Decrypt)(JNIEnv *env, jobject self, jobject output, jbyteArray input, jobject cparam)
{
	return cipherOnce(env, output, input, cparam, 0);
}

JNIEXPORT jint FN(SKEY_1generateKey)(JNIEnv *env, jobject self, jobject output, jobject cparam)
{
	unsigned char *key;
	int keyLength, ret = SG_CSP_JNI_ERROR;

	if (output == NULL || cparam == NULL || (keyLength = intField(env, cparam, "keyLength")) <= 0)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	key = malloc(keyLength);
	if (RAND_bytes(key, keyLength) == 1) {
		writeOut(env, output, key, keyLength);
		ret = SG_CSP_OK;
	}
	free(key);
	return ret;
}

/* HashParam's hash ids, by value */
static const char *mHashNames[] = { NULL, "MD2", "MD5", "SHA1", "SHA224", "SHA256", "SHA384", "SHA512", "HAS160" };

static int digestOf(const char **names, int count, int id, const EVP_MD **md)
{
	if (id < 0 || id >= count || names[id] == NULL)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	*md = EVP_get_digestbyname(names[id]);
	return *md == NULL ? SG_CSP_JNI_NOT_IMPL : SG_CSP_OK;
}

static int mdInit(JNIEnv *env, jobject hparam, int mac, EVP_MD_CTX **out)
{
	const EVP_MD *md;
	unsigned char *key = NULL;
	int keyLen = 0, ret;
	EVP_PKEY *pkey = NULL;

	if (hparam == NULL)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	if ((ret = digestOf(mHashNames, 9, intField(env, hparam, "mHMacID"), &md)) != SG_CSP_OK)
		return ret;
	if (mac && (key = bytesOf(env, bytesField(env, hparam, "mKey"), &keyLen)) == NULL)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	*out = EVP_MD_CTX_new();
	if (mac)
		pkey = EVP_PKEY_new_raw_private_key(EVP_PKEY_HMAC, NULL, key, keyLen);
	ret = mac ? EVP_DigestSignInit(*out, NULL, md, NULL, pkey) : EVP_DigestInit_ex(*out, md, NULL);
	EVP_PKEY_free(pkey);
	free(key);
	if (ret == 1)
		return SG_CSP_OK;
	EVP_MD_CTX_free(*out);
	*out = NULL;
	return SG_CSP_JNI_ERROR;
}

static int mdUpdate(JNIEnv *env, EVP_MD_CTX *mctx, jbyteArray input)
{
	int len, ok;
	unsigned char *in = bytesOf(env, input, &len);

	ok = EVP_DigestUpdate(mctx, in, len);
	free(in);
	return ok == 1 ? SG_CSP_OK : SG_CSP_JNI_ERROR;
}

/* an HMAC run has a key context */
static int mdFinish(JNIEnv *env, EVP_MD_CTX *mctx, jobject output)
{
	unsigned char value[EVP_MAX_MD_SIZE];
	size_t len = sizeof(value);
	unsigned int mdLen;
	int mac = EVP_MD_CTX_get_pkey_ctx(mctx) != NULL;
	int ok = mac ? EVP_DigestSignFinal(mctx, value, &len) : EVP_DigestFinal_ex(mctx, value, &mdLen);

	if (ok == 1)
		writeOut(env, output, value, mac ? len : mdLen);
	EVP_MD_CTX_free(mctx);
	return ok == 1 ? SG_CSP_OK : SG_CSP_JNI_ERROR;
}

static int mdStart(JNIEnv *env, jobject ctx, jobject hparam, int mac)
{
	EVP_MD_CTX *mctx = NULL;
	int ret = mdInit(env, hparam, mac, &mctx);

	setRun(env, ctx, mctx);
	return ret;
}

static int mdOnce(JNIEnv *env, jobject output, jbyteArray input, jobject hparam, int mac)
{
	EVP_MD_CTX *mctx = NULL;
	int ret;

	if (output == NULL || input == NULL)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	if ((ret = mdInit(env, hparam, mac, &mctx)) != SG_CSP_OK)
		return ret;
	if ((ret = mdUpdate(env, mctx, input)) == SG_CSP_OK)
		return mdFinish(env, mctx, output);
	EVP_MD_CTX_free(mctx);
	return ret;
}

JNIEXPORT jint FN(HASH_1Init)(JNIEnv *env, jobject self, jobject ctx, jobject aHParam)
{
	return mdStart(env, ctx, aHParam, 0);
}

JNIEXPORT jint FN(HASH_1Update)(JNIEnv *env, jobject self, jobject ctx, jbyteArray input)
{
	EVP_MD_CTX *mctx = runOf(env, ctx);

	if (mctx == NULL || input == NULL)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	return mdUpdate(env, mctx, input);
}

JNIEXPORT jint FN(HASH_1Final)(JNIEnv *env, jobject self, jobject ctx, jobject output)
{
	EVP_MD_CTX *mctx = runOf(env, ctx);

	if (mctx == NULL || output == NULL)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	setRun(env, ctx, NULL);
	return mdFinish(env, mctx, output);
}

JNIEXPORT jint FN(HASH)(JNIEnv *env, jobject self, jobject output, jbyteArray input, jobject aHParam)
{
	return mdOnce(env, output, input, aHParam, 0);
}

JNIEXPORT jint FN(HMAC_1Init)(JNIEnv *env, jobject self, jobject ctx, jobject aHParam)
{
	return mdStart(env, ctx, aHParam, 1);
}

JNIEXPORT jint FN(HMAC_1Update)(JNIEnv *env, jobject self, jobject ctx, jbyteArray input)
{
	return NAME(HASH_1Update)(env, self, ctx, input);
}

JNIEXPORT jint FN(HMAC_1Final)(JNIEnv *env, jobject self, jobject ctx, jobject output)
{
	return NAME(HASH_1Final)(env, self, ctx, output);
}

JNIEXPORT jint FN(HMAC)(JNIEnv *env, jobject self, jobject output, jbyteArray input, jobject aHParam)
{
	return mdOnce(env, output, input, aHParam, 1);
}

/* PkeyParam's ids */
enum {
	RSA_ENCID_V15 = 1,
	RSA_ENCID_OAEP = 3,
	HASH_ID_SHA1 = 4,
	SIGNID_RSA_PSS = 11
};

/* PkeyParam's signIDs with their hash ids; 0 where hashID picks it */
static const int mSignHashIDs[][2] = { { 1, 1 }, { 2, 2 }, { 3, 4 }, { 9, 0 }, { 11, 0 }, { 31, 10 }, { 32, 7 }, { 33, 8 }, { 34, 9 } };

/* PkeyParam's hash ids, by value */
static const char *mPkeyHashNames[] = { NULL, "MD2", "MD5", NULL, "SHA1", "HAS160", NULL, "SHA256", "SHA384", "SHA512", "SHA224" };

static EVP_PKEY *keyOf(JNIEnv *env, jobject pparam, int priv)
{
	int len = 0;
	unsigned char *der = bytesOf(env, bytesField(env, pparam, priv ? "privKey" : "pubKey"), &len);
	const unsigned char *p = der;
	EVP_PKEY *key = der == NULL ? NULL : priv ? d2i_AutoPrivateKey(NULL, &p, len) : d2i_PUBKEY(NULL, &p, len);

	free(der);
	return key;
}

JNIEXPORT jint FN(RSA_1genKeyPair)(JNIEnv *env, jobject self, jobject pubKeyOutput, jobject privKeyOutput, jobject pkeyParam)
{
	EVP_PKEY *key;
	unsigned char *pub = NULL, *priv = NULL;
	int pubLen, privLen, bytes;

	if (pubKeyOutput == NULL || privKeyOutput == NULL || pkeyParam == NULL || (bytes = intField(env, pkeyParam, "rsaKeyBit")) <= 0)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	if ((key = EVP_RSA_gen(8 * bytes)) == NULL)
		return SG_CSP_JNI_ERROR;
	pubLen = i2d_PUBKEY(key, &pub);
	privLen = i2d_PrivateKey(key, &priv);
	if (pubLen > 0 && privLen > 0) {
		writeOut(env, pubKeyOutput, pub, pubLen);
		writeOut(env, privKeyOutput, priv, privLen);
	}
	OPENSSL_free(pub);
	OPENSSL_free(priv);
	EVP_PKEY_free(key);
	return pubLen > 0 && privLen > 0 ? SG_CSP_OK : SG_CSP_JNI_ERROR;
}

static int rsaCrypt(JNIEnv *env, jobject output, jbyteArray input, jobject pparam, int enc)
{
	const EVP_MD *md = NULL;
	EVP_PKEY *key;
	EVP_PKEY_CTX *pctx;
	unsigned char *in, *out;
	size_t outLen;
	int inLen, encID, hashID, ret;

	if (output == NULL || input == NULL || pparam == NULL)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	encID = intField(env, pparam, "encID");
	if (encID != RSA_ENCID_V15 && encID != RSA_ENCID_OAEP)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	if (encID == RSA_ENCID_OAEP && (ret = digestOf(mPkeyHashNames, 11, (hashID = intField(env, pparam, "hashID")) ? hashID : HASH_ID_SHA1, &md)) != SG_CSP_OK)
		return ret;
	if ((key = keyOf(env, pparam, !enc)) == NULL)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	pctx = EVP_PKEY_CTX_new(key, NULL);
	in = bytesOf(env, input, &inLen);
	outLen = EVP_PKEY_get_size(key);
	out = malloc(outLen);
	ret = SG_CSP_JNI_ERROR;
	if ((enc ? EVP_PKEY_encrypt_init(pctx) : EVP_PKEY_decrypt_init(pctx)) == 1
			&& EVP_PKEY_CTX_set_rsa_padding(pctx, md == NULL ? RSA_PKCS1_PADDING : RSA_PKCS1_OAEP_PADDING) == 1
			&& (md == NULL || EVP_PKEY_CTX_set_rsa_oaep_md(pctx, md) == 1)
			&& (enc ? EVP_PKEY_encrypt(pctx, out, &outLen, in, inLen) : EVP_PKEY_decrypt(pctx, out, &outLen, in, inLen)) == 1) {
		writeOut(env, output, out, outLen);
		ret = SG_CSP_OK;
	}
	free(in);
	free(out);
	EVP_PKEY_CTX_free(pctx);
	EVP_PKEY_free(key);
	return ret;
}

JNIEXPORT jint FN(RSA_1encrypt)(JNIEnv *env, jobject self, jobject output, jbyteArray input, jobject pkeyParam)
{
	return rsaCrypt(env, output, input, pkeyParam, 1);
}

JNIEXPORT jint FN(RSA_1decrypt)(JNIEnv *env, jobject self, jobject output, jbyteArray input, jobject pkeyParam)
{
	return rsaCrypt(env, output, input, pkeyParam, 0);
}

/* signs input to output, or with no output checks signature */
static int rsaSign(JNIEnv *env, jobject output, jbyteArray input, jbyteArray signature, jobject pparam)
{
	const EVP_MD *md;
	EVP_PKEY *key;
	EVP_PKEY_CTX *pctx;
	EVP_MD_CTX *mctx;
	unsigned char *in, *sig, buf[2048];
	size_t bufLen = sizeof(buf);
	int inLen, sigLen = 0, signID, ret, i;

	if (input == NULL || (output == NULL && signature == NULL) || pparam == NULL)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	signID = intField(env, pparam, "signID");
	for (i = 0; i < 9 && mSignHashIDs[i][0] != signID; i++)
		;
	if (i == 9)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	if ((ret = digestOf(mPkeyHashNames, 11, mSignHashIDs[i][1] ? mSignHashIDs[i][1] : intField(env, pparam, "hashID"), &md)) != SG_CSP_OK)
		return ret;
	if ((key = keyOf(env, pparam, output != NULL)) == NULL)
		return SG_CSP_JNI_ERROR_INVALID_INPUT;
	mctx = EVP_MD_CTX_new();
	in = bytesOf(env, input, &inLen);
	sig = bytesOf(env, signature, &sigLen);
	ret = output != NULL ? EVP_DigestSignInit(mctx, &pctx, md, NULL, key) : EVP_DigestVerifyInit(mctx, &pctx, md, NULL, key);
	if (ret == 1 && signID >= SIGNID_RSA_PSS)
		ret = EVP_PKEY_CTX_set_rsa_padding(pctx, RSA_PKCS1_PSS_PADDING) == 1 && EVP_PKEY_CTX_set_rsa_pss_saltlen(pctx, RSA_PSS_SALTLEN_DIGEST) == 1;
	if (ret == 1)
		ret = output != NULL ? EVP_DigestSign(mctx, buf, &bufLen, in, inLen) : EVP_DigestVerify(mctx, sig, sigLen, in, inLen);
	if (ret == 1 && output != NULL)
		writeOut(env, output, buf, bufLen);
	free(in);
	free(sig);
	EVP_PKEY_free(key);
	EVP_MD_CTX_free(mctx);
	return ret == 1 ? SG_CSP_OK : SG_CSP_JNI_ERROR;
}

JNIEXPORT jint FN(RSA_1sign)(JNIEnv *env, jobject self, jobject output, jbyteArray input, jobject pkeyParam)
{
	return rsaSign(env, output, input, NULL, pkeyParam);
}

JNIEXPORT jint FN(RSA_1verify)(JNIEnv *env, jobject self, jbyteArray input, jbyteArray signature, jobject pkeyParam)
{
	return rsaSign(env, NULL, input, signature, pkeyParam);
}
