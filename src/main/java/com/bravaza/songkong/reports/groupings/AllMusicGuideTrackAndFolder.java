/*
 * Wraps a MatchedToAllMusicGuide record so it can be grouped and shown in an HTML report. The file
 * path yields the displayed file name and the folder. Equality, hash code and ordering all use the
 * same four fields: release title, catalog number, track number and random guid. This lets
 * instances behave the same way in hash-based and sorted collections.
 */
package com.bravaza.songkong.reports.groupings;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.general.TrackFormatter;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.reports.utils.HyperlinkMaker;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songlayer.MatchedToAllMusicGuide;

import j2html.TagCreator;
import j2html.tags.ContainerTag;

import java.io.File;
import java.util.Objects;

/**
 * Used to group AllMusicGuide data
 */
public class AllMusicGuideTrackAndFolder extends TrackAndFolder implements Comparable<AllMusicGuideTrackAndFolder>
{
    private MatchedToAllMusicGuide matchInfo;

    public AllMusicGuideTrackAndFolder(MatchedToAllMusicGuide mmb)
    {
        this.matchInfo = mmb;
    }

    public MatchedToAllMusicGuide getMatchInfo()
    {
        return matchInfo;
    }

    public ContainerTag getSummary()
    {
        //Create Summary
        String filename = matchInfo.getFilename().substring(matchInfo.getFilename().lastIndexOf(File.separator)+1);
        // Null track number and track total become empty strings before zero stripping and
        // formatting into the "track of total" message.
        String msg=InfoMessage.MSG_TRACK_OF_TOTAL.getMsg(TrackFormatter.getInstanceOf().stripZeroesFormatValueForPathName(Strings.nullToEmpty(matchInfo.getTrackNo())),TrackFormatter.getInstanceOf().stripZeroesFormatValueForPathName(Strings.nullToEmpty(matchInfo.getTrackTotal())));
        ContainerTag audioTd = TagCreator.td();
        // The audio cell stays empty unless the browser can play the format, judged from the file
        // name.
        if(AudioFormat.isBrowserSupportsFormat(new File(filename)))
        {
            audioTd = TagCreator.td(HyperlinkMaker.addAudioPlayerToTableRemote(matchInfo.getFilename()));
        }
        ContainerTag summary = TagCreator.tr(
                TagCreator.td(msg),
                TagCreator.td(Strings.nullToEmpty(matchInfo.getArtist())),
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
        // The folder is everything before the last separator, so "/music/a/01.flac" gives
        // "/music/a". The filename must contain a separator, because lastIndexOf returns -1
        // otherwise and substring(0, -1) throws.
        return matchInfo.getFilename().substring(0, matchInfo.getFilename().lastIndexOf(File.separator));
    }

    /**
     * Uses release title, catalog no, track no and random guid
     *
     * @param obj
     * @return true if all of these are equal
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
        final AllMusicGuideTrackAndFolder other = (AllMusicGuideTrackAndFolder) obj;

        return Objects.equals(this.matchInfo.getReleaseTitle(), other.matchInfo.getReleaseTitle())
                && Objects.equals(this.matchInfo.getCatNo(), other.matchInfo.getCatNo())
                && Objects.equals(this.matchInfo.getTrackNo(), other.matchInfo.getTrackNo())
                && Objects.equals(this.matchInfo.getRandomGuid(), other.matchInfo.getRandomGuid());

    }

    public int hashCode()
    {
        // Hashes the same four fields that equals compares, so equal objects always get equal hash
        // codes.
        return com.google.common.base.Objects.hashCode(matchInfo.getReleaseTitle()
                ,matchInfo.getCatNo()
                ,matchInfo.getTrackNo()
                ,matchInfo.getRandomGuid());

    }

    @Override
    public int compareTo(AllMusicGuideTrackAndFolder tf)
    {
        // Fields are compared in the order release title, catalog number, track number, guid, with
        // null treated as empty. Comparisons are lexicographic, so track "10" sorts before "2".
        int result = Strings.nullToEmpty(matchInfo.getReleaseTitle()).compareTo(Strings.nullToEmpty(tf.matchInfo.getReleaseTitle()));
        if (result != 0)
        {
            return result;
        }

        result = Strings.nullToEmpty(matchInfo.getCatNo()).compareTo(Strings.nullToEmpty(tf.matchInfo.getCatNo()));
        if (result != 0)
        {
            return result;
        }

        result = Strings.nullToEmpty(matchInfo.getTrackNo()).compareTo(Strings.nullToEmpty(tf.matchInfo.getTrackNo()));
        if (result != 0)
        {
            return result;
        }

        result = Strings.nullToEmpty(matchInfo.getRandomGuid()).compareTo(Strings.nullToEmpty(tf.matchInfo.getRandomGuid()));
        return result;
    }

}
