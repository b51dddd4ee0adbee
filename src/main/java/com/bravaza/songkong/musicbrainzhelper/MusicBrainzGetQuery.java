package com.bravaza.songkong.musicbrainzhelper;

import com.bravaza.mb.lookup.MBWSArtistIncludeValue;
import com.bravaza.mb.lookup.MBWSParams;
import com.bravaza.mb.lookup.MBWSRecordingIncludeValue;
import com.bravaza.mb.lookup.MBWSReleaseGroupIncludeValue;
import com.bravaza.mb.lookup.MBWSReleaseIncludeValue;

import java.util.EnumSet;

/**
 * Abstract class for queries that retrieve a single object by an ID
 */
abstract class MusicBrainzGetQuery extends MusicBrainzServerQuery
{
    /**
     * Set once, by the constructor.
     */
    String id;

    protected EnumSet<MBWSReleaseIncludeValue> validReleaseIncludes;

    protected static final String INCLUDE_ATTRIBUTE_SEPERATOR = "+";

    MusicBrainzGetQuery(String id,EnumSet<MBWSParams> validParams)
    {
        super(validParams);
        this.id = id;
    }

    /**
     * Used to set what is returned for release based queries for example
     *
     * @param val
     */
    public final void setIncludeReleaseParam(MBWSReleaseIncludeValue val)
    {
        // If sb.length() is 0, the include prefix from getParamAsFirstParameter is written first;
        // otherwise "+" is added. Two calls therefore give the prefix, the first value, "+", then
        // the second value. Any earlier content in sb, not only an earlier include, leads to "+"
        // instead of the prefix.
        if (sb.length() > 0)
        {
            sb.append(INCLUDE_ATTRIBUTE_SEPERATOR);
        }
        else
        {
            sb.append(MBWSParams.INCLUDE.getParamAsFirstParameter());
        }
        sb.append(val.getIncludeVal());
    }

    /**
     * Used to set what is returned for release group based queries for example
     *
     * @param val
     */
    public final void setIncludeReleaseGroupParam(MBWSReleaseGroupIncludeValue val)
    {
        // Same rule as setIncludeReleaseParam.
        if (sb.length() > 0)
        {
            sb.append(INCLUDE_ATTRIBUTE_SEPERATOR);
        }
        else
        {
            sb.append(MBWSParams.INCLUDE.getParamAsFirstParameter());
        }
        sb.append(val.getIncludeVal());
    }

    /**
     * Used to set what is returned for recording based queries for example
     *
     * @param val
     */
    public final void setIncludeTrackParam(MBWSRecordingIncludeValue val)
    {
        // Same rule as setIncludeReleaseParam.
        if (sb.length() > 0)
        {
            sb.append(INCLUDE_ATTRIBUTE_SEPERATOR);
        }
        else
        {
            sb.append(MBWSParams.INCLUDE.getParamAsFirstParameter());
        }
        sb.append(val.getIncludeVal());
    }

    /**
     * Used to set what is returned for artist based queries for example
     *
     * @param val
     */
    public final void setIncludeArtistParam(MBWSArtistIncludeValue val)
    {
        if (sb.length() > 0)
        {
            // Same separator as INCLUDE_ATTRIBUTE_SEPERATOR, so the four setters can be mixed into
            // one include list.
            sb.append("+");
        }
        else
        {
            sb.append(MBWSParams.INCLUDE.getParamAsFirstParameter());
        }
        sb.append(val.getIncludeVal());
    }
}
