/*
 * Carries one or more message lines with a timestamp string, plus warning, info and success flags.
 * The constructors without a date stamp the current local time in medium localized format; the
 * others take a stamp from the caller. addWarningMessage builds a one-message instance flagged as
 * a warning and attaches it to a SongGroup.
 */
package com.bravaza.songkong.analyse.general;

import com.bravaza.songkong.analyse.analyser.SongGroup;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds error messages to be returned to outside world
 */
public class SongKongError
{

    private String dateStamp;
    /**
     * The constructor that takes a list stores the caller's list itself, so later addMsg calls add
     * to that same list.
     */
    private List<String> msgs;

    /**
     * The three flags are independent and all start false; nothing stops more than one from being
     * set.
     */
    private boolean isWarning;
    private boolean isInfo;
    private boolean isSuccess;

    public SongKongError()
    {
        // Formatted once at construction, so the stamp records when the object was created, not
        // when messages were added.
        dateStamp = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)
                .format(LocalDateTime.now());
        msgs = new ArrayList<>();
    }

    public SongKongError( String msg)
    {
        dateStamp = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)
                .format(LocalDateTime.now());
        msgs = new ArrayList<>();
        msgs.add(msg);
    }

    public SongKongError(String dateStamp, List<String> msgs)
    {
        this.dateStamp = dateStamp;
        this.msgs = msgs;
    }

    public SongKongError(String dateStamp, String msg)
    {
        this.dateStamp = dateStamp;
        msgs = new ArrayList<>();
        msgs.add(msg);
    }


    public List<String> getMsgs()
    {
        return msgs;
    }


    public void addMsg(String msg)
    {
        msgs.add(msg);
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

    public boolean isSuccess()
    {
        return isSuccess;
    }

    public void setSuccess(boolean success)
    {
        isSuccess = success;
    }

    public static void addWarningMessage(SongGroup songGroup, String msgTxt)
    {
        SongKongError msg = new SongKongError(msgTxt);
        msg.setWarning(true);
        songGroup.addMessage(msg);

    }
}
