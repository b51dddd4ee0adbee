package com.bravaza.songkong.logging;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Used for formatting log records from command line
 */
public final class CmdLineFormatter extends Formatter
{
    /**
     * Version identifier string; nothing in this class reads it.
     */
    public static final String IDENT = "$Id: LogFormatter.java,v 1.8 2010/02/03 15:35:31 devuser Exp $";

    /*
     * This method is called for every log records
     */
    @Override
    public final String format(LogRecord rec)
    {
        // Returns only the localized, parameter-substituted message, with no level, timestamp or
        // trailing line separator.
        return formatMessage(rec);
    }
}
