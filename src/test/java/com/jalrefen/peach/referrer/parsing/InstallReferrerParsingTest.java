package com.jalrefen.peach.referrer.parsing;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.net.URLEncoder;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Tests InstallReferrerParsingJava.parsing, which returns a JSON object holding the utm parameters
 * under GOOGLE_RESULT and the decrypted utm_content under FB_RESULT. facebookReferrer builds its
 * input by encrypting FB_CONTENT with AES-GCM, hex-encoding the result, wrapping it with the nonce
 * in a JSON source object and URL-encoding that into utm_content. The other tests cover a wrong
 * key, empty and missing values, encoded and full-URL input, decodeHex, and the three samples that
 * debug logs.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerParsingTest {
    /**
     * Both values are hex: the key's 64 digits give a 32-byte AES key and the nonce's 32 digits
     * give a 16-byte GCM nonce.
     */
    private static final String FB_KEY = "603deb1015ca71be2b73aef0857d77811f352c073b6108d72d9810a30914dff4";
    private static final String NONCE = "b9daa44f2bd2460d8129001caeb9b156";
    private static final String FB_CONTENT = "{\"ad_id\":\"6001\",\"campaign_group_id\":\"6002\"}";
    private static final String ORGANIC = "utm_source=google-play&utm_medium=organic";

    /** A referrer whose utm_content carries FB_CONTENT encrypted with FB_KEY, as Facebook sends it. */
    private static String facebookReferrer() throws Exception {
        HexFormat hex = HexFormat.of();
        // With GCM, doFinal appends the 128-bit tag to the ciphertext, so data carries both and
        // decryption must verify the tag.
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex.parseHex(FB_KEY), "AES"),
                new GCMParameterSpec(128, hex.parseHex(NONCE)));
        String data = hex.formatHex(cipher.doFinal(FB_CONTENT.getBytes(UTF_8)));
        String content = "{\"source\": {\"data\": \"" + data + "\", \"nonce\": \"" + NONCE + "\"}}";
        // Encoding keeps the braces, quotes and any '&' or '=' in the JSON from breaking apart the
        // query string.
        return "utm_source=facebook_ads&utm_campaign=spring&utm_content=" + URLEncoder.encode(content, UTF_8);
    }

    @Test
    public void parsingDecryptsFacebookContent() throws Exception {
        JSONObject result = InstallReferrerParsingJava.parsing(facebookReferrer(), FB_KEY);
        assertEquals(FB_CONTENT, result.getJSONObject(InstallReferrerKey.FB_RESULT).toString());
        JSONObject google = result.getJSONObject(InstallReferrerKey.GOOGLE_RESULT);
        assertEquals("facebook_ads", google.getString("utm_source"));
        assertEquals("spring", google.getString("utm_campaign"));
    }

    @Test
    public void wrongKeyGivesEmptyFbResult() throws Exception {
        // Swapping every '6' for '7' keeps valid hex of the same length, so only the GCM tag check
        // fails, and that must yield an empty object rather than an exception.
        String otherKey = FB_KEY.replace('6', '7');
        JSONObject result = InstallReferrerParsingJava.parsing(facebookReferrer(), otherKey);
        assertEquals(0, result.getJSONObject(InstallReferrerKey.FB_RESULT).length());
    }

    @Test
    public void referrerWithoutUtmContentKeepsGoogleResultAndEmptyBecomesUnknown() throws Exception {
        // The trailing "&utm_term=" has an empty value, which must come back as "unknown"; with no
        // utm_content the Facebook result stays empty.
        JSONObject result = InstallReferrerParsingJava.parsing(ORGANIC + "&utm_term=", FB_KEY);
        JSONObject google = result.getJSONObject(InstallReferrerKey.GOOGLE_RESULT);
        assertEquals("google-play", google.getString("utm_source"));
        assertEquals("organic", google.getString("utm_medium"));
        assertEquals("unknown", google.getString("utm_term"));
        assertEquals(0, result.getJSONObject(InstallReferrerKey.FB_RESULT).length());
    }

    @Test
    public void encodedReferrerAndFullUrlParseLikePlain() throws Exception {
        String plain = InstallReferrerParsingJava.parsing(ORGANIC, FB_KEY).toString();
        // Parsing must give the same JSON whether the whole referrer is URL-encoded or preceded by
        // a URL up to '?'.
        assertEquals(plain, InstallReferrerParsingJava.parsing(URLEncoder.encode(ORGANIC, UTF_8), FB_KEY).toString());
        assertEquals(plain, InstallReferrerParsingJava.parsing("https://example.com/?" + ORGANIC, FB_KEY).toString());
    }

    @Test
    public void decodeHexPadsOddLengthTakesLowercaseAndRejectsNonHex() throws Exception {
        // The odd-length "abc" is padded with a leading zero to "0abc", giving bytes 0x0a and
        // 0xbc.
        assertArrayEquals(new byte[] {0x0a, (byte) 0xbc}, InstallReferrerKey.INSTANCE.decodeHex("abc"));
        // 'g' is not a hex digit, so decoding must throw instead of skipping it.
        assertThrows(IllegalArgumentException.class, () -> InstallReferrerKey.INSTANCE.decodeHex("0g"));
    }

    @Test
    public void debugLogsTheThreeSamples() throws Exception {
        InstallReferrerTest.INSTANCE.debug(FB_KEY);
        // Only messages containing " End:" are kept, expected once per sample, in logging order.
        List<String> ends = ShadowLog.getLogsForTag(InstallReferrerKey.TAG).stream()
                .map(log -> log.msg).filter(msg -> msg.contains(" End:")).collect(Collectors.toList());
        assertEquals(3, ends.size());
        assertEquals("google_display", resultOf(ends.get(0)).getString("utm_source"));
        assertEquals("utm_source_xxx", resultOf(ends.get(1)).getString("utm_source"));
        assertEquals("utm_source_xxx", resultOf(ends.get(2)).getString("utm_source"));
    }

    private static JSONObject resultOf(String log) throws Exception {
        // The message is parsed from its first '{', so this assumes no brace appears in the text
        // before the JSON.
        return new JSONObject(log.substring(log.indexOf('{'))).getJSONObject(InstallReferrerKey.GOOGLE_RESULT);
    }
}
