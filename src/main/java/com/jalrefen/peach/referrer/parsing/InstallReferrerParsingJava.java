package com.jalrefen.peach.referrer.parsing;

import org.json.JSONObject;

public class InstallReferrerParsingJava {
    public static JSONObject parsing(String payload,String source){
        return InstallReferrerParsing.parsing(payload, source);
    }
}
