/*
 * Supplies the filter controls on the artist and album pages of the status report's artist/album
 * browse view. Each method builds an inline form div, adds artwork filters, then the album match,
 * MusicBrainz, Discogs and Bandcamp match filters. Each filter is given the page's JavaScript
 * filter call as a string. The grid itself is built by the parent from the artist/album summary
 * table passed in unchanged.
 */
package com.bravaza.songkong.reports.statusreport;

import com.google.common.collect.Table;
import com.bravaza.songkong.reports.browseby.HtmlAlbumArtistAlbumGridCreator;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.reports.filters.AlbumMatchFilter;
import com.bravaza.songkong.reports.filters.BandcampAlbumMatchFilter;
import com.bravaza.songkong.reports.filters.DiscogsAlbumMatchFilter;
import com.bravaza.songkong.reports.filters.MusicBrainzAlbumMatchFilter;
import com.bravaza.songkong.server.bootstrap.BSForm;

import j2html.tags.ContainerTag;

public class StatusReportHtmlAlbumArtistGridCreator extends HtmlAlbumArtistAlbumGridCreator
{
    public StatusReportHtmlAlbumArtistGridCreator(String reportBase, String reportTitle, boolean isPreview, ContainerTag menuItems,int currentReportId, int maxProgress, Table<String, String, SongGroupSummary> artistAlbumSummary)
    {
        super(reportBase, reportTitle, isPreview, menuItems, currentReportId, maxProgress, artistAlbumSummary);
    }


    /**
     * @return Add All Filters For Artist Page
     */
    @Override
    protected ContainerTag addArtistFilters()
    {
        // Artist page: the artist artwork and album artwork filters are added first, so they come
        // before the match filters in the div. All four match filters receive the same
        // browseByArtistAlbumArtistPageFilter() call.
        ContainerTag filters = BSForm.makeFormInlineDiv();
        addArtistArtworkForArtistPageFilter(filters);
        addAlbumArtworkForArtistPageFilter(filters);
        AlbumMatchFilter.addFilter(filters, "browseByArtistAlbumArtistPageFilter();");
        MusicBrainzAlbumMatchFilter.addFilter(filters, "browseByArtistAlbumArtistPageFilter();");
        DiscogsAlbumMatchFilter.addFilter(filters, "browseByArtistAlbumArtistPageFilter();");
        BandcampAlbumMatchFilter.addFilter(filters, "browseByArtistAlbumArtistPageFilter();");
        return filters;
    }

    /**
     * @return Add All Filter For Album Page
     */
    @Override
    protected ContainerTag addAlbumFilters()
    {
        // The album page has no artist artwork filter. Its match filters receive
        // browseByArtistAlbumAlbumPageFilter() rather than the artist page's function.
        ContainerTag filters = BSForm.makeFormInlineDiv();
        addAlbumArtworkForAlbumPageFilter(filters);
        AlbumMatchFilter.addFilter(filters, "browseByArtistAlbumAlbumPageFilter();");
        MusicBrainzAlbumMatchFilter.addFilter(filters, "browseByArtistAlbumAlbumPageFilter();");
        DiscogsAlbumMatchFilter.addFilter(filters, "browseByArtistAlbumAlbumPageFilter();");
        BandcampAlbumMatchFilter.addFilter(filters, "browseByArtistAlbumAlbumPageFilter();");
        return filters;
    }
}
