/*
 * Shared contract for the preference enums: a stored key, plus reading, defaulting and setting its
 * value.
 */
package com.bravaza.songkong.preferences;

import spark.Request;

public interface UserPreference
{
    public String getPreferencesName();

    public Object getValue();

    public Object getDefaultValue();

    public void setValue(Object value);

    public void setValue(Request request);


}
