/*
 * Replaces the JDK LogManager with one whose readConfiguration only passes through to the standard
 * behaviour.
 */
package com.bravaza.songkong.logging;

import java.io.IOException;
import java.util.logging.LogManager;

/**
 * Log Manager for Songkong
 */
public final class LoggingManager extends LogManager
{
    /** Version Number */
    public static final String IDENT = "$Id: LoggingManager.java,v 1.4 2007/08/02 13:23:36 devuser Exp $";


    /**
     * {@inheritDoc}
     */
    public final void readConfiguration() throws IOException, SecurityException
    {
    	super.readConfiguration();
	}

}
