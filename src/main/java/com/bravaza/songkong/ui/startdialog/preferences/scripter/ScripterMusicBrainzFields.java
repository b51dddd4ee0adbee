/*
 * Reuses the script field controls but lists MusicBrainz field names in the combo, under its own
 * caption. Only the variable list and the label change; selection handling, inserts and layout
 * come from ScripterFields.
 */
package com.bravaza.songkong.ui.startdialog.preferences.scripter;

import com.bravaza.songkong.text.MusicBrainzFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.swing.SongKongLabel;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTextArea;

public class ScripterMusicBrainzFields extends ScripterFields
{
    public ScripterMusicBrainzFields(JTextArea scriptTextArea, JDialog owner)
    {
        // The parent constructor calls getScriptVars, so this override fills the combo before the
        // label is replaced below. The override must therefore not use any fields of this class,
        // because they are not yet set at that point.
        super(scriptTextArea, owner);
        scriptHelperLabel = new SongKongLabel(TextLabel.SCRIPTER_MUSICBRAINZ_SCRIPT_FIELDS.getMsg());
    }

    /**
     * List of variables for that can be used in the scripting field
     *
     * @return
     */
    @Override
    Vector<FieldNameAndScriptVar> getScriptVars()
    {
        // Unlike the parent, this does not filter out entries that lack a script variable; every
        // value is listed, sorted by getName.
        Vector<FieldNameAndScriptVar> scriptVars = new Vector<>();
        MusicBrainzFieldName[] songFieldNames = MusicBrainzFieldName.values();
        Arrays.sort(songFieldNames, new MusicBrainzFieldNameComparator());
        for (MusicBrainzFieldName fieldName : songFieldNames)
        {
            scriptVars.add(new FieldNameAndScriptVar(fieldName));
        }
        return scriptVars;
    }


    public static class MusicBrainzFieldNameComparator implements Comparator<MusicBrainzFieldName>
    {
        public int compare(MusicBrainzFieldName s1, MusicBrainzFieldName s2)
        {
            return s1.getName().compareTo(s2.getName());
        }

        public boolean equals(Object sfnc)
        {
            return (this == sfnc);
        }
    }
}
