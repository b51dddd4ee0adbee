/*
 * Turns a map of folder path strings to song summaries into a set of linked HTML pages for
 * browsing the music by folder. The constructor builds a PathWalker tree from the map keys, then
 * builds the root page, which recursively builds one page for each folder that has subfolders.
 * Each page shows a grid of tiles, one per child folder, plus a tile for files held directly in
 * that folder. Every page has a numeric counter in the shared folderCounterMap, which also names
 * its file. Each page returns its summed totals so that the parent folder's tile can show them.
 */
package com.bravaza.songkong.reports.browseby;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.save.FolderImageGenerator;
import com.bravaza.songkong.reports.BootstrapReports;
import com.bravaza.songkong.reports.MacSambaSlashBug;
import com.bravaza.songkong.reports.filters.AlbumMatchFilter;
import com.bravaza.songkong.reports.filters.BandcampAlbumMatchFilter;
import com.bravaza.songkong.reports.filters.DiscogsAlbumMatchFilter;
import com.bravaza.songkong.reports.filters.MusicBrainzAlbumMatchFilter;
import com.bravaza.songkong.reports.filters.UpdatedMatchFilter;
import com.bravaza.songkong.reports.groupings.ReportByFolderSection;
import com.bravaza.songkong.reports.utils.ReportProgressCalc;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSBadge;
import com.bravaza.songkong.server.bootstrap.BSBreadcrumb;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSFigure;
import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.server.fs.PathWalker;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.HtmlMimeType;
import com.bravaza.songkong.util.Platform;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import static j2html.TagCreator.*;

/**
 * Page builder driven entirely from the constructor; the caller's folderCounterMap is kept by
 * reference and gains entries for every folder page created here.
 */
public class HtmlFolderGridCreator extends AbstractGridCreator
{
    /**
     * Prefix of every page name: the root page is reportBase + "_byfolder.html" and each folder
     * page is reportBase + "_byfolder" + formatted counter + ".html"; it is also the subfolder
     * that holds the root file.
     */
    private String reportBase;

    /**
     * Joined with currentReportId to form the title of each folder page.
     */
    private String reportTitle;

    /**
     * True if this is a preview of a report
     */
    private boolean isPreview;

    /**
     * Menu passed into the page start of each folder page; the root page does not use it.
     */
    private ContainerTag menuItems;

    private int currentReportId;

    /**
     * Tree of all folder paths, built once in the constructor and walked through node parents and
     * children when building pages.
     */
    private PathWalker pathWalker;

    /**
     * Used only to set up the progress calculation in the constructor.
     */
    private int maxProgress;

    /**
     *  Map of Folder to their Summary
     */
    private Map<String, SongGroupSummary> folderSummaryMap;

    /**
     *  Map of Folder to their current Counter
     */
    private Map<String, Integer> folderCounterMap;

    /**
     * Next counter to give a folder that has no entry in folderCounterMap; it starts one above the
     * highest existing counter so new page names never clash with existing ones.
     */
    private AtomicInteger extraFolderCounter;

    /**
     * Field initialisers run before the constructor body, so this tag already exists when the
     * constructor builds every page.
     */
    private Tag javascript = getJavascript();

