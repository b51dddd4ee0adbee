package com.bravaza.songkong.ui.startdialog.preferences.scripter;

import com.bravaza.songkong.text.ScripterFieldName;

/**
 * Wrapper that allows enums to be added to the ScripterFields combo box
 */
public class FieldNameAndScriptVar
{
    private ScripterFieldName fieldName;

    public FieldNameAndScriptVar(ScripterFieldName fieldName)
    {
        this.fieldName = fieldName;
    }

    /**
     * This is the text the combo box shows: a name "N" with script variable "v" appears as "N
     * (v)".
     */
    public String toString()
    {
        return fieldName.getName() + " (" + fieldName.getScriptVar() + ")";
    }

    public ScripterFieldName getFieldName()
    {
        return fieldName;
    }
}
