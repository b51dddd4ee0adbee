/*
 * Adapts the Discogs script fields for filename masks by sending every value cleanup, and the
 * joining and splitting of multiple values, through FilenameScriptHandler.
 */
package com.bravaza.songkong.analyse.filename;

import com.bravaza.songkong.analyse.scripter.DiscogsScriptFields;
import com.bravaza.songkong.analyse.scripter.UsedScriptFields;
import com.bravaza.songkong.text.FieldName;

public class FilenameDiscogsScriptFields extends DiscogsScriptFields
{
    public FilenameDiscogsScriptFields(UsedScriptFields usf)
    {
        super(usf);
    }

    @Override
    public String cleanValue(FieldName key, String value)
    {
        // The field key is ignored, so every Discogs field gets the same filename conversion.
        return cleanValue(value);
    }

    @Override
    public String cleanValue(String value)
    {
        return FilenameScriptHandler.convert(value);
    }

    @Override
    protected String concatenateValues(String[] values)
    {
        return FilenameScriptHandler.concatenateValues(values);
    }

    @Override
    protected String separateMultipleValues(String text)
    {
        return FilenameScriptHandler.separateMultipleValues(text);
    }
}
