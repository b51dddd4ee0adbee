/*
 * Three opera tagging layouts, whose names pair the fields used, such as work with overall work.
 * Each is tied to a TextLabel and listed as a NameKey entry keyed by ordinal.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

public enum SaveOperaFormat {

    WORK_OVERALLWORK(TextLabel.CLASSICAL_OPERA_FORMAT_MINIMSERVER),
    SECTION_WORK(TextLabel.CLASSICAL_OPERA_FORMAT_ROON),
    GROUPING_WORK(TextLabel.CLASSICAL_OPERA_FORMAT_LYRION);

    private TextLabel label;

    SaveOperaFormat(TextLabel label)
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
     * @return Options
     */
    public static  List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<>();
        // WORK_OVERALLWORK gets key 0, SECTION_WORK 1 and GROUPING_WORK 2.
        for(SaveOperaFormat next:values())
        {
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }
}
