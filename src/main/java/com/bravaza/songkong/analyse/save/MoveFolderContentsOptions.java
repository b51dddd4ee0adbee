/*
 * Each choice carries a TextLabel. getName resolves it to text, and getOptions turns every
 * constant into a selectable name-key entry.
 */
package com.bravaza.songkong.analyse.save;

import com.bravaza.songkong.analyse.multiselectoption.NameKey;
import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * In addition to any music files in the folder what else should we move to new folder
 */
public enum MoveFolderContentsOptions
{
    MUSIC_ONLY(TextLabel.SAVE_MUSIC_ONLY),
    MUSIC_AND_ARTWORK(TextLabel.SAVE_ARTWORK),
    EVERYTHING(TextLabel.SAVE_EVERYTHING),
    SAVE_SAME_BASE_NAME(TextLabel.SAVE_SAME_BASE_NAME);


    private TextLabel msg;

    private MoveFolderContentsOptions(TextLabel msg)
    {
        this.msg = msg;
    }

    public TextLabel getLabel()
    {
        return msg;
    }

    public String getName()
    {
        return msg.getMsg();
    }

    public static List<NameKey> getOptions()
    {
        List<NameKey> options =  new ArrayList<NameKey>();

        for(MoveFolderContentsOptions next:values())
        {
            // The key is the constant's ordinal in declaration order, so MUSIC_ONLY is 0 and
            // SAVE_SAME_BASE_NAME is 3. Reordering or inserting constants changes the keys.
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }
}
