/*
 * Runs three sample referrer strings through InstallReferrerParsing.parsing with the given key and
 * logs each result under the shared tag. The calls run one after another on the calling thread.
 * Because parsing catches its own failures, a wrong key leaves fb_result empty instead of
 * throwing.
 */
package com.jalrefen.peach.referrer.parsing

import android.util.Log

object InstallReferrerTest {
    /**
     * This is a plain, unencoded query. Its utm_content is not JSON, so fb_result comes out empty
     * while google_result keeps every pair. The empty utm_term becomes "unknown".
     */
    private const val TEST_GOOGLE_REFERRER_URL =
        "utm_source=google_display&utm_medium=banner&utm_term=&utm_placement=mobileapp::2-com.example.sampleapp&utm_content=multi_asset_usp&utm_campaign=display_image_china&gclid=EAIaIQobChMI6_Dtg8jo-gIVB0mkBB15sQaTEAEYASAAEgL9kfD_BwE"
    /**
     * This string is fully percent-encoded, so it tests the decoding step in getKeyValuesByUri
     * before the query is read. Its utm_content is meant for the decryption path.
     */
    private const val TEST_GOOGLE_REFERRER_FB =
        "utm_source%3Dutm_source_xxx%26utm_campaign%3Dutm_campaign_xxx%26utm_medium%3Dutm_medium_xxx%26utm_content%3D%7B%22source%22%3A%20%7B%22data%22%3A%20%22a723b0c2d70f473d195d07804b1dea98178fd8a2002f2c6b27c854cd5b1011435eebb0fe851ad7a01906236a27c9f2e55a000b1eb293ad9d102ee957ffe0f609801d95cf1d16a281e2d4ba9d5761ee9f2ebbb44021a7a0a74f61027508b2044531ba060c549158c2f37e445ab67d34bd89b7c6d20c40dd16125678335b717d9a3dd48fd43a937940faf65c79b91ed1f75cc215098729ee21b52ea0ad64c9ffd0d2500f52f81216a0a4c47b91ec87381dcaeb6de573cdce8d95ae9141e47a0991c01df4fb24465b739b2a63f3453964f05a284d5d9beb3f7c646a21f10de9f99b93e09cb197b2f8ed6c2ff27685bf5018775def6b2a29fd0989ac2f7e6ab892de8e19585ade546b87205c477ca0196752d4b6369dc37626074705760e84b8a5e32118d60409649c6f817b6d4c30cf38e2930a43c2a3c152d84f025921cea54bdad6b6c685bfc421b7f406a55599c4b7e73e6b41d58dfc8288de58a3bd%22%2C%20%22nonce%22%3A%20%22b9daa44f2bd2460d8129001caeb9b156%22%7D%7D"
    private const val TEST_GOOGLE_REFERRER_FB2 =
        "utm_source%3Dutm_source_xxx%26utm_campaign%3Dutm_campaign_xxx%26utm_medium%3Dutm_medium_xxx%26utm_content%3D%7B%22source%22%3A%20%7B%22data%22%3A%20%224051d01cb9b70c51b8a76cfbd66b994ca7c8fd36b4136118f1d02c3bf9126d0c39069c2d5cdae0f383795f725e857be018712c0fbfad383c5500345ead78340d2e9cf950b3b76a300b923c1223e7a5066e13ac50471369159ffc8f8bcd42c374ed5a7df656443f391731589280bfaa20e0f00c81432ebc158d562a3382c77ec10e519b072e3a82dd8e93d522630580b12b6ba6c8c0464ae7ce04a36c16de8713ae3a84185c9dbed419078c03c06cd5e4527ec59b2141a641f16e6f5d5120c0cc685f3f230b9c92a3293f3e4f907a9ca928fda71a3ced886ad78fe087bf64c7fbccc721b5ca8105946a4df02df7a557177778c636a6591a0fec412b6a04af01c5f852522db52d6919800be844bf5df72dcdcbd6d6be372a98f278e63ab12ab8ca742503e7638256683d3fc8c10c3eb6944702a9343e5942745857764c12113fa8497a7b6e1daea3ae11a4180a5f28f3dce695f526a6071eab59152fd6%22%2C%20%22nonce%22%3A%20%2243746af609ba5ea3488995a8efe89381%22%7D%7D"

    /**
     * fbKey must be a hex string. Odd-length input gets a leading zero before decoding.
     */
    fun debug(fbKey: String) {
        Log.i(InstallReferrerKey.TAG, "InstallReferrer Debug Start")
        Log.i(
            InstallReferrerKey.TAG,
            "InstallReferrer Utm End:" + InstallReferrerParsing.parsing(
                TEST_GOOGLE_REFERRER_URL,
                fbKey
            ).toString()
        )
        // fb_result is non-empty only when fbKey decrypts this data and passes the tag check.
        Log.i(
            InstallReferrerKey.TAG,
            "InstallReferrer utmMap1 End:" + InstallReferrerParsing.parsing(
                TEST_GOOGLE_REFERRER_FB,
                fbKey
            ).toString()
        )
        // This has the same structure as the second sample but different data and nonce, so the
        // same key check applies to it.
        Log.i(
            InstallReferrerKey.TAG,
            "InstallReferrer utmMap2 End:" + InstallReferrerParsing.parsing(
                TEST_GOOGLE_REFERRER_FB2,
                fbKey
            ).toString()
        )
    }
}
