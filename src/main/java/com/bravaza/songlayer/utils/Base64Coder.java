package com.bravaza.songlayer.utils;

import java.util.Base64;

/**
 * Base64 encoding of binary data.
 */
public class Base64Coder
{
    /**
     * @return the data in Base64 with padding
     */
    public static char[] encode(byte[] data)
    {
        return Base64.getEncoder().encodeToString(data).toCharArray();
    }
}
