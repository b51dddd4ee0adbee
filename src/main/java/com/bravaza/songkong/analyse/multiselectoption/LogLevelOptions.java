/*
 * Wraps the seven java.util.logging levels as options. It offers display names, a name-keyed
 * option list, and conversions between a level's integer value and its position in the list.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Logger Options
 */
public enum LogLevelOptions implements OptionList
{
    SEVERE(Level.SEVERE),
    WARNING(Level.WARNING),
    INFO(Level.INFO),
    CONFIG(Level.CONFIG),
    FINE(Level.FINE),
    FINER(Level.FINER),
    FINEST(Level.FINEST);

    private Level level;

    /**
     * Constructor
     *
     * @param level
     */
    LogLevelOptions(Level level)
    {
        this.level = level;
    }

    /**
     * @return name
     */
    public String getName()
    {
        // Keeps the first character and lower-cases the rest, so a localized name of SEVERE
        // becomes Severe.
        return level.getLocalizedName().substring(0, 1)
                + level.getLocalizedName().substring(1).toLowerCase();
    }

    public String toString()
    {
        return getName();
    }


    public Level getLevel()
    {
        return level;
    }

    /**
     * @return options as NameKey list
     */
    public static List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<NameKey>();
        for (LogLevelOptions next : LogLevelOptions.values())
        {
            // Unlike the TextLabel-based enums, this pairs the ordinal with the display name
            // string.
            options.add(new NameKey(next.ordinal(), next.getName()));
        }
        return options;
    }

    /**
     * Find the index that corresponds to the level
     *
     * @param logLevel
     * @return index or -1 if not found
     */
    public static int getIndexForLevel(int logLevel)
    {
        // Level.parse on a number returns the level with that value, for example 900 gives WARNING
        // and so index 1. Level equality compares integer values.
        Level level = Level.parse(String.valueOf(logLevel));
        for (LogLevelOptions next : LogLevelOptions.values())
        {
            if (next.level.equals(level))
            {
                return next.ordinal();
            }
        }
        // Reached for a value matching none of the seven levels, for example 850.
        return -1;
    }

    public static int getLevelForIndex(int index)
    {
        // The inverse of getIndexForLevel, so index 0 gives 1000 and index 6 gives 300. An index
        // outside 0 to 6 throws ArrayIndexOutOfBoundsException.
        return LogLevelOptions.values()[index].level.intValue();
    }
}
