/*
 * Lists the choices for handling a song that is already matched. Each choice is tied to a
 * TextLabel whose message serves as both getName and toString.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

public enum ActionIfSongAlreadyMatched
{
    IGNORE(TextLabel.SONG_ALREADY_MATCHED_1),
    UPDATE(TextLabel.SONG_ALREADY_MATCHED_2),
    REMATCH(TextLabel.SONG_ALREADY_MATCHED_3),
    REMATCH_IF_PARTIAL(TextLabel.SONG_ALREADY_MATCHED_4);


    private TextLabel label;

    ActionIfSongAlreadyMatched(final TextLabel label)
    {
        this.label = label;
    }

    public TextLabel getLabel()
    {
        return label;
    }

    public String getName()
    {
        return label.getMsg();
    }

    public String toString()
    {
        return getName();
    }

    /**
     * Each option's key is the constant's ordinal, so keys run from 0 for IGNORE to 3 for
     * REMATCH_IF_PARTIAL in declaration order.
     */
    public static List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<>();
        for (ActionIfSongAlreadyMatched next : values())
        {
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }
}
