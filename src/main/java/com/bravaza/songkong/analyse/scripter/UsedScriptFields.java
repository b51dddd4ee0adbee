/*
 * Holds which fields a script refers to, as three sets: song metadata fields, MusicBrainz fields
 * and Discogs fields. ScriptProcessor.identifyFieldsWeUseInScript fills all three setters and then
 * hands the holder to the metadata, MusicBrainz and Discogs script-field builders before the
 * script is evaluated. Each set is null until its setter is called, and the setters store the
 * given set as it is.
 */
package com.bravaza.songkong.analyse.scripter;

import com.bravaza.songkong.text.DiscogsFieldName;
import com.bravaza.songkong.text.MusicBrainzFieldName;
import com.bravaza.songkong.text.SongFieldName;

import java.util.Set;

/**
 * Holds which fields we are using in the given script
 */
public class UsedScriptFields
{
    /**
     * A field counts as used when its script variable appears anywhere in the script text, so a
     * variable name that sits inside a longer name also matches.
     */
    private Set<SongFieldName> scriptFields;

    private Set<MusicBrainzFieldName> mbScriptFields;

    private Set<DiscogsFieldName> discogsScriptFields;


    public Set<SongFieldName> getScriptFields()
    {
        return scriptFields;
    }

    public void setScriptFields(Set<SongFieldName> scriptFields)
    {
        this.scriptFields = scriptFields;
    }

    public Set<MusicBrainzFieldName> getMbScriptFields()
    {
        return mbScriptFields;
    }

    public void setMbScriptFields(Set<MusicBrainzFieldName> mbScriptFields)
    {
        this.mbScriptFields = mbScriptFields;
    }

    public Set<DiscogsFieldName> getDiscogsScriptFields()
    {
        return discogsScriptFields;
    }

    public void setDiscogsScriptFields(Set<DiscogsFieldName> discogsScriptFields)
    {
       this.discogsScriptFields = discogsScriptFields;
    }
}