    /** Create Album by Folder Report
     *
     * @param isPreview
     * @param currentReportId
     * @param maxProgress
     * @param folderSummaryMap
     * @param folderCounterMap
     */
    public HtmlFolderGridCreator(String reportBase, String reportTitle, boolean isPreview, ContainerTag menuItems, int currentReportId, int maxProgress, Map<String, SongGroupSummary> folderSummaryMap, Map<String, Integer> folderCounterMap)
    {
        this.reportBase = reportBase;
        this.reportTitle = reportTitle;
        this.isPreview = isPreview;
        this.currentReportId = currentReportId;
        this.menuItems = menuItems;
        this.maxProgress = maxProgress;
        this.folderSummaryMap = folderSummaryMap;
        this.folderCounterMap = folderCounterMap;

        // New counters for folders not yet in the map start after the highest existing counter
        List<Integer> folderCounters = new ArrayList<Integer>(folderCounterMap.values());

        // Sorting puts the largest counter last; for counters 3, 7 and 5 the order becomes 3, 5,
        // 7, so the counter starts at 7 and is incremented to 8.
        Collections.sort(folderCounters);
        if(folderCounters.size() > 0)
        {
            extraFolderCounter = new AtomicInteger(folderCounters.get(folderCounters.size() - 1));
            extraFolderCounter.incrementAndGet();
        }
        else
        {
            // With an empty counter map the first new page gets counter 0.
            extraFolderCounter = new AtomicInteger(0);
        }

        ReportProgressCalc rpc = new ReportProgressCalc();
        // The whole folder grid counts as a single progress step, added after every page is built.
        rpc.init(1, maxProgress,"FolderGrid");

        //Create Tree representing Paths
        this.pathWalker = new PathWalker();
        // Each folder key becomes a path in the tree; a key that is not a valid path on this
        // platform is logged and left out, so it gets no tile anywhere.
        for (String key : folderSummaryMap.keySet())
        {
            try
            {
                pathWalker.addPath(Paths.get(key));
            }
            catch(InvalidPathException ipe)
            {
                MainWindow.logger.log(Level.SEVERE, key + ":" + ipe.getMessage(), ipe);
            }
        }

        // Runs after every path has been added and before any page is built, so the pages follow
        // the final tree.
        pathWalker.collapseSingleChildRoots();

        //Create actual linked Html Files representing actual Paths
        createRootPage(pathWalker.getRoot());
        rpc.addProgress();
    }

    /** Root of drive
     *
     * @param node
     * @return
     */
    public static PathWalker.Node getDriveRoot(PathWalker.Node node)
    {
        // Climbs until the parent's parent is null, so the result is the ancestor just below the
        // tree root; for root, A, B, C it returns A when given C. The tree root itself, whose
        // parent is null, is returned as is.
        PathWalker.Node current = node;
        while(current.getParent()!=null && current.getParent().getParent()!=null)
        {
            current = current.getParent();
        }
        return current;
    }

    /** Create breadcrumbs so you can go back to any previous Folder
     *
     * @param node
     * @return
     */
    private ContainerTag createBreadCrumbs(PathWalker.Node node, boolean isRootPage)
    {
        // The first crumb is named after the drive root's full path and links to the root page;
        // folder pages then add one crumb per name in the path from the drive root, each linking
        // to that ancestor's counter page. An empty div is returned when the node has no full path
        // or relativize fails.
        try
        {
            if (node.getFullPath() != null)
            {
                PathWalker.Node driveRoot = getDriveRoot(node);

                //Path relative to Drive Root
                Path path = driveRoot.getFullPath().relativize(node.getFullPath());

                ContainerTag bc = nav().attr("aria-label", BSBreadcrumb.bsBreadcrumb());
                ContainerTag ol = ol().withClass(BSBreadcrumb.bsBreadcrumb());
                bc.with(ol);

                //Root always called <something>_byfolder
                ol.with(li(a(MacSambaSlashBug.convertFilenameForDisplay(driveRoot.getFullPath().toString())).withHref(reportBase + "_byfolder.html"))
                        .withClass(BSBreadcrumb.bsBreadcrumbItem()));

                if (!isRootPage)
                {
                    //Counters of the folders in the path, looked up in the counter map
                    List<Integer> counters = new ArrayList<Integer>();

                    //Add counter for each parent, but dont add last counter which is for the folder itself
                    PathWalker.Node parentNode = node;
                    // A path of n names needs n counters: the n-1 ancestors are collected going
                    // upward, then reversed. For the path A/B/C the loop collects B then A, the
                    // reverse gives A, B, and C is appended, so counters.get(i) matches
                    // path.getName(i).
                    for (int i = 0; i < (path.getNameCount() - 1); i++)
                    {
                        parentNode = (parentNode != null) ? parentNode.getParent() : null;
                        if (parentNode != null)
                        {
                            counters.add(folderCounterMap.get(parentNode.getFullPath().toString()));
                        }
                        else
                        {
                            MainWindow.logger.severe(node.getFullPath() + "NOPARENT");
                        }
                    }
                    Collections.reverse(counters);
                    counters.add(folderCounterMap.get(node.getFullPath().toString()));

                    // Each crumb shows the display form of one path name and links to the page
                    // numbered by the counter at the same index.
                    for (int i = 0; i < (path.getNameCount()); i++)
                    {
                        ol.with(li(a(MacSambaSlashBug.convertFilenameForDisplay(path.getName(i).toString())).withHref(reportBase + "_byfolder" + formatCounter(counters.get(i)) + ".html"))
                                .withClass(BSBreadcrumb.bsBreadcrumbItem()));
                    }
                }
                return bc;
            }
        }
        catch(IllegalArgumentException iae)
        {
            Errors.addError("Unable to resolve breadcrumbs:" + pathWalker.getRoot().getFullPath() + ":" + node.getFullPath(), iae);
        }
        // Reached when the node has no full path or when breadcrumbs could not be built, so the
        // card body still gets an element.
        return div();
    }


