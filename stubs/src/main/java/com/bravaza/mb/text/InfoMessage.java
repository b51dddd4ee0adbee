package com.bravaza.mb.text;

import java.text.MessageFormat;

/**
 * Stand-in for the MusicBrainz client library's messages: the texts it gives the user about its server, with their
 * arguments.
 */
public enum InfoMessage
{
    MSG_FAILED_MB_SUBMISSION("Submission to MusicBrainz failed with result {0} {1}"),
    MSG_MUSICBRAINZ_CONNECTION_RETRY("{0}: unable to connect to MusicBrainz, retry {1}"),
    MSG_MUSICBRAINZ_QUERY_IS_TOO_LONG("The MusicBrainz query is too long ({0} characters)");

    private final String msg;

    InfoMessage(String msg)
    {
        this.msg = msg;
    }

    /**
     * @param args the values of the message's placeholders
     * @return the message with its placeholders filled in
     */
    public String getMsg(Object[] args)
    {
        return MessageFormat.format(msg, args);
    }
}
