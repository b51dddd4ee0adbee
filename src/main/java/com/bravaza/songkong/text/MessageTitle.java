/*
 * Looks up message-dialog titles by resource-bundle key, so callers get text in the current
 * language. Each static field pairs one title with its key. getMsg fetches the text through
 * SongKongResourceBundle on every call, and the varargs overload fills {n} placeholders in that
 * text.
 */
package com.bravaza.songkong.text;

import java.text.MessageFormat;

/**
 * Defines message titles looked up from the resource bundle
 *
 */
public class MessageTitle
{
    /**
     * Resource-bundle key for this title. It is set only by the constructor.
     */
    private String messageId;

    /**
     * Private, so titles can only be created as the static fields of this class.
     */
    private MessageTitle(String messageId)
    {
        this.messageId = messageId;
    }

    public String getMsg()
    {
        // The lookup runs on every call rather than being cached, so it reflects whichever bundle
        // getRb returns at that moment.
        return SongKongResourceBundle.getRb().getString(messageId);
    }

    public String getMsg(Object... args)
    {
        // Uses MessageFormat rules: with text "Saving {0}" and the argument "a.mp3", the result is
        // "Saving a.mp3". A single apostrophe in the bundle text starts quoted literal text.
        return MessageFormat.format(getMsg(), args);
    }

    /**
     * Each key must exist in the songkong properties bundles.
     */
    public static MessageTitle FORCED_QUIT = new MessageTitle("messagetitles.000");
    public static MessageTitle ABORT_LOAD_FILES = new MessageTitle("messagetitles.001");
    public static MessageTitle INVALID_AUDIO_FILES = new MessageTitle("messagetitles.002");
    public static MessageTitle PROBLEM_SAVING_FILES = new MessageTitle("messagetitles.003");
    public static MessageTitle ABORT_SAVE_FILES = new MessageTitle("messagetitles.004");
    public static MessageTitle UNEXPECTED_PROBLEM = new MessageTitle("messagetitles.005");
    public static MessageTitle PROBLEM_ANALYSING_MUSICBRAINZ = new MessageTitle("messagetitles.006");
    public static MessageTitle PROBLEM_SUBMITTING_MUSICBRAINZ = new MessageTitle("messagetitles.007");
    public static MessageTitle PROBLEM_CREATING_ACOUSTIC_IDS = new MessageTitle("messagetitles.008");
    public static MessageTitle PROBLEM_ACCESSING_MUSICBRAINZ = new MessageTitle("messagetitles.009");
    public static MessageTitle PROBLEM_MOVING_FILES = new MessageTitle("messagetitles.010");
    public static MessageTitle PROBLEM_SAVING_FILE = new MessageTitle("messagetitles.011");
    public static MessageTitle PROBLEM_UPDATING_FILE = new MessageTitle("messagetitles.012");
    public static MessageTitle PROBLEM_ACCESSING_LYRICS_SERVER = new MessageTitle("messagetitles.013");
    public static MessageTitle INFORMATION = new MessageTitle("messagetitles.014");
    public static MessageTitle PROBLEM_ANALYSING_DISCOGS = new MessageTitle("messagetitles.015");
    public static MessageTitle PROBLEM_UPDATING_ITUNES = new MessageTitle("messagetitles.016");
    public static MessageTitle CHECK_PREFERENCES = new MessageTitle("messagetitles.017");
    public static MessageTitle PROBLEM_SUBMITTING_ACOUSTID = new MessageTitle("messagetitles.018");
    public static MessageTitle RATE_LIMIT = new MessageTitle("messagetitles.019");;
    public static MessageTitle SONG_ALEADY_IN_ITUNES = new MessageTitle("messagetitles.020");;

}
