/*
 * Holds one file matched to a MusicBrainz recording and renders it as a report row. The row links
 * the title to the recording's musicbrainz.org page, shows the file name with an optional
 * disc/track prefix, and is followed by an audio player. Instances sort by disc number, track
 * number and then filename.
 */
package com.bravaza.songkong.reports.groupings;

import com.google.common.base.Strings;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.bravaza.songkong.reports.utils.HyperlinkMaker;

import j2html.TagCreator;
import j2html.tags.DomContent;

import java.io.File;

public class MusicBrainzRecordingReportGrouping implements Comparable<MusicBrainzRecordingReportGrouping>
{
    private String recordingId;
    private String artist;
    private String title;
    private String filename;
    private String discNo;
    private String trackNo;             //Might be null if not fully NGS tagged
    private String artistImageUrl;

    public MusicBrainzRecordingReportGrouping(String recordingId, String artist, String title, String filename, String discNo, String trackNo, String artistImageUrl)
    {
        setRecordingId(recordingId);
        setArtist(artist);
        setTitle(title);
        setFilename(filename);
        setDiscNo(discNo);
        // Track number and artist image URL have no setters, so they are assigned directly and
        // fixed after construction.
        this.trackNo = trackNo;
        this.artistImageUrl = artistImageUrl;
    }

    public String getFolder()
    {
        // The filename must contain a separator, or lastIndexOf returns -1 and substring throws.
        return getFilename().substring(0, getFilename().lastIndexOf(File.separator));
    }

    public DomContent getSummary()
    {
        String discnoTrackNo = "";

        // Disc "1" and track "5" give "1/5". A track alone gives "5". A disc without a track adds
        // nothing, because the track number is required.
        if (!Strings.isNullOrEmpty(getDiscNo()) && !Strings.isNullOrEmpty(trackNo))
        {
            discnoTrackNo = getDiscNo() + "/" + trackNo;
        }
        else if (!Strings.isNullOrEmpty(trackNo))
        {
            discnoTrackNo = trackNo;
        }
        String name = getFilename().substring(getFilename().lastIndexOf(File.separator)+1);
        if(!Strings.isNullOrEmpty(discnoTrackNo))
        {
            // With a prefix the name reads like "1/5 - song.flac"; without one only the bare file
            // name is shown.
            name = discnoTrackNo + " - " + name;
        }
        // Returns the table row and the audio player content joined together, so the player comes
        // right after the row.
        return TagCreator.join(
                TagCreator.tr(
                        TagCreator.td(
                                TagCreator.a(getTitle()).withHref("http://musicbrainz.org/recording/" + this.getRecordingId())
                        ),
                        TagCreator.td(name)
                ),
                HyperlinkMaker.addAudioPlayerToTableRemote(getFilename())
                );

    }

    @Override
    public int compareTo(MusicBrainzRecordingReportGrouping rg)
    {
        // Disc and track numbers compare as strings, with null sorting first, so "10" comes before
        // "2". The filename has no null handling and must be non-null, because ComparisonChain
        // calls compareTo on it directly.
        return ComparisonChain.start()
                .compare(getDiscNo(),rg.getDiscNo(),Ordering.natural().nullsFirst())
                .compare(trackNo, rg.trackNo, Ordering.natural().nullsFirst())
                .compare(getFilename(), rg.getFilename())
                .result();
    }

    public String getRecordingId()
    {
        return recordingId;
    }

    public void setRecordingId(String recordingId)
    {
        this.recordingId = recordingId;
    }

    public String getArtist()
    {
        return artist;
    }

    public void setArtist(String artist)
    {
        this.artist = artist;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getFilename()
    {
        return filename;
    }

    public void setFilename(String filename)
    {
        this.filename = filename;
    }

    public String getDiscNo()
    {
        return discNo;
    }

    public void setDiscNo(String discNo)
    {
        this.discNo = discNo;
    }

    public String getArtistImageUrl()
    {
        return artistImageUrl;
    }
    
}
