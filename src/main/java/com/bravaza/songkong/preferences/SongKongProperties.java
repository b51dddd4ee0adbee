/*
 * Properties subclass whose extra overloads take a UserPreference and use its getPreferencesName
 * as the key, so lookups still fall back to any defaults passed to the constructor.
 */
package com.bravaza.songkong.preferences;

import java.util.Properties;

/**
 * Extend Properties to allow access by UserPreference
 */
public class SongKongProperties extends Properties
{
    public SongKongProperties()
    {
        super();
    }

    public SongKongProperties(Properties defaults)
    {
        super(defaults);
    }

    public Object setProperty(UserPreference key, String value)
    {
        return super.setProperty(key.getPreferencesName(), value);
    }

    public String getProperty(UserPreference key)
    {
        return super.getProperty(key.getPreferencesName());
    }
}
