package com.renrefen.Util;

import app.data.model.PrivacyPolicy;

/**
 * The app's settings, read as static fields.
 */
public class AppConfig {
    /** The policy shown by PrivacyPolicyActivity; null until the app sets one. */
    public static PrivacyPolicy privacyPolicy;
    /**
     * The prayer-request web service. The sender's email, URL-encoded, is appended to it, so it
     * ends where the first parameter's value goes. By default the stand-in service of stubs/ on this
     * machine.
     */
    public static String prayerRequestUrl = "http://localhost:8087/prayer_request?email=";
    /** Sent as lang: the app's texts are Tagalog. */
    public static String language = "tl";
}
