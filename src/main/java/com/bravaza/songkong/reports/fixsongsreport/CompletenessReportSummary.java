/*
 * Builds the completeness section of an HTML text report from global field and artwork counts.
 * Each count becomes a whole percentage of the songs processed so far, and these percentages
 * choose rating words and warning list items. The five basic fields are averaged first, and only
 * when that average passes 70 are the per-field, disc, secondary, sort and composer checks added.
 * Cover art, fix-songs coverage and the MusicBrainz and Discogs identification lines follow, and
 * the heading and paragraph are appended to the shared report tag last.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.bravaza.songkong.analyse.analyser.monitoring.Completeness;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.*;

/**
 * Generate Statistical completeness report
 *
 */
public class CompletenessReportSummary
{
    /**
     * Report tag supplied by the caller; this class only appends to it, adding a heading and then
     * one paragraph holding the list.
     */
    protected ContainerTag textReport;

    public CompletenessReportSummary(ContainerTag textReport)
    {
        this.textReport  = textReport;
    }

    /**
     * Percentage of processed songs with a value in the given field, using truncating integer
     * division; e.g. 37 of 40 songs gives 3700 / 40 = 92. Returns 0 when either the song count or
     * the field count is zero, which also keeps the division from running with a zero divisor.
     */
    protected int calcPercent(SongFieldName topField, int count)
    {
        int num    = Completeness.getCounts().get(topField).intValue();
        int percent = 0;
        if(count !=0&& num!=0)
        {
            percent = (num * 100) / count;
        }
        return percent;
    }

    /**
     * Same calculation as the field version, but the numerator is the artwork count for the
     * label's picture type.
     */
    protected int calcPercent(PictureTypeLabel topField, int count)
    {
        int num    = Completeness.getArtworkCount(topField.getType()).intValue();
        int percent = 0;
        if(count !=0&& num!=0)
        {
            percent = (num * 100) / count;
        }
        return percent;
    }

    protected void addCompletenessSummaryToTextReport()
    {
        ContainerTag paraTag = p();
        ContainerTag ulTag   = ul();
        // Songs processed so far; every percentage below uses this as its denominator.
        int            done     = Counters.getDone().getCount();

        int  songkong         = calcPercent(SongFieldName.SONGKONG_ID, done);
        int  artist           = calcPercent(SongFieldName.ARTIST, done);
        int  album            = calcPercent(SongFieldName.ALBUM, done);
        int  albumArtist      = calcPercent(SongFieldName.ALBUM_ARTIST, done);
        int  title            = calcPercent(SongFieldName.TITLE, done);
        int  track            = calcPercent(SongFieldName.TRACK, done);
        int  mbReleaseId      = calcPercent(SongFieldName.MUSICBRAINZ_RELEASE_ID, done);
        int  discogsReleaseId = calcPercent(SongFieldName.URL_DISCOGS_RELEASE, done);
        int  coverArt         = calcPercent(PictureTypeLabel.FRONT_COVER,done);

        // Plain average of the five percentages, truncated; e.g. 90, 80, 70, 60 and 50 sum to 350
        // and give 70, which does not pass the check below.
        int percentBasicMetadata = (artist + albumArtist + album + title + track) /5;
        ulTag.with(li(
                String.format(InfoMessage.MSG_BASIC_METADATA_COVERAGE.getMsg(),
                        new BasicMetadataCountRatingMap().getRating(percentBasicMetadata), percentBasicMetadata))
        );
        // The list is attached now and filled further down; later items still appear because the
        // paragraph holds the list tag itself.
        paraTag.with(ulTag);

        if(percentBasicMetadata > 70)   //Only show if metadata above 70%
        {
            butBasicFieldLowCheck(ulTag, album, SongFieldName.ALBUM.getName());
            butBasicFieldLowCheck(ulTag, title, SongFieldName.TITLE.getName());
            butBasicFieldLowCheck(ulTag, artist, SongFieldName.ARTIST.getName());
            butBasicFieldLowCheck(ulTag, albumArtist, SongFieldName.ALBUM_ARTIST.getName());
            butBasicFieldLowCheck(ulTag, track, SongFieldName.TRACK.getName());

            int discno = calcPercent(SongFieldName.DISC_NO, done);
            int discTotal = calcPercent(SongFieldName.DISC_TOTAL, done);
            addMultiDiscFieldCheck(ulTag, discno, SongFieldName.DISC_NO.getName());
            addMultiDiscFieldCheck(ulTag, discTotal, SongFieldName.DISC_TOTAL.getName());

            int year = calcPercent(SongFieldName.YEAR, done);
            int trackTotal = calcPercent(SongFieldName.TRACK_TOTAL, done);
            addSecondaryFieldCheck(ulTag, trackTotal, SongFieldName.TRACK_TOTAL.getName());
            addSecondaryFieldCheck(ulTag, year, SongFieldName.YEAR.getName());

            int artistSort = calcPercent(SongFieldName.ARTIST_SORT, done);
            int albumArtistSort = calcPercent(SongFieldName.ALBUM_ARTIST_SORT, done);
            addSortFieldCheck(ulTag, artistSort, SongFieldName.ARTIST_SORT.getName(), SongFieldName.ARTIST.getName());
            addSortFieldCheck(ulTag, albumArtistSort, SongFieldName.ALBUM_ARTIST_SORT.getName(), SongFieldName.ALBUM_ARTIST.getName());

            int composer  = calcPercent(SongFieldName.COMPOSER, done);
            addSecondarySomeFieldsShouldHaveValueCheck(ulTag, composer, SongFieldName.COMPOSER.getName());
        }

        ulTag.with(li(
            rawHtml(String.format(InfoMessage.MSG_COVERART_COVERAGE.getMsg(),
                new BasicMetadataCountRatingMap().getRating(coverArt), coverArt))
            )
        );

        // Three outcomes: 0 gives the none-processed message, 1 to 89 the partial message with the
        // percentage, and 90 or more adds nothing.
        if(songkong==0)
        {
            ulTag.with(li(rawHtml(String.format(InfoMessage.MSG_NONE_PROCESSED_BY_FIXSONGS.getMsg()))));
        }
        else if(songkong<90)
        {
            // The message is filled with the songkong percentage.
            ulTag.with(li(rawHtml(String.format(InfoMessage.MSG_ONLY_PROCESSED_BY_FIXSONGS.getMsg(), songkong))));
        }

        // Both identification lines share one message template, filled with the source name, its
        // rating and the release-id percentage.
        ulTag.with(li(rawHtml(String.format(InfoMessage.MSG_IDENTIFICATION_COVERAGE.getMsg(), "MusicBrainz", new MusicBrainzMetadataCountRatingMap().getRating(mbReleaseId), mbReleaseId)))); //TODO might want headers for this
        ulTag.with(li(rawHtml(String.format(InfoMessage.MSG_IDENTIFICATION_COVERAGE.getMsg(), "Discogs", new MusicBrainzMetadataCountRatingMap().getRating(discogsReleaseId), discogsReleaseId))));

        textReport.with(h5(TextLabel.CHART_COMPLETENESS_TITLE.getMsg()));
        textReport.with(paraTag);
    }

