/*
 * Lists the three movement-to-title choices, each tied to a TextLabel whose message is its display
 * name. getOptions turns them into NameKey entries that pair each constant's ordinal with its
 * label, for use by option widgets.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

public enum MovementToTitle {

    NO(TextLabel.NO_BUTTON),
    YES(TextLabel.YES_BUTTON),
    ALL_FORMATS_EXCEPT_IF_ITUNES_RECOGNISES_MOVEMENT_FIELD(TextLabel.CLASSICAL_MOVEMENT_TO_TITLE_ALL_FORMATS_EXCEPT_ITUNES_SUPPORTED);

    private TextLabel label;

    MovementToTitle(TextLabel label)
    {
        this.label = label;
    }

    public String getName()
    {
        return label.getMsg();
    }

    public TextLabel getLabel() {
        return label;
    }

    public String toString() { return getName();}

    /**
     * @return Movement to title options
     */
    public static  List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<>();
        // Keys come from ordinal, so NO is 0, YES 1 and the third choice 2; reordering the
        // constants changes them.
        for(MovementToTitle next:values())
        {
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }
}
