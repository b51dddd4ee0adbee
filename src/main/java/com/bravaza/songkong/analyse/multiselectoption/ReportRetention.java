/*
 * Pairs each report retention choice with a TextLabel and a day count, from 0 for NEVER to 365 for
 * ONE_YEAR, and exposes them as NameKey entries keyed by ordinal.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * DetailReport retention values
 */
public enum ReportRetention {

    NEVER(TextLabel.REPORT_RETENTION_NEVER, 0),
    ONE_WEEK(TextLabel.REPORT_RETENTION_ONE_WEEK, 7),
    /**
     * Months are fixed day counts of 30 each, so THREE_MONTHS is 90 and SIX_MONTHS is 180.
     */
    ONE_MONTH(TextLabel.REPORT_RETENTION_ONE_MONTH,30),
    THREE_MONTHS(TextLabel.REPORT_RETENTION_THREE_MONTHS,90),
    SIX_MONTHS(TextLabel.REPORT_RETENTION_SIX_MONTHS,180),
    ONE_YEAR(TextLabel.REPORT_RETENTION_ONE_YEAR,365);


    private TextLabel label;
    private Integer noOfDays;

    ReportRetention(TextLabel label, Integer noOFDays)
    {
        this.label = label;
        this.noOfDays = noOFDays;
    }

    public String getName()
    {
        return label.getMsg();
    }

    /**
     * Unboxes the stored Integer; every constant passes a literal, so it is never null.
     */
    public int getNoOfDays()
    {
        return noOfDays;
    }

    public TextLabel getLabel()
    {
        return label;
    }

    public String toString() { return getName();}

    /**
     * @return Retention options
     */
    public static List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<>();
        for(ReportRetention next: values())
        {
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }

}
