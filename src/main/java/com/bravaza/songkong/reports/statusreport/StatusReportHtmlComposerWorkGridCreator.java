/*
 * Supplies the filters for the composer and works pages of the status report's composer/work
 * browse view. It uses the without-split forms of the album, MusicBrainz, Discogs and Bandcamp
 * match filters. The constructor passes the composer/work summary table to the parent, which
 * builds the grid. Each filter method returns a new inline form div.
 */
package com.bravaza.songkong.reports.statusreport;

import com.google.common.collect.Table;
import com.bravaza.songkong.reports.browseby.HtmlComposerWorkGridCreator;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.reports.filters.AlbumMatchWithoutSplitFilter;
import com.bravaza.songkong.reports.filters.BandcampAlbumMatchWithoutSplitFilter;
import com.bravaza.songkong.reports.filters.ComposerArtworkFilter;
import com.bravaza.songkong.reports.filters.DiscogsAlbumWithoutSplitMatchFilter;
import com.bravaza.songkong.reports.filters.MusicBrainzAlbumWithoutSplitMatchFilter;
import com.bravaza.songkong.server.bootstrap.BSForm;

import j2html.tags.ContainerTag;

public class StatusReportHtmlComposerWorkGridCreator extends HtmlComposerWorkGridCreator
{
    public StatusReportHtmlComposerWorkGridCreator(String reportBase, String reportTitle, boolean isPreview, ContainerTag menuItems, int currentReportId, int maxProgress, Table<String, String, SongGroupSummary> aas)
    {
        super( reportBase,  reportTitle,  isPreview,  menuItems,  currentReportId,  maxProgress,  aas);
    }

    /**
     * Add All Filters For Composer Page
     */
    @Override
    protected ContainerTag addComposerFilters()
    {
        // Composer page: the composer artwork filter goes first, then the four without-split match
        // filters. Each match filter receives browseByComposerWorkPageFilter().
        ContainerTag filters = BSForm.makeFormInlineDiv();
        ComposerArtworkFilter.addFilter(filters);
        AlbumMatchWithoutSplitFilter.addFilter(filters, "browseByComposerWorkPageFilter();");
        MusicBrainzAlbumWithoutSplitMatchFilter.addFilter(filters, "browseByComposerWorkPageFilter();");
        DiscogsAlbumWithoutSplitMatchFilter.addFilter(filters, "browseByComposerWorkPageFilter();");
        BandcampAlbumMatchWithoutSplitFilter.addFilter(filters, "browseByComposerWorkPageFilter();");
        return filters;
    }

    /**
     * Add All Filters For Works Page
     */
    @Override
    protected ContainerTag addWorksFilters()
    {
        // The works page has no artwork filter. It adds only the four without-split match filters,
        // each given browseByWorkPageFilter().
        ContainerTag filters = BSForm.makeFormInlineDiv();
        AlbumMatchWithoutSplitFilter.addFilter(filters, "browseByWorkPageFilter();");
        MusicBrainzAlbumWithoutSplitMatchFilter.addFilter(filters, "browseByWorkPageFilter();");
        DiscogsAlbumWithoutSplitMatchFilter.addFilter(filters, "browseByWorkPageFilter();");
        BandcampAlbumMatchWithoutSplitFilter.addFilter(filters, "browseByWorkPageFilter();");
        return filters;
    }
}
