package com.renrolix.sdk;

/**
 * Settings that the game sets before it uses the SDK.
 */
public class SdkConfig {
    public static String appId;
    /** The passport server's address, without a trailing slash. */
    public static String passportUrl = "https://passport.game-sdk.example";
}
