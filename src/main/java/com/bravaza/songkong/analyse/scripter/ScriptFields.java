package com.bravaza.songkong.analyse.scripter;

import com.google.common.base.Strings;
import com.bravaza.songkong.text.FieldName;
import com.bravaza.songkong.text.ScripterFieldName;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songlayer.Song;

import java.util.List;

import javax.script.ScriptEngine;

public class ScriptFields
{
    //To signify we want an array not just a String
    public static final String INDEX_SUBSTRING = "_index";

    /**
     * Creates a ;;; concatenated string representation of the indexed field value
     *
     * @param values
     * @return concatenated values
     */
    protected String concatenateValues(String[] values)
    {
        StringBuilder sb = new StringBuilder();
        for(String next:values)
        {
            sb.append(next + ";;;");
        }
        // An empty array would make the length -3 here and setLength would throw, so callers must
        // pass at least one value. For example, {"a","b"} builds "a;;;b;;;", which is trimmed to
        // "a;;;b".
        sb.setLength(sb.length() - 3);  //trim last ;;;
        return sb.toString();
    }



    /**
     * Add values for this field, both as a delimited string and as an indexed array
     * @param engine
     * @param fieldName
     * @param values
     */
    public void addIndexedValues(ScriptEngine engine, ScripterFieldName fieldName, String[] values)
    {
        // Both branches bind the plain variable and its "_index" array variable, so a script can
        // always read either one. Only the non-empty case joins the values.
        if(values.length > 0)
        {
            engine.put(fieldName.getScriptVar(), concatenateValues(values));
            engine.put(fieldName.getScriptVar() + INDEX_SUBSTRING, values);
        }
        //No values but this is a multieditable field, which we don't want to make null so we
        //add an empty string
        else
        {
            engine.put(fieldName.getScriptVar(), "");
            engine.put(fieldName.getScriptVar() + INDEX_SUBSTRING, values);
        }
    }

    /**
     * Add entry to engine for field
     * @param engine
     * @param next
     */
    public void addEmptyValToEngine(ScriptEngine engine, ScripterFieldName next)
    {
        engine.put(next.getScriptVar(), "");
        if(next.isMultiScriptVar())
            addEmptyIndexedVal(engine, next.getScriptVar());
    }

    /**
     * Add empty field to engine for use with a multi value field when there are no values, to prevent nashorn exception
     *
     * @param engine
     * @param scriptvar
     */
    public void addEmptyIndexedVal(ScriptEngine engine, String scriptvar)
    {
        String[] value = new String[0];
        engine.put(scriptvar + INDEX_SUBSTRING, value);
    }

    /**
     * Add values from song for this field as an indexed array
     * @param engine
     * @param song
     * @param fieldName
     */
    public void addIndexedValues(ScriptEngine engine, Song song, SongFieldName fieldName)
    {
        List<String> values = song.getFieldValues(fieldName.getSongFieldKey());

        // Only the first value is checked for emptiness. A list starting with "" is treated as
        // having no values, even if later entries are not empty.
        if(values.size()>0 && !values.get(0).equals(""))
        {
            String[] value = new String[values.size()];
            for (int i=0; i<values.size(); i++)
            {
                // Each value is trimmed before the script sees it, so " x " arrives as "x".
                value[i] = cleanValue(fieldName, values.get(i));
            }
            engine.put(fieldName.getScriptVar() + INDEX_SUBSTRING, value);
        }
        else
        {
            //Set to empty String Array to prevent nashorn failing
            String[] value = new String[0];
            engine.put(fieldName.getScriptVar() + INDEX_SUBSTRING, value);
        }
    }

    /**
     * Tidy up value being passed to scripter
     *
     * @param key
     * @param value
     * @return cleaned value
     */
    public String cleanValue(FieldName key, String value)
    {
        value = value.trim();
        return value;
    }

    public void addSingleValueOnlyToEngine(ScriptEngine engine, ScripterFieldName scriptField, String val)
    {
        // A null value is bound as "", so the script always receives a string, never null.
        engine.put(scriptField.getScriptVar(), Strings.nullToEmpty(val));
    }

}
