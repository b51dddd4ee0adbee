/*
 * Builds the browse-by-folder grid for the Status Report by reusing the parent grid builder and
 * replacing only its filter controls. The constructor passes every argument to the parent
 * unchanged, and addFilters supplies the filter form.
 */
package com.bravaza.songkong.reports.statusreport;

import com.bravaza.songkong.reports.browseby.HtmlFolderGridCreator;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.reports.filters.AlbumMatchFilter;
import com.bravaza.songkong.reports.filters.BandcampAlbumMatchFilter;
import com.bravaza.songkong.reports.filters.DiscogsAlbumMatchFilter;
import com.bravaza.songkong.reports.filters.MusicBrainzAlbumMatchFilter;
import com.bravaza.songkong.server.bootstrap.BSForm;

import j2html.tags.ContainerTag;

import java.util.Map;

public class StatusReportHtmlFolderGridCreator extends HtmlFolderGridCreator
{
    public StatusReportHtmlFolderGridCreator(String reportBase,String reportTitle,boolean isPreview, ContainerTag menuItems, int currentReportId, int maxProgress, Map<String, SongGroupSummary> folderSummaryMap, Map<String, Integer> folderCounterMap)
    {
        super(reportBase,reportTitle,isPreview,menuItems,currentReportId,maxProgress, folderSummaryMap, folderCounterMap);

    }

    @Override
    protected ContainerTag addFilters() {
        // Four album match filters go into one inline form in a fixed order: overall, MusicBrainz,
        // Discogs, then Bandcamp. Each gets the same script call string, so all four trigger the
        // same page filter function.
        ContainerTag filters = BSForm.makeFormInlineDiv();
        AlbumMatchFilter.addFilter(filters,"browseByFolderPageFilter();");
        MusicBrainzAlbumMatchFilter.addFilter(filters,"browseByFolderPageFilter();");
        DiscogsAlbumMatchFilter.addFilter(filters,"browseByFolderPageFilter();");
        BandcampAlbumMatchFilter.addFilter(filters,"browseByFolderPageFilter();");
        return filters;
    }
}
