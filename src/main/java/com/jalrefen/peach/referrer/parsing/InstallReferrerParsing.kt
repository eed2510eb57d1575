package com.jalrefen.peach.referrer.parsing

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

object InstallReferrerParsing {
    /**
     * @param referrerUrl 安装来源 referrer 字符串
     * @param fbKey 解析 Facebook 回传参数的密钥
     * return
     *     GOOGLE_RESULT: Google 回传的信息
     *     FB_RESULT: Facebook 回传的信息
     */
    @JvmStatic
    fun parsing(referrerUrl: String, fbKey: String): JSONObject {
        // Any failure returns an empty object, and the Google part is dropped too. A missing
        // utm_content is no failure: it gives an empty fb_result.
        return runCatching {
            val googleResult = JSONObject(InstallReferrerKey.getKeyValues(referrerUrl))
            val googleContent = googleResult.optString(InstallReferrerKey.FB_CONTENT)
            // 解析 Facebook 回传参数
            val fbResult = parsingFacebookReferrer(googleContent, fbKey)
            JSONObject().apply {
                put(InstallReferrerKey.GOOGLE_RESULT, googleResult)
                put(InstallReferrerKey.FB_RESULT, fbResult)
            }
        }.getOrNull() ?: JSONObject()
    }

    /**
     * content must be JSON shaped like {"source":{"data":hex,"nonce":hex}}. A wrong key or a failed
     * GCM tag check gives an empty object.
     */
    private fun parsingFacebookReferrer(content: String, fbKey: String): JSONObject {
        return runCatching {
            val source = JSONObject(content).getJSONObject(InstallReferrerKey.SOURCE)
            val data = InstallReferrerKey.decodeHex(source.getString(InstallReferrerKey.DATA))
            val nonce = InstallReferrerKey.decodeHex(source.getString(InstallReferrerKey.NONCE))

            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val secretKey = SecretKeySpec(
                InstallReferrerKey.decodeHex(fbKey),
                "AES/GCM/NoPadding"
            )
            cipher.init(
                Cipher.DECRYPT_MODE,
                secretKey,
                IvParameterSpec(nonce)
            )
            // String(bytes) uses the platform default charset.
            JSONObject(String(cipher.doFinal(data)))
        }.getOrNull() ?: JSONObject()
    }
}