    /**
     * Every match filter calls the same browseByFolderPageFilter() function, so changing any
     * control reruns one filter over the whole page.
     */
    protected ContainerTag addFilters()
    {
        ContainerTag filters = BSForm.makeFormInlineDiv();
        AlbumMatchFilter.addFilter(filters, "browseByFolderPageFilter();");
        MusicBrainzAlbumMatchFilter.addFilter(filters, "browseByFolderPageFilter();");
        DiscogsAlbumMatchFilter.addFilter(filters, "browseByFolderPageFilter();");
        BandcampAlbumMatchFilter.addFilter(filters, "browseByFolderPageFilter();");
        UpdatedMatchFilter.addFilter(filters, "browseByFolderPageFilter();");
        return filters;
    }

    /**
     * Search box and show-labels toggle, using the same filter call as the match filters.
     */
    public ContainerTag addTextFilters()
    {
        ContainerTag textFilters = BSForm.makeFormInlineDiv();
        textFilters.with(addSearch("browseByFolderPageFilter();"));
        textFilters.with(addShowLabelsFilter());
        return textFilters;
    }

    /**
     * The text filters come first in the card body, followed by the match filters.
     */
    protected ContainerTag addFilterPanel()
    {
        return BSCard.getCard(BSCard.getCardBody(this.addTextFilters(), this.addFilters()));
    }

