/*
 * Reports album groups whose songs carry Discogs release ids, deciding whether a group holds
 * several whole releases or is partial or split. Each distinct id is resolved through the Discogs
 * release cache and the track counts of those releases are summed; that sum is then compared with
 * the number of songs carrying an id. The group is written as a list item linking to its page,
 * into either the multiple-releases list or the partial or split list passed in by the caller.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.google.common.collect.Multiset;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cache.DiscogsReleaseCache;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.server.bootstrap.BSText;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;

import j2html.tags.ContainerTag;

import java.util.logging.Level;

import static j2html.TagCreator.*;

public class DiscogsMissingSongsTab extends MissingSongsTab
{
    /**
     * Ids are held with multiplicity: size() counts songs carrying an id and elementSet() the
     * distinct releases.
     */
    @Override
    protected Multiset<String> getIds(SongGroupSummary summary)
    {
        return summary.getDiscogsRelease();
    }

    public DiscogsMissingSongsTab(ContainerTag textReport)
    {
        super(textReport);
    }

    @Override
    protected String getDataSource()
    {
        return TextLabel.CHART_DISCOGS.getMsg();
    }

    /**
     * Returns the track count of one release, or 0 when the cache yields no release (an error is
     * recorded) or an exception is thrown (it is logged as severe), so a failed lookup adds
     * nothing to the sums below.
     */
    private int getRelease(String id)
    {
        try
        {
            // The stored value is parsed down to the release id before the cache lookup.
            String idString = DiscogsUpdate.parseReleaseId(id);
            Release release = DiscogsReleaseCache.getInstanceOf().getOrAdd(idString);

            if(release!=null)
            {
                return ReleaseHelper.countTracksInRelease(release);
            }
            else
            {
                Errors.addError("Unable to retrieve Discogs Release:"+id);
            }
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
        }
        return 0;
    }

    @Override
    protected void partialOrMultiple(String album, SongGroupSummary summary, Multiset<String> ids, ContainerTag partialTag, ContainerTag multipleTag)
    {
        int countMissingTracks = 0;

        // Sums the track counts of every distinct release in the group, looking each one up once.
        for(String next:ids.elementSet())
        {
            int pointlessTracks = getRelease(next);
            countMissingTracks += pointlessTracks;
        }

        // A positive total no larger than the number of id-carrying songs puts the album in the
        // multiple list; e.g. releases of 10 and 12 tracks with 22 tagged songs give 22 <= 22,
        // while only 15 tagged songs send it to the partial list.
        if(countMissingTracks>0  && countMissingTracks<=ids.size())
        {
            // Message arguments: files in the group, tagged songs, distinct releases, source
            // label, and files left without an id.
            multipleTag.with(
                    li(
                            span(
                                    a(album)
                                            .withHref(summary.getHref())
                                            .withClass(BSText.BS_TEXT_DANGER)
                            ),
                            p(
                                    rawHtml(String.format(InfoMessage.MSG_MULTIPLE_ALBUM_ITEM.getMsg(), summary.getFilesCount().size(), ids.size(), ids.elementSet().size(), getDataSource(), summary.getFilesCount().size() - ids.size()))
                            )
                    )
            );
        }
        else
        {
            partialTag.with(
                    li(
                            span(
                                    a(album)
                                            .withHref(summary.getHref())
                                            .withClass(BSText.BS_TEXT_DANGER)
                            ),
                            p(
                                    rawHtml(String.format(InfoMessage.MSG_INCOMPLETE_ALBUM_ITEM.getMsg(), summary.getFilesCount().size(), ids.size(), getDataSource()))
                            )
                    )
            );
        }
    }

    @Override
    protected void splitOrMultiple(String album, SongGroupSummary summary, Multiset<String> ids, ContainerTag splitTag, ContainerTag multipleTag)
    {
        int countMissingTracks = 0;

        // Same per-release sum as in the partial check.
        for(String next:ids.elementSet())
        {
            int pointlessTracks = getRelease(next);
            countMissingTracks += pointlessTracks;
        }

        // Here the total must equal the tagged-song count exactly; e.g. releases of 10 and 12
        // tracks with 22 tagged songs go to the multiple list, while 21 or 23 tagged songs go to
        // the split list.
        if(countMissingTracks>0  && countMissingTracks==ids.size())
        {
            multipleTag.with(
                    li(
                            span(
                                    a(album)
                                            .withHref(summary.getHref())
                                            .withClass(BSText.BS_TEXT_DANGER)
                            ),
                            p(
                                    rawHtml(String.format(InfoMessage.MSG_MULTIPLE_ALBUM_ITEM_ALL_MATCHED.getMsg(), summary.getFilesCount().size(), ids.size(), ids.elementSet().size(), getDataSource()))
                            )
                    )
            );
        }
        else
        {
            splitTag.with(
                    li(
                            span(
                                    a(album)
                                            .withHref(summary.getHref())
                                            .withClass(BSText.BS_TEXT_DANGER)
                            ),
                            p(
                                    rawHtml(String.format(InfoMessage.MSG_ALBUM_SPLIT_ITEM.getMsg(), ids.size(), ids.elementSet().size(), getDataSource()))
                            )
                    )
            );
        }
    }
}
