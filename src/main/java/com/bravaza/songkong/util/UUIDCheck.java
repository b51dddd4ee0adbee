/*
 * Classifies identifiers by length only: exactly 36 characters is a UUID and 20 or more is a
 * fingerprint, so every UUID also passes isFingerprint, and null matches neither.
 */
package com.bravaza.songkong.util;

public class UUIDCheck
{
    public static final int MIN_FINGERPRINT_SIZE = 20;
    public static final int GUID_SIZE = 36;

    public static boolean isUUID(String value)
    {
        return (value != null) && ((!value.isEmpty())) && (value.length()==GUID_SIZE);
    }

    public static boolean isFingerprint(String value)
    {
        return (value != null) && ((!value.isEmpty()) && value.length()>=MIN_FINGERPRINT_SIZE);
    }
}