    /**
     * Create a page for this particular Folder from the linked PathWalker
     *
     * @param node
     */
    private SongGroupSummary createSubFolderHtmlPage(PathWalker.Node node)
    {
        // Keep a running total for parent folder
        SongGroupSummary totalFolder = new SongGroupSummary();

        StringBuilder sb = new StringBuilder();
        // Page start with the title reportTitle plus the report id, and the checkFilter() call
        // passed to it.
        sb.append(BootstrapReports.getReportPageStart(isPreview, reportTitle + " " + currentReportId, menuItems, "checkFilter();"));

        // Get the counter for the folder, assigning a new one if it has none
        Integer counter = folderCounterMap.get(node.getFullPath().toString());
        // The counter is given before recursing, so a parent is numbered before its descendants.
        // The local counter stays null in this case, which is why it is read again before the page
        // is submitted.
        if(counter==null)
        {
            int folderCounter = extraFolderCounter.get();
            folderCounterMap.put(node.getFullPath().toString(), folderCounter);
            extraFolderCounter.incrementAndGet();
        }

        //Grid
        ContainerTag grid = div().withStyle("display:grid;grid-template-columns: repeat(auto-fill, minmax(200px, 1fr));grid-gap: 5px;");

        int folderCount = 0;
        SongGroupSummary summary;
        for (Map.Entry<String, PathWalker.Node> child : node.getChildren().entrySet())
        {
            if (!child.getValue().getChildren().isEmpty())
            {
                summary = createSubFolderHtmlPage(child.getValue());
                File reportImage = new File(Platform.getPlatformReportImagesFolder(), FolderImageGenerator.convertPathToName(child.getValue().getFullPath())+".jpg");
                // Reads the child's counter, which the recursive call just above has made sure
                // exists.
                String folderHref = reportBase + "_byfolder" + formatCounter(folderCounterMap.get(child.getValue().getFullPath().toString()).intValue()) + ".html";
                grid.with(addFolderTile(summary, folderHref, child.getKey(), reportImage));
            }
            else
            {
                summary = folderSummaryMap.get(child.getValue().getFullPath().toString());
                if(summary != null)
                {
                    File reportImage = new File(Platform.getPlatformReportImagesFolder(), FolderImageGenerator.convertPathToName(child.getValue().getFullPath())+".jpg");
                    grid.with(addFolderTile(summary, summary.getHref(), child.getKey(), reportImage));
                }
            }
            // summary is reassigned on every pass, so null here only means a leaf with no summary,
            // and that child adds nothing to the counts or totals.
            if (summary != null)
            {
                folderCount++;
                // The displayed file count is the size of the combined files collection, while
                // modified counts are simply added up.
                totalFolder.totalFilesCount(summary.getFilesCount());
                totalFolder.setFilesModifiedCount(totalFolder.getFilesModifiedCount() + summary.getFilesModifiedCount());
                totalFolder.totalMbReleases(summary.getMbRelease());
                totalFolder.totalDiscogsReleases(summary.getDiscogsRelease());
                totalFolder.totalBandcampReleases(summary.getBandcampRelease());
            }
        }

        //Add Files Directly In Folder
        addFilesDirectlyInFolder(grid, node, totalFolder);
        ContainerTag card =
                div(
                        BSAlert.getInfoAlert(InfoMessage.MSG_BROWSE_BY_FOLDER_TOOLTIP.getMsg()),
                        BSCard.getCard(
                                BSCard.getCardHeader(h3(InfoMessage.MSG_BROWSE_BY_FOLDER.getMsg())),

                                BSCard.getCardBody(
                                        createBreadCrumbs(node, false),
                                        addFilterPanel(),
                                        div().withClasses(BSMargin.margin("b", 4)),
                                        createFolderCountSummary(folderCount, totalFolder.getFilesCount().size(),"file_count_summary_top"),
                                        grid,
                                        createFolderCountSummary(folderCount, totalFolder.getFilesCount().size(),"file_count_summary_bottom")
                                )
                        )
                );
        sb.append(Html.rendern(card));
        sb.append(Html.rendern(javascript));
        // Inline script that hides the element with id 'return' when localStorage holds mode '1'.
        sb.append(Html.rendern(
                div(
                        script(rawHtml("if (localStorage.getItem('mode') === '1') document.getElementById('return').style.visibility='hidden';"))
                ))
        );
        sb.append(BootstrapReports.getReportPageEnd());
        // Read again because a counter given above was not stored in the local variable.
        counter = folderCounterMap.get(node.getFullPath().toString());
        ReportWriter rw = ReportWriter.getInstanceOf();
        // Folder pages are submitted through ReportWriter under reportBase, whereas the root page
        // is written straight to a file.
        rw.submit(reportBase, reportBase+"_byfolder" + formatCounter(counter), sb.toString());
        return totalFolder;
    }

    /**
     *
     * @param folderCount
     * @param fileCount
     * @param id
     * @return
     */
    private ContainerTag createFolderCountSummary(int folderCount, int fileCount, String id)
    {
        return p(b(
                rawHtml(String.format(InfoMessage.MSG_FOLDER_AND_FILE_COUNT_WITH_FILTER.getMsg(), folderCount, fileCount,
                        Html.rendern(span(Integer.toString(folderCount)).withClass("visible-folder-count")), Html.rendern(span(Integer.toString(fileCount)).withClass("visible-file-count")))))).withId(id);
    }

    /** Javascript used by the page
     *
     * @return
     */
    private Tag getJavascript()
    {
        // A relative src, resolved from the folder of the page that includes it.
        return script().withSrc("../style/browsebyfolder.js").withType(HtmlMimeType.MIMETYPE_JAVASCRIPT);
    }

    /** Create folder tile representing the files directly in a folder that also has subfolders
     *
     * @param grid grid to add the tile to
     * @param node location to create folder tile
     * @param totalFolder total summary which is extended
     */
    private void addFilesDirectlyInFolder(ContainerTag grid, PathWalker.Node node, SongGroupSummary totalFolder)
    {
        //Only for a folder that has subfolders
        if(node.getFullPath() != null && node.getChildren().size() > 0)
        {
            //Folder with some subfolders also has files directly in it
            SongGroupSummary fs = folderSummaryMap.get(node.getFullPath().toString());
            // With no summary for the folder itself there are no direct files, so no tile is added
            // and the totals are unchanged.
            if (fs != null)
            {
                //Directly in the folder so should be placed in the index at the same position
                grid.with(addFolderTile(fs, fs.getHref(), InfoMessage.MSG_FILES_IN_FOLDER.getMsg(), new File("../style/images/folder.png")).attr("foldercount", 0));
                totalFolder.totalFilesCount(fs.getFilesCount());
                totalFolder.setFilesModifiedCount(totalFolder.getFilesModifiedCount() + fs.getFilesModifiedCount());
                totalFolder.totalMbReleases(fs.getMbRelease());
                totalFolder.totalDiscogsReleases(fs.getDiscogsRelease());
                totalFolder.totalBandcampReleases(fs.getBandcampRelease());
            }
        }
    }

