/*
 * Wraps one track's MusicBrainz match so report code can show it as an HTML table row, find the
 * folder it sits in, and sort or deduplicate matches. Every method reads through the held match
 * record on each call, and nothing is cached. Sorting goes by MusicBrainz id, then disc number,
 * then track number. Disc and track numbers compare as integers when both parse. Equality and
 * hashing use the same three fields as raw strings.
 */
package com.bravaza.songkong.reports.groupings;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.general.TrackFormatter;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.reports.utils.HyperlinkMaker;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songlayer.MatchedToMusicBrainz;

import j2html.tags.ContainerTag;

import java.io.File;
import java.util.Objects;

import static j2html.TagCreator.td;
import static j2html.TagCreator.tr;

public class MusicBrainzTrackAndFolder extends TrackAndFolder implements Comparable<MusicBrainzTrackAndFolder>
{
    /**
     * Set once by the constructor and read by every method here, so it must not be null.
     */
    private MatchedToMusicBrainz matchInfo;


    public MusicBrainzTrackAndFolder(MatchedToMusicBrainz mmb)
    {
        this.matchInfo = mmb;
    }

    public MatchedToMusicBrainz getMatchInfo()
    {
        return matchInfo;
    }

    public ContainerTag getSummary()
    {

        // Keeps the text after the last separator. With no separator, lastIndexOf gives -1, the +1
        // makes it 0, and the whole path is kept.
        String filename = matchInfo.getFilename().substring(matchInfo.getFilename().lastIndexOf(File.separator)+1);
        // A null track number or total becomes an empty string before formatting, so the message
        // still builds.
        String msg = InfoMessage.MSG_TRACK_OF_TOTAL.getMsg(
                                TrackFormatter.getInstanceOf().stripZeroesFormatValueForPathName(Strings.nullToEmpty(matchInfo.getTrackNo())),
                                TrackFormatter.getInstanceOf().stripZeroesFormatValueForPathName(Strings.nullToEmpty(matchInfo.getTrackTotal())));
        // The cell stays empty unless the browser can play the format. The check uses the bare
        // file name, while the player gets the full path.
        ContainerTag audioTd = td();
        if(AudioFormat.isBrowserSupportsFormat(new File(filename)))
        {
            audioTd = td(
                    HyperlinkMaker.addAudioPlayerToTableRemote(matchInfo.getFilename())
            );
        }

        ContainerTag summary = tr(
                td(msg),
                td(Strings.nullToEmpty(matchInfo.getArtistCredit())),
                td(Strings.nullToEmpty(matchInfo.getRecordingTitle())),
                td(filename),
                audioTd
        );
        return summary;
    }

    public Integer getRecNo()
    {
        return matchInfo.getRecNo();
    }

    public String getFolder()
    {
        // Precondition: the path contains File.separator. Otherwise lastIndexOf gives -1 and
        // substring(0, -1) throws StringIndexOutOfBoundsException.
        return matchInfo.getFilename().substring(0,matchInfo.getFilename().lastIndexOf(File.separator));
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MusicBrainzTrackAndFolder other = (MusicBrainzTrackAndFolder) obj;


        // Compares raw strings, so disc or track "01" and "1" differ here. hashCode uses the same
        // three fields to stay consistent.
        return Objects.equals(matchInfo.getMusicbrainzId(), other.matchInfo.getMusicbrainzId())
        && Objects.equals(matchInfo.getDiscNo(), other.matchInfo.getDiscNo())
        && Objects.equals(matchInfo.getTrackNo(), other.matchInfo.getTrackNo());
    }

    public int hashCode()
    {
        return com.google.common.base.Objects.hashCode(matchInfo.getMusicbrainzId(),matchInfo.getDiscNo(),matchInfo.getTrackNo());
    }
    @Override
    public int compareTo(MusicBrainzTrackAndFolder tf)
    {
        // Both MusicBrainz ids must be non-null, because one is called and the other is passed in.
        int result = matchInfo.getMusicbrainzId().compareTo(tf.matchInfo.getMusicbrainzId());
        if (result != 0)
        {
            return result;
        }

        try
        {
            // Numeric compare puts disc "2" before "10". A null or non-numeric disc makes parseInt
            // throw, and the catch compares the text instead, where "10" sorts before "2".
            Integer disc1 = Integer.parseInt(matchInfo.getDiscNo());
            Integer disc2 = Integer.parseInt(tf.matchInfo.getDiscNo());
            result = disc1.compareTo(disc2);
            if (result != 0)
            {
                return result;
            }
        }
        catch (Exception ex)
        {
            result = Strings.nullToEmpty(matchInfo.getDiscNo()).compareTo(Strings.nullToEmpty(tf.matchInfo.getDiscNo()));
            if (result != 0)
            {
                return result;
            }
        }

        try
        {
            // Uses the same numeric-then-text scheme as discs, but the result is held so the title
            // check below can replace it. If only one track number is empty, the text compare puts
            // the empty one first.
            Integer track1 = Integer.parseInt(matchInfo.getTrackNo());
            Integer track2 = Integer.parseInt(tf.matchInfo.getTrackNo());
            result = track1.compareTo(track2);
        }
        catch (Exception ex)
        {
            result = Strings.nullToEmpty(matchInfo.getTrackNo()).compareTo(Strings.nullToEmpty(tf.matchInfo.getTrackNo()));
        }

        //Neither has a track number so fall back to the recording title
        if(Strings.nullToEmpty(matchInfo.getTrackNo()).equals("") && Strings.nullToEmpty(tf.matchInfo.getTrackNo()).equals(""))
        {
            result = Strings.nullToEmpty(matchInfo.getRecordingTitle()).compareTo(Strings.nullToEmpty(tf.matchInfo.getRecordingTitle()));
        }
        return result;
    }
}
