package com.bravaza.discogs.parse;

import com.bravaza.discogs.discogsschema.Release;
import com.bravaza.discogs.discogsschema.Track;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Discogs client's mapping of tracklist positions to disc and track numbers. Discogs positions look
 * like "3", "2-5", "CD2-5", "2.5" or, on vinyl, "A1" and "B2" (sides A and B are disc 1, C and D disc 2 and so on).
 */
public class DiscogsTrackOffsetMapper
{
    private static final Pattern DISC_AND_TRACK = Pattern.compile("\\D*(\\d+)[-.](\\d+)");
    private static final Pattern TRACK = Pattern.compile("(\\d+)");
    private static final Pattern SIDE = Pattern.compile("([A-Za-z])\\d*");

    /**
     * @param release a release with its tracklist
     * @return for each offset in the tracklist that is a track (headings have no position), its track and disc number
     * and the number of tracks on its disc
     */
    public Map<Integer, TrackNoDiscNo> calculateTrackOffsetMapping(Release release)
    {
        Map<Integer, TrackNoDiscNo> map = new LinkedHashMap<>();
        Map<Integer, Integer> tracksOnDisc = new HashMap<>();
        Track[] tracks = release.getTracklist();
        for (int offset = 0; tracks != null && offset < tracks.length; offset++)
        {
            String position = tracks[offset].getPosition() == null ? "" : tracks[offset].getPosition().trim();
            Matcher discAndTrack = DISC_AND_TRACK.matcher(position);
            Matcher track = TRACK.matcher(position);
            Matcher side = SIDE.matcher(position);
            TrackNoDiscNo trackNoDiscNo;
            if (discAndTrack.matches())
            {
                trackNoDiscNo = new TrackNoDiscNo(Integer.valueOf(discAndTrack.group(2)),
                        Integer.valueOf(discAndTrack.group(1)));
            }
            else if (track.matches())
            {
                trackNoDiscNo = new TrackNoDiscNo(Integer.valueOf(track.group(1)), 1);
            }
            else if (side.matches())
            {
                int disc = (Character.toUpperCase(side.group(1).charAt(0)) - 'A') / 2 + 1;
                trackNoDiscNo = new TrackNoDiscNo(tracksOnDisc.getOrDefault(disc, 0) + 1, disc);
            }
            else
            {
                continue;
            }
            tracksOnDisc.merge(trackNoDiscNo.getDiscNo(), 1, Integer::sum);
            map.put(offset, trackNoDiscNo);
        }
        for (TrackNoDiscNo next : map.values())
        {
            next.setTrackTotal(tracksOnDisc.get(next.getDiscNo()));
        }
        return map;
    }
}
