/*
 * Three choices for opening the report when finished: always, maybe or never. Each has a TextLabel
 * and is offered as a NameKey entry keyed by ordinal.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

public enum ReportActionOnFinish
{
    ALWAYS(TextLabel.REPORT_ALWAYS_OPEN),
    MAYBE(TextLabel.REPORT_MAYBE_OPEN),
    NEVER(TextLabel.REPORT_NEVER_OPEN);

    private TextLabel msg;

    ReportActionOnFinish(TextLabel msg)
    {
        this.msg = msg;
    }

    public TextLabel getLabel()
    {
        return msg;
    }

    /**
     * toString is not overridden, so printing a constant gives its name, such as MAYBE, while this
     * method returns the message.
     */
    public String getName()
    {
        return msg.getMsg();
    }

    public static  List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<>();
        for(ReportActionOnFinish next:values())
        {
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }
}
