/*
 * Supplies the script helper with every Discogs field, wrapped for a combo box and ordered by
 * display name, and swaps in a Discogs-specific helper label after the base constructor runs.
 */
package com.bravaza.songkong.ui.startdialog.preferences.scripter;

import com.bravaza.songkong.text.DiscogsFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.swing.SongKongLabel;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTextArea;

public class ScripterDiscogsFields extends ScripterFields
{
    public ScripterDiscogsFields(JTextArea scriptTextArea, JDialog owner)
    {
        super(scriptTextArea,owner);
        scriptHelperLabel =  new SongKongLabel(TextLabel.SCRIPTER_DISCOGS_SCRIPT_FIELDS.getMsg());
    }

    /**Sort by name
     */
    Vector<FieldNameAndScriptVar> getScriptVars()
    {
        Vector<FieldNameAndScriptVar> scriptVars = new Vector<FieldNameAndScriptVar>();
        DiscogsFieldName[] songFieldNames = DiscogsFieldName.values();
        // values() returns a new array on each call, so sorting it leaves the enum's declared
        // order alone; String.compareTo is case-sensitive, so upper-case names sort ahead of
        // lower-case ones.
        Arrays.sort(songFieldNames, new DiscogsFieldNameComparator());
        for(DiscogsFieldName fieldName:songFieldNames)
        {
            scriptVars.add(new FieldNameAndScriptVar(fieldName));
        }
        return scriptVars;
    }

    /**
     * Simple Comparator ordering by name
     */
    public static class DiscogsFieldNameComparator implements Comparator<DiscogsFieldName>
    {
        public int compare(DiscogsFieldName s1, DiscogsFieldName s2)
        {
            return s1.getName().compareTo(s2.getName());
        }

        public boolean equals(Object sfnc)
        {
            // Identity equality, the same as Object's, so two comparator instances never count as
            // equal.
            return this == sfnc;
        }
    }

}
