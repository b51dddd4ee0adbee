/*
 * Groups recordings under one artist and release heading for an HTML report. The heading shows how
 * many recordings have been added, the table headings label the two columns, and the heading's
 * rendered text also sets the sort order of the groups.
 */
package com.bravaza.songkong.reports.groupings;

import com.google.common.base.Strings;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Html;

import j2html.TagCreator;
import j2html.tags.Tag;

import java.util.ArrayList;
import java.util.List;

public class MusicBrainzRecordingOrigReleaseGrouping implements Comparable<MusicBrainzRecordingOrigReleaseGrouping>
{
    private String artist;
    private String release;
    private List<MusicBrainzRecordingReportGrouping>recordingGrouping = new ArrayList<MusicBrainzRecordingReportGrouping>();

    public MusicBrainzRecordingOrigReleaseGrouping(String artist, String release)
    {
        this.artist = artist;
        this.release = release;
    }

    public Tag getHeader()
    {
        // A null or empty release leaves the heading as artist and count only. Otherwise it reads
        // "artist - release (n " followed by the songs label and ")".
        if(!Strings.isNullOrEmpty(release)&&(release.length()>0))
        {
            return TagCreator.p(artist + " - " + release + " (" + recordingGrouping.size() + " " + TextLabel.AUDIOTAGNAME_SONGS.getMsg() + ")");
        }
        else
        {
            return TagCreator.p(artist + " (" + recordingGrouping.size() + " " + TextLabel.AUDIOTAGNAME_SONGS.getMsg() + ")");
        }
    }

    public List<MusicBrainzRecordingReportGrouping> getRecordingGrouping()
    {
        return recordingGrouping;
    }

    public void setRecordingGrouping(List<MusicBrainzRecordingReportGrouping> recordingGrouping)
    {
        // Replaces the list with the given one instead of copying it, so later additions go into
        // the caller's list.
        this.recordingGrouping = recordingGrouping;
    }

    public void addRecordingGrouping(MusicBrainzRecordingReportGrouping recordingGrouping)
    {
        this.recordingGrouping.add(recordingGrouping);
    }

    @Override
    public int compareTo(MusicBrainzRecordingOrigReleaseGrouping mrog)
    {
        // Sorts on the rendered heading HTML, which begins with the artist. Counts compare as
        // text, so "(10" sorts before "(9" when artist and release match.
        return Html.rendern(getHeader()).compareTo(Html.rendern(mrog.getHeader()));
    }


    public Tag getTableHeadings()
    {
        return TagCreator.tr(
                TagCreator.th(InfoMessage.MSG_RECORDING_ONLY_REPORT_RECORDING.getMsg()).attr(Html.ALIGN, Html.LEFT),
                TagCreator.th(InfoMessage.MSG_RECORDING_ONLY_REPORT_ORIGINAL.getMsg()).attr(Html.ALIGN, Html.LEFT)
        );



    }

}
