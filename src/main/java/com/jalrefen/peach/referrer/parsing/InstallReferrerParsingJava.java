/*
 * Static Java entry point that passes a referrer URL and key to InstallReferrerParsing.parsing and
 * returns its JSON result unchanged.
 */
package com.jalrefen.peach.referrer.parsing;

import org.json.JSONObject;

public class InstallReferrerParsingJava {
    public static JSONObject parsing(String referrerUrl,String fbKey){
        return InstallReferrerParsing.parsing(referrerUrl, fbKey);
    }
}