    /** Add Folder Tile
     *
     * @param fs
     * @param href
     * @param caption
     * @param imageUrl
     */
    private ContainerTag addFolderTile(SongGroupSummary fs, String href, String caption, File imageUrl)
    {
        // The class list starts with "tile", and each match or modified helper may add more. The
        // list is also passed into addImageTile, where the badge builders receive it, and it is
        // applied only after the tile is built, so classes added there are included.
        List<String> classesToAdd = new ArrayList<>();
        classesToAdd.add("tile");
        addCoverartBadges(fs, classesToAdd);
        addAlbumMatchClasses(fs, classesToAdd);
        addMusicBrainzMatchClasses(fs, classesToAdd);
        addDiscogsMatchClasses(fs, classesToAdd);
        addBandcampMatchClasses(fs, classesToAdd);
        addModifiedClasses(fs, classesToAdd);
        
        ContainerTag div = addImageTile(fs, href, caption, imageUrl, classesToAdd);
        div.withClasses(classesToAdd.toArray(new String[1]));

        //For the filtering to work
        div.attr("filecount", fs.getFilesCount().size());
        div.attr("foldercount", 1);
        return div;
    }

    /** Create grid area for Image Folder ie thumbnail opened  when folder opened + badges
     *
     * @param href
     * @param caption
     * @param imageUrl
     *
     */
    protected ContainerTag addImageTile(SongGroupSummary fs, String href, String caption, File imageUrl, List<String> classesToAdd)
    {
        return
            div(
                    figure(
                        displayFolderImageHref(imageUrl).withHref(href)
                        ,div(
                                div(InfoMessage.MSG_FILES.getMsg(fs.getFilesCount().size())).withClasses(BSBadge.bsBadge(), BSStyle.BS_MARGIN_LEFT_TWO, BSBadge.bsBadgePrimary()),
                                iff(fs.getFilesModifiedCount() > 0, div(InfoMessage.MSG_FILES_UPDATED.getMsg(fs.getFilesModifiedCount())).withClasses(BSBadge.bsBadge(), BSStyle.BS_MARGIN_LEFT_ONE, BSBadge.bsBadgeSecondary())))
                                .withStyle("position:absolute; top:144px;")
                        ,div(displayMbBadge(TextLabel.MUSICBRAINZ_SHORTNAME.getMsg(), fs.getFilesCount(), fs.getMbRelease(),classesToAdd),
                         displayDiscogsBadge(TextLabel.DISCOGS.getMsg(),fs.getFilesCount(), fs.getDiscogsRelease(), classesToAdd)).withStyle("position:absolute; top:166px;")
                        ,figcaption(
                                a(MacSambaSlashBug.convertFilenameForDisplay(caption))
                                        .withHref(href)
                                        .withClass("link"))
                                        .withClasses(BSFigure.BS_FIGURE_CAPTION, "text-break")
                    ).withClass(BSFigure.BS_FIGURE).withStyle("position:relative")

            )
            .withClass("tile");

    }

