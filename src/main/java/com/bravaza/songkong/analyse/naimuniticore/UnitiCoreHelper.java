/*
 * Static helpers that turn a track's artist list into a credit string or list, choose which
 * metadata block of a UnitiCore record to use, and test a provider's genre descriptors for
 * classical music. A chosen provider can then be checked with isClassical.
 */
package com.bravaza.songkong.analyse.naimuniticore;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class UnitiCoreHelper
{
    /**
     * Role string that marks an artist as a track artist; compared exactly.
     */
    public final static String TRACKARTIST = "trackartist";

    /**
     * Get Track's Artist Credit
     */
    public static String getArtistCreditForTrack(UnitiCoreTrack track)
    {
        // Each name is followed by ", " and the last two characters are then cut off: ["A", "B"]
        // gives "A, B, " and then "A, B".
        StringBuilder sb = new StringBuilder();
        List<String> artists = getArtistCreditForTrackAsList(track);
        if (artists.size() > 0)
        {
            for (String next : artists)
            {
                sb.append(next + ", ");
            }
            return sb.substring(0, (sb.length() - 2));
        }
        // Returns null, not an empty string, when the track has no track-artist names.
        return null;
    }

    public static List<String> getArtistCreditForTrackAsList(UnitiCoreTrack track)
    {
        // The LinkedHashSet drops repeated names but keeps first-seen order, so A, B, A gives [A,
        // B].
        LinkedHashSet<String> artists = new LinkedHashSet<String>();
        if (track.getArtist() != null && track.getArtist().length > 0)
        {
            for (UnitiCoreArtist next : track.getArtist())
            {
                // The constant comes first, so an artist whose role is null is skipped instead of
                // throwing.
                if (TRACKARTIST.equals(next.getRole()))
                {
                    artists.add(next.getName());
                }
            }
        }
        return new ArrayList<String>(artists);
    }

    /**
     * Find Most Appropriate Provider
     */
    public static UnitiCoreMetadataProvider getBestMetadataProvider(UnitiCore json)
    {
        // A non-empty preferred authority is followed even if that block is null, so the result
        // can be null here.
        if (!Strings.isNullOrEmpty(json.getPreferredAuthority()))
        {
            if (json.getPreferredAuthority().equals("rovi"))
            {
                return json.getMeta().getRovi();
            }
            else if (json.getPreferredAuthority().equals("musicbrainz"))
            {
                return json.getMeta().getMusicbrainz();
            }
            else if (json.getPreferredAuthority().equals("freedb"))
            {
                return json.getMeta().getFreedb();
            }
            else
            {
                // Any unrecognised authority string, including another case such as "Rovi",
                // selects the defaults block.
                return json.getMeta().getDefaults();
            }
        }
        else
        {
            // With no preference the order is rovi, musicbrainz, freedb and then defaults, and the
            // first non-null block wins.
            if (json.getMeta().getRovi() != null)
            {
                return json.getMeta().getRovi();
            }
            if (json.getMeta().getMusicbrainz() != null)
            {
                return json.getMeta().getMusicbrainz();
            }
            if (json.getMeta().getFreedb() != null)
            {
                return json.getMeta().getFreedb();
            }
            // Returned even when null, so a record with no provider blocks gives null.
            return json.getMeta().getDefaults();
        }
    }

    /**
     * Is Classical Music according to Generic Tag Information
     */
    public static boolean isClassical(UnitiCoreMetadataProvider metadata)
    {
        // Only providers implementing the descriptors interface are checked; any other provider,
        // or a null array, gives false.
        if ((metadata instanceof UnitiCoreMetadataProviderWithDescriptors) && ((UnitiCoreMetadataProviderWithDescriptors) metadata).getDescriptors() != null)
        {
            for (UnitiCoreDescriptors descriptor : ((UnitiCoreMetadataProviderWithDescriptors) metadata).getDescriptors())
            {
                // Type and name are compared exactly, so "classical" in lower case or "Classical
                // Crossover" does not count.
                if (descriptor.getType().equals("genre") && (descriptor.getName().equals("Classical") || descriptor.getName().equals("Opera")))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
