/*
 * Makes the MusicBrainz script fields follow the filename rules of FilenameScriptHandler: every
 * value is converted the same way whatever its field, multiple values are converted one by one and
 * joined with "; ", and NUL-separated text becomes "; "-separated.
 */
package com.bravaza.songkong.analyse.filename;

import com.bravaza.songkong.analyse.scripter.MusicBrainzScriptFields;
import com.bravaza.songkong.analyse.scripter.UsedScriptFields;
import com.bravaza.songkong.text.FieldName;

/**
 *  FilenameMusicBrainzScriptFields have some extra song processing from MusicBrainzScriptFields
 */
public class FilenameMusicBrainzScriptFields extends MusicBrainzScriptFields
{
    public FilenameMusicBrainzScriptFields(UsedScriptFields usf)
    {
        super(usf);
    }

    /**
     * The key is ignored, so no artist length limit or path exception applies here.
     */
    @Override
    public String cleanValue(FieldName key, String value)
    {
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
