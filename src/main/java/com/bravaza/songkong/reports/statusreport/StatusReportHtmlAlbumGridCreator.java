/*
 * Supplies the filter row for the status report's by-album browse page. The grid is built by the
 * parent from the artist/album summary table.
 */
package com.bravaza.songkong.reports.statusreport;

import com.google.common.collect.Table;
import com.bravaza.songkong.reports.browseby.HtmlAlbumGridCreator;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.reports.filters.AlbumMatchFilter;
import com.bravaza.songkong.reports.filters.BandcampAlbumMatchFilter;
import com.bravaza.songkong.reports.filters.DiscogsAlbumMatchFilter;
import com.bravaza.songkong.reports.filters.MusicBrainzAlbumMatchFilter;
import com.bravaza.songkong.server.bootstrap.BSForm;

import j2html.tags.ContainerTag;

public class StatusReportHtmlAlbumGridCreator extends HtmlAlbumGridCreator
{
    public StatusReportHtmlAlbumGridCreator(String reportBase, String reportTitle, boolean isPreview, ContainerTag menuItems, int currentReportId, int maxProgress, Table<String, String, SongGroupSummary> artistAlbumSummary)
    {
        super(reportBase, reportTitle, isPreview, menuItems, currentReportId, maxProgress, artistAlbumSummary);
    }

    @Override
    protected ContainerTag addFilters()
    {
        // The cover art filter comes first, then the four match filters. Each filter is given the
        // same browseByAlbumFilter() string, passed as is.
        ContainerTag filters = BSForm.makeFormInlineDiv();
        addCoverArtFilter(filters);
        AlbumMatchFilter.addFilter(filters, "browseByAlbumFilter();");
        MusicBrainzAlbumMatchFilter.addFilter(filters, "browseByAlbumFilter();");
        DiscogsAlbumMatchFilter.addFilter(filters, "browseByAlbumFilter();");
        BandcampAlbumMatchFilter.addFilter(filters, "browseByAlbumFilter();");
        return filters;
    }
}
