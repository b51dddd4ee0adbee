package com.tagtraum.japlscript.language;

import com.tagtraum.japlscript.Reference;

/**
 * Stand-in for the macOS scripting bridge: replaces the AppleScript raw data value of japlscript.
 * Cast to Picture it gives the data as picture data.
 */
public class Tdta extends Reference
{
    private final byte[] data;

    /**
     * @param data                 raw bytes
     * @param applicationReference the application the data is for
     */
    public Tdta(byte[] data, String applicationReference)
    {
        super(applicationReference);
        this.data = data;
    }

    @Override
    public <T> T cast(Class<T> type)
    {
        if (type == Picture.class && !(this instanceof Picture))
        {
            return type.cast(new Picture(data, getApplicationReference()));
        }
        return super.cast(type);
    }
}
