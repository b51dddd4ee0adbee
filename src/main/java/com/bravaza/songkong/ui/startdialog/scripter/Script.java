package com.bravaza.songkong.ui.startdialog.scripter;

import com.bravaza.songkong.ui.startdialog.fixsongs.FilenameMask;

/**
 * A named script of the Scripter task, stored in the preferences as name:script like a rename mask
 */
public class Script extends FilenameMask
{
    public Script()
    {
    }

    /**
     * @param preference stored value, the name up to the first colon and the script after it
     */
    public Script(String preference)
    {
        super(preference);
    }
}
