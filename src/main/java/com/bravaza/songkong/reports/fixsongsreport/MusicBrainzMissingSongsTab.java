package com.bravaza.songkong.reports.fixsongsreport;

import com.google.common.collect.Multiset;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.server.bootstrap.BSText;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;

import static j2html.TagCreator.*;
import j2html.tags.ContainerTag;

import java.util.logging.Level;

public class MusicBrainzMissingSongsTab extends MissingSongsTab {

    /**
     * Create
     *
     * @param textReport
     */
    public MusicBrainzMissingSongsTab(ContainerTag textReport) {
        super(textReport);
    }

    @Override
    protected  String getDataSource()
    {
        // Label used in the messages built by this tab.
        return TextLabel.CHART_MUSICBRAINZ_RELEASE.getMsg();
    }

    @Override
    protected Multiset<String> getIds(SongGroupSummary summary)
    {
        // Release ids with one occurrence per matched file, so size() counts files and
        // elementSet() counts distinct releases.
        return summary.getMbRelease();
    }

    /**
     * Album is not complete or is complete but duplicated elsewhere which could be legit if has different disc no
     * or different mb track id
     *
     * @param summary
     * @param mbReleases
     * @param isPartial
     */
    @Override
    protected void partialOrMultiple(String album, SongGroupSummary summary, Multiset<String> mbReleases,
            ContainerTag isPartial, ContainerTag isMultiple)
    {
        int tracksInReleaseCount=0;
        // Each distinct release is counted once, however many files match it. A release that
        // cannot be fetched adds 0.
        for(String next:mbReleases.elementSet())
        {
            tracksInReleaseCount += getRelease(next);
        }
        //tracksInReleaseCount will be zero if none of the Releases could be retrieved,
        //in that case the album is reported as partial
        if(tracksInReleaseCount>0 && tracksInReleaseCount<=mbReleases.size())
        {
            // Reported as multiple when the release tracks do not exceed the matched files. With a
            // 10-track release, 12 files give multiple and 8 give partial. The last argument is
            // the file count minus the matched count.
            isMultiple.with(
                    li(
                            span(
                                    a(album).withHref(summary.getHref()).withClass(BSText.BS_TEXT_DANGER)
                            ),
                            p(
                                    rawHtml(String.format(InfoMessage.MSG_MULTIPLE_ALBUM_ITEM.getMsg(), summary.getFilesCount().size(),
                                            mbReleases.size(), mbReleases.elementSet().size(), getDataSource(), summary.getFilesCount().size() - mbReleases.size()))
                            )
                    )
            );
        }
        else
        {
            // Also reached when no release could be fetched and the total is 0.
            isPartial.with(
                    li(
                            span(
                                    a(album).withHref(summary.getHref()).withClass(BSText.BS_TEXT_DANGER)
                            ),
                            p(
                                    rawHtml(String.format(InfoMessage.MSG_INCOMPLETE_ALBUM_ITEM.getMsg(), summary.getFilesCount().size(),mbReleases.size(),getDataSource()))
                            )
                    )
            );
        }
    }

    /**
     * Retrieve Release via the MusicBrainz release cache
     *
     * @param id
     * @return number of tracks on the Release
     */
    private int getRelease(String id)
    {
        // Never throws. A null release is recorded in Errors, an exception is only logged, and
        // both return 0.
        try
        {
            Release release = MusicBrainzReleaseCache.getInstanceOf().getOrAdd(id);
            if(release!=null)
            {
                int tracksInReleaseCount = ReleaseHelper.countTracksInRelease(release);
                return tracksInReleaseCount;
            }
            else
            {
                Errors.addError("Unable to retrieve MusicBrainz Release:" + id);
            }
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return 0;
    }

    /**
     * Album is split across releases or is complete but duplicated elsewhere which could be legit if has different disc no
     * or different mb track id
     *
     * @param summary
     * @param mbReleaseIds
     * @param isException
     */
    @Override
    protected void splitOrMultiple(String album, SongGroupSummary summary, Multiset<String> mbReleaseIds,
            ContainerTag isException, ContainerTag isMultiple)
    {
        int tracksInReleaseCount=0;
        // Tracks are summed over distinct release ids, as in partialOrMultiple.
        for(String next:mbReleaseIds.elementSet())
        {
            tracksInReleaseCount += getRelease(next);
        }
        //tracksInReleaseCount will be zero if none of the Releases could be retrieved,
        //in that case the album is reported as split
        if(tracksInReleaseCount>0 && tracksInReleaseCount==mbReleaseIds.size())
        {
            // Needs an exact match. With releases of 6 and 4 tracks, 10 matched files give
            // multiple and 9 give split.
            isMultiple.with(
                    li(
                            span(
                                    a(album).withHref(summary.getHref()).withClass(BSText.BS_TEXT_DANGER)
                            ),
                            p(
                                    rawHtml(String.format(InfoMessage.MSG_MULTIPLE_ALBUM_ITEM_ALL_MATCHED.getMsg(), summary.getFilesCount().size(),
                                            mbReleaseIds.size(), mbReleaseIds.elementSet().size(), getDataSource()))
                            )
                    )
            );
        }
        else {
            // Also reached when no release could be fetched.
            isException.with(
                    li(
                            span(
                                    a(album).withHref(summary.getHref()).withClass(BSText.BS_TEXT_DANGER)
                            ),

                            p(
                                    rawHtml(String.format(InfoMessage.MSG_ALBUM_SPLIT_ITEM.getMsg(), mbReleaseIds.size(), mbReleaseIds.elementSet().size(), getDataSource()))
                            )
                    )
            );
        }
    }
}
