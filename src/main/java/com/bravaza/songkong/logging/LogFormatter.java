package com.bravaza.songkong.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats records of the log files, one line per record: time, thread, level, source and message,
 * followed by the stack trace of any exception
 */
public final class LogFormatter extends Formatter
{
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");

    @Override
    public synchronized String format(LogRecord rec)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(dateFormat.format(new Date(rec.getMillis())))
                .append(':').append(rec.getThreadID())
                .append(':').append(rec.getLevel())
                .append(':').append(rec.getSourceClassName())
                .append(':').append(rec.getSourceMethodName())
                .append(':').append(formatMessage(rec))
                .append(System.lineSeparator());
        if (rec.getThrown() != null)
        {
            StringWriter sw = new StringWriter();
            rec.getThrown().printStackTrace(new PrintWriter(sw));
            sb.append(sw);
        }
        return sb.toString();
    }
}