    /**
     * Adds a no-metadata item when the percentage is zero, a low-coverage item below 40, and
     * nothing from 40 upward.
     */
    private void addMultiDiscFieldCheck(ContainerTag ul, int count, String name)
    {
        if(count<=0)
        {
            ul.with(li(rawHtml(String.format(InfoMessage.MSG_FIELD_HAS_NO_METADATA_MULTIDISC.getMsg(),name, count))));
        }
        else if(count<40)
        {
            ul.with(li(rawHtml(String.format(InfoMessage.MSG_FIELD_COVERAGE_LOW_MULTIDISC.getMsg(),name, count, name))));
        }
    }

    /**
     * Flags a basic field below 60 percent; the field name fills two places in the message.
     */
    private void butBasicFieldLowCheck(ContainerTag ul, int count, String name)
    {
        if(count<60)
        {
            ul.with(li(rawHtml(String.format(InfoMessage.MSG_BASIC_FIELD_COVERAGE_LOW.getMsg(),name, count, name))));
        }
    }

    /**
     * Same thresholds as the multi-disc check, zero and then below 40, but with the
     * important-field messages.
     */
    private void addSecondaryFieldCheck(ContainerTag ul, int count, String name)
    {
        if(count<=0)
        {
            ul.with(li(rawHtml(String.format(InfoMessage.MSG_IMPORTANT_FIELD_HAS_NO_METADATA.getMsg(),name, count))));
        }
        else if(count<40)
        {
            ul.with(li(rawHtml(String.format(InfoMessage.MSG_IMPORTANT_FIELD_COVERAGE_LOW.getMsg(),name, count, name))));
        }
    }

    /**
     * Warns only when no song has the field; any nonzero percentage passes silently.
     */
    private void addSecondarySomeFieldsShouldHaveValueCheck(ContainerTag ul, int count, String name)
    {
        if(count<=0)
        {
            ul.with(li(rawHtml(String.format(InfoMessage.MSG_IMPORTANT_FIELD_EMPTY.getMsg(),name))));
        }
    }

    /**
     * Reports a sort field alongside the field it sorts: empty at zero, low below 40, with
     * topField filling the message where the plain field's name is needed.
     */
    private void addSortFieldCheck(ContainerTag ul, int count, String name, String topField)
    {
        if(count<=0)
        {
            ul.with(li(rawHtml(String.format(InfoMessage.MSG_SORT_FIELD_EMPTY.getMsg(),name, topField))));
        }
        else if(count<40)
        {
            ul.with(li(rawHtml(String.format(InfoMessage.MSG_SORT_FIELD_COVERAGE_LOW.getMsg(),name, count, topField))));
        }
    }

}