    /** Create Root Page listing the top level folders
     *
     * @param node
     */
    private SongGroupSummary createRootPage(PathWalker.Node node)
    {
        MainWindow.logger.severe(node.getFullPath()+":"+node.getFileCount());
        // Keep a running total
        SongGroupSummary totalFolder = new SongGroupSummary();

        try
        {
            // Report folder / reportBase / reportBase_byfolder.html, the same page that the first
            // breadcrumb links to.
            File rootFile = new File(Platform.getPlatformReportFolder() + File.separator + reportBase, reportBase + "_byfolder.html");
            StringBuilder sb = new StringBuilder();

            //Grid
            ContainerTag grid = div().withStyle("display:grid;grid-template-columns: repeat(auto-fill, minmax(200px, 1fr));grid-gap: 5px;");

            //Add each subfolder
            int folderCount = 0;
            SongGroupSummary summary;
            for (Map.Entry<String, PathWalker.Node> child : node.getChildren().entrySet())
            {
                if (!child.getValue().getChildren().isEmpty())
                {
                    summary = createSubFolderHtmlPage(child.getValue());
                    File reportImage = new File(Platform.getPlatformReportImagesFolder(), FolderImageGenerator.convertPathToName(child.getValue().getFullPath()) + ".jpg");
                    String folderHref = reportBase + "_byfolder" + formatCounter(folderCounterMap.get(child.getValue().getFullPath().toString()).intValue()) + ".html";
                    grid.with(addFolderTile(summary, folderHref, child.getKey(), reportImage));
                }
                else
                {
                    // A leaf child is expected to have a summary here, since its href is used
                    // without a null check.
                    summary = folderSummaryMap.get(child.getValue().getFullPath().toString());
                    File reportImage = new File(Platform.getPlatformReportImagesFolder(), FolderImageGenerator.convertPathToName(child.getValue().getFullPath()) + ".jpg");
                    grid.with(addFolderTile(summary, summary.getHref(), child.getKey(), reportImage));
                }
                // Unlike folder pages, every child of the root is counted.
                folderCount++;
                totalFolder.totalFilesCount(summary.getFilesCount());
                totalFolder.setFilesModifiedCount(totalFolder.getFilesModifiedCount() + summary.getFilesModifiedCount());
                totalFolder.totalMbReleases(summary.getMbRelease());
                totalFolder.totalDiscogsReleases(summary.getDiscogsRelease());
                totalFolder.totalBandcampReleases(summary.getBandcampRelease());
            }
            addFilesDirectlyInFolder(grid, node, totalFolder);

            ContainerTag card =
                    div(
                            BSAlert.getInfoAlert(InfoMessage.MSG_BROWSE_BY_FOLDER_TOOLTIP.getMsg()),
                            BSCard.getCard(
                                    BSCard.getCardHeader(h3(InfoMessage.MSG_BROWSE_BY_FOLDER.getMsg())),
                                    BSCard.getCardBody(
                                            createBreadCrumbs(node, true),
                                            addFilterPanel(),
                                            div().withClasses(BSMargin.margin("b", 4)),
                                            createFolderCountSummary(folderCount, totalFolder.getFilesCount().size(),"file_count_summary_top"),
                                            grid,
                                            createFolderCountSummary(folderCount, totalFolder.getFilesCount().size(),"file_count_summary_bottom")
                                    )
                            )
                    );
            sb.append(Html.rendern(card));
            sb.append(Html.rendern(javascript));

            // try-with-resources closes the writer even when the write fails; that failure is
            // caught below.
            try (Writer fw = ReportByFolderSection.getUTF8Writer(rootFile))
            {
                fw.write(sb.toString());
            }
            return totalFolder;
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
        return totalFolder;
    }


    /**
     * Link containing the folder image, or the default folder image if there is none
     *
     * @param reportImage
     * @return
     */
    private ContainerTag displayFolderImageHref(File reportImage)
    {
        // toPath throws InvalidPathException for a name that is not valid on this platform;
        // imagePath then stays null and the default folder image is used.
        Path imagePath = null;
        try
        {
            imagePath = reportImage.toPath();
        }
        catch(InvalidPathException pe)
        {
            //Ignore, default folder image is used
        }

        // An existing image is referenced only by its file name under ../images/, relative to the
        // page; otherwise the shared folder icon is shown, at the same 200 by 200 size.
        return a(
                    iffElse(imagePath != null && Files.exists(imagePath),
                            img().withSrc("../images/" + reportImage.getName())
                                    .withClasses(BSFigure.BS_FIGURE_IMG)
                                    .attr(Html.WIDTH, 200)
                                    .attr(Html.HEIGHT, 200),
                            img().withSrc("../style/images/folder.png")
                                    .withClasses(BSFigure.BS_FIGURE_IMG)
                                    .attr(Html.WIDTH, 200)
                                    .attr(Html.HEIGHT, 200)
                    ));
    }



}
