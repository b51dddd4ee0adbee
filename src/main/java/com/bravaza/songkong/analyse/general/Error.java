/*
 * Holds one reported message entry: a timestamp string, a list of main messages, a separate list
 * of list-style messages, and flags marking it as a warning or info. Constructors without a stamp
 * format the current local time in the default locale's medium date-time style, while the others
 * take the stamp from the caller.
 */
package com.bravaza.songkong.analyse.general;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;

public class Error
{
    private String dateStamp;
    private List<String> msgs;
    private List<String> listMsgs;
    /**
     * Both flags start false until set.
     */
    private boolean isWarning;
    private boolean isInfo;

    public Error()
    {
        this.dateStamp = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).format(LocalDateTime.now());
        this.msgs = new ArrayList<>();
        this.listMsgs = new ArrayList<>();
    }

    public Error(String msg)
    {
        this.dateStamp = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).format(LocalDateTime.now());
        this.msgs = new ArrayList<>();
        this.msgs.add(msg);
        this.listMsgs = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, so later addMsg calls change that same list.
     */
    public Error(String dateStamp, List<String> msgs)
    {
        this.dateStamp = dateStamp;
        this.msgs = msgs;
        this.listMsgs = new ArrayList<>();

    }

    public Error(String dateStamp, String msg)
    {
        this.dateStamp = dateStamp;
        this.msgs = new ArrayList<>();
        this.msgs.add(msg);
        this.listMsgs = new ArrayList<>();
    }

    /**
     * Returns the live list, so callers that modify it change this entry.
     */
    public List<String> getMsgs()
    {
        return msgs;
    }

    public List<String> getListMsgs()
    {
        return listMsgs;
    }

    public void addMsg(String msg)
    {
        msgs.add(msg);
    }

    public void addListMsg(String msg)
    {
        listMsgs.add(msg);
    }

    public String getDateStamp()
    {
        return dateStamp;
    }

    public boolean isWarning()
    {
        return isWarning;
    }

    public void setWarning(boolean warning)
    {
        isWarning = warning;
    }

    public boolean isInfo()
    {
        return isInfo;
    }

    public void setInfo(boolean info)
    {
        isInfo = info;
    }
}
