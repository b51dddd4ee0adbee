/*
 * Lists three folder-content options, each bound to a TextLabel that supplies its display name,
 * and builds NameKey entries for them.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.multiselectoption.NameKey;
import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

public enum MoveFolderContentsOptions
{
    MUSIC_ONLY(TextLabel.SAVE_MUSIC_ONLY),
    MUSIC_AND_ARTWORK(TextLabel.SAVE_ARTWORK),
    EVERYTHING(TextLabel.SAVE_EVERYTHING);

    private TextLabel msg;

    MoveFolderContentsOptions(TextLabel msg)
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
        List<NameKey> options = new ArrayList<NameKey>();
        for(MoveFolderContentsOptions next:values())
        {
            // The key is the ordinal, so EVERYTHING gets 2, and reordering the constants changes
            // each option's key.
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }
}
