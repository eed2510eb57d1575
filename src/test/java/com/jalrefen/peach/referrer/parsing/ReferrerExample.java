/*
 * Prints the parse of the referrer system property, then runs debug; pointing ShadowLog.stream at
 * stdout makes the samples' Android log lines visible.
 */
package com.jalrefen.peach.referrer.parsing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Parses the referrer given as -Dreferrer=... with the key given as -DfbKey=..., then logs the
 * three built-in samples. Run it with: mvn test -Dtest=ReferrerExample -Dreferrer=... -DfbKey=...
 */
@RunWith(RobolectricTestRunner.class)
public class ReferrerExample {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        // Either property, when not given, defaults to an empty string.
        String fbKey = System.getProperty("fbKey", "");
        System.out.println(InstallReferrerParsingJava.parsing(System.getProperty("referrer", ""), fbKey));
        InstallReferrerTest.INSTANCE.debug(fbKey);
    }
}
