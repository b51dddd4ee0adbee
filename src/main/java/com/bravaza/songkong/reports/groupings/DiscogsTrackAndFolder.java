/*
 * Wraps a MatchedToDiscogs record so it can be grouped and shown in an HTML report as a table row.
 * It also exposes the record number and a folder taken from the file path. Equality uses Discogs
 * id, disc number and track number. Sorting uses the Discogs id, then disc and track numbers
 * compared numerically when they parse, with text comparison as the fallback, and title as the
 * last tie-break.
 */
package com.bravaza.songkong.reports.groupings;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.general.TrackFormatter;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.reports.utils.HyperlinkMaker;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songlayer.MatchedToDiscogs;

import j2html.TagCreator;
import j2html.tags.ContainerTag;

import java.io.File;
import java.util.Objects;

/**
 * Used to group Discogs data
 */
public class DiscogsTrackAndFolder extends TrackAndFolder implements Comparable<DiscogsTrackAndFolder>
{
    private MatchedToDiscogs matchInfo;

    public DiscogsTrackAndFolder(MatchedToDiscogs matchInfo)
    {
        this.matchInfo = matchInfo;
    }

    public MatchedToDiscogs getMatchInfo()
    {
        return matchInfo;
    }

    public ContainerTag getSummary()
    {
        //Create Summary
        String filename = matchInfo.getFilename().substring(matchInfo.getFilename().lastIndexOf(File.separator) + 1);
        String msg = InfoMessage.MSG_TRACK_OF_TOTAL.getMsg(TrackFormatter.getInstanceOf().stripZeroesFormatValueForPathName(Strings.nullToEmpty(matchInfo.getTrackNo())), TrackFormatter.getInstanceOf().stripZeroesFormatValueForPathName(Strings.nullToEmpty(matchInfo.getTrackTotal())));
        ContainerTag audioTd=TagCreator.td();
        // The player cell is filled only for formats the browser can play; otherwise an empty cell
        // keeps the row at five columns.
        if(AudioFormat.isBrowserSupportsFormat(new File(filename)))
        {
            audioTd=TagCreator.td(HyperlinkMaker.addAudioPlayerToTableRemote(matchInfo.getFilename()));
        }
        ContainerTag summary = TagCreator.tr(
                TagCreator.td(msg),
                TagCreator.td(Strings.nullToEmpty(matchInfo.getArtistCredit())),
                TagCreator.td(Strings.nullToEmpty(matchInfo.getTitle())),
                TagCreator.td(filename),
                audioTd
        );
        return summary;
    }

    /**
     * @return RecNo associated with this object
     */
    public Integer getRecNo()
    {
        return matchInfo.getRecNo();
    }

    /**
     * @return Folder for this object
     */
    public String getFolder()
    {
        // The filename must contain a separator; otherwise lastIndexOf gives -1 and substring
        // throws.
        return matchInfo.getFilename().substring(0, matchInfo.getFilename().lastIndexOf(File.separator));
    }

    /**
     * Uses Discogs id, disc no and track no
     *
     * @param obj
     * @return true if both are equal
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final DiscogsTrackAndFolder other = (DiscogsTrackAndFolder) obj;

        return Objects.equals(this.matchInfo.getDiscogsId(), other.matchInfo.getDiscogsId())
                && Objects.equals(this.matchInfo.getDiscNo(), other.matchInfo.getDiscNo())
                && Objects.equals(this.matchInfo.getTrackNo(), other.matchInfo.getTrackNo());
    }

    public int hashCode()
    {
        // Uses only the track number, one of the fields equals compares, so equal objects still
        // hash alike.
        return Objects.hashCode(matchInfo.getTrackNo());

    }

    @Override
    public int compareTo(DiscogsTrackAndFolder tf)
    {
        // The Discogs id decides first and must be non-null on the calling side, since compareTo
        // is called on it directly.
        int result = matchInfo.getDiscogsId().compareTo(tf.matchInfo.getDiscogsId());
        if (result != 0)
        {
            return result;
        }

        //Disc no
        try
        {
            // When both disc numbers parse, they compare numerically, so "2" sorts before "10". A
            // null or non-numeric value such as "A" makes parseInt throw and falls back to text
            // comparison.
            Integer disc1 = Integer.parseInt(matchInfo.getDiscNo());
            Integer disc2 = Integer.parseInt(tf.matchInfo.getDiscNo());
            result = disc1.compareTo(disc2);
            if (result != 0)
            {
                return result;
            }
        } catch (Exception ex) //Handle vinyl etc
        {
            result = Strings.nullToEmpty(matchInfo.getDiscNo()).compareTo(Strings.nullToEmpty(tf.matchInfo.getDiscNo()));
            if (result != 0)
            {
                return result;
            }
        }

        try
        {
            // Track numbers follow the same rule: numeric when both parse, otherwise text, with
            // null treated as empty, so vinyl sides like "A1" and "B2" still order.
            Integer track1 = Integer.parseInt(matchInfo.getTrackNo());
            Integer track2 = Integer.parseInt(tf.matchInfo.getTrackNo());
            result = track1.compareTo(track2);
        }
        catch (Exception ex) //Handle vinyl
        {
            result = Strings.nullToEmpty(matchInfo.getTrackNo()).compareTo(Strings.nullToEmpty(tf.matchInfo.getTrackNo()));
        }
        // When both track numbers are null or empty the title replaces the result. Otherwise two
        // such tracks on the same disc would always compare equal.
        if(Strings.nullToEmpty(matchInfo.getTrackNo()).equals("")&&Strings.nullToEmpty(tf.matchInfo.getTrackNo()).equals(""))
        {
            result = Strings.nullToEmpty(matchInfo.getTitle()).compareTo(Strings.nullToEmpty(tf.matchInfo.getTitle()));
        }

        return result;
    }

}
