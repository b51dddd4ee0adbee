/*
 * Writes a set of linked HTML pages for browsing report results folder by folder, each page a grid
 * of tiles for the entries under one folder. The constructor loads every key of the folder summary
 * map into a PathWalker tree and moves the display root down past chains of single folders. It
 * then calls createRootPage, which calls createSubFolderHtmlPage recursively, so each inner
 * folder's page is written before its parent's page. Each recursive call returns summed counts for
 * everything below it, and the parent shows them on that folder's tile. Leaf tiles link to the
 * href stored in their summary; inner-folder tiles and breadcrumbs link to page names built from
 * the report base and a node counter.
 */
package com.bravaza.songkong.reports.utils;

import com.bravaza.songkong.analyse.analyser.SongSaver;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.reports.AbstractByFolderSection;
import com.bravaza.songkong.reports.BootstrapReports;
import com.bravaza.songkong.server.fs.PathWalker;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.BootStrapStyle;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.Platform;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.DomContent;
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
import java.util.logging.Level;

import static com.bravaza.songkong.util.BootStrapStyle.*;
import static j2html.TagCreator.iff;
import static j2html.TagCreator.iffElse;

/**
 * Creating html grids for browse by folder, a tiled grid with a tile for each folder
 */
public class HtmlFolderGridCreator extends AbstractGridCreator {
    /**
     * Prefix for every generated page name, and the name of the subfolder of the report folder
     * that holds the root page.
     */
    private String reportBase;
    private String reportTitle;
    private boolean isPreview;
    /**
     * Menu passed to the page start of every subfolder page; the root page does not use it.
     */
    private ContainerTag menuItems;
    /**
     * Shown after the report title in the h1 heading of each subfolder page.
     */
    private int currentReportId;
    private PathWalker pathWalker;
    /**
     * Script tag built once in the constructor and rendered into every page this class writes.
     */
    private Tag javascript;
    private int maxProgress;
    /**
     * Summary per folder, keyed by path string; looked up by a node's getFullPath().toString() for
     * leaf tiles and for files that sit directly in an inner folder.
     */
    private Map<String,SongGroupSummary> folderSummaryMap;

    /**
     * Does all the work at construction time: by the time the constructor returns, every page has
     * been written.
     */
    public HtmlFolderGridCreator(String reportBase, String reportTitle, boolean isPreview, ContainerTag menuItems, int currentReportId, int maxProgress, Map<String,SongGroupSummary> folderSummaryMap) {
        javascript = getJavascript();
        this.reportBase = reportBase;
        this.reportTitle = reportTitle;
        this.isPreview = isPreview;
        this.currentReportId = currentReportId;
        this.menuItems = menuItems;
        this.maxProgress = maxProgress;
        this.folderSummaryMap = folderSummaryMap;

        // The tracker starts with a range of 1 to maxProgress and advances once, after every page
        // has been written.
        ReportProgressCalc rpc = new ReportProgressCalc();
        rpc.init(1, maxProgress);
        pathWalker = new PathWalker();

        // A key whose text is not a valid path is logged and left out of the tree, so it gets no
        // tile and no page.
        for(String key:folderSummaryMap.keySet())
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

        //Get the root node
        PathWalker.Node node = pathWalker.getRoot();

        //Gives the path we will display as the root
        while (node.getChildren().size() == 1 && !node.getChildren().entrySet().iterator().next().getValue().getChildren().isEmpty()) {
            // Descends while the current node has exactly one child and that child has children of
            // its own. A chain root→x→y, where y has two children, stops at y. A chain that ends
            // in a single leaf stops at the leaf's parent, so the leaf still appears as a tile.
            node = node.getChildren().entrySet().iterator().next().getValue();
        }
        // From here on, the chosen node is the walker's root, and the breadcrumbs relativize every
        // path against it.
        pathWalker.setRoot(node);

        //If the root has no full path, use the path of the first folder so it can still be displayed
        if(node.getFullPath() == null && folderSummaryMap.size() > 0)
        {
            // When the descent stopped on a node without a full path, the first map key stands in
            // for it, so breadcrumbs and the root link still have a path to show.
            node.setFullPath(Paths.get(folderSummaryMap.keySet().iterator().next()));
        }

        // The totals this returns are not used; the call is made only for the pages it writes.
        createRootPage(node);
        rpc.addProgress();
    }




    /**
     * Create the breadcrumb path for the folder and append it to the page
     *
     * @param node
     * @param sb
     * @param isRootPage
     */
    private void createBreadCrumbs(PathWalker.Node node, StringBuilder sb, boolean isRootPage) {
        // Relativize throws IllegalArgumentException when the two paths cannot be related, for
        // example when one is absolute and the other is not. That exception is reported, and the
        // page is written without a breadcrumb.
        try
        {
            // A node without a full path gets no breadcrumb at all.
            if (node.getFullPath() != null) {
                //Get Path
                Path path = pathWalker.getRoot().getFullPath().relativize(node.getFullPath());

                ContainerTag bc = TagCreator.nav().attr("aria-label", BootStrapStyle.BS_BREADCRUMB);
                ContainerTag ol = TagCreator.ol().withClass(BootStrapStyle.BS_BREADCRUMB);
                // The first item always links to the root page and shows the root's full path. On
                // the root page the relative path is empty, so this is the only item.
                bc.with(ol);

                //Add root item
                ol.with(TagCreator.li(TagCreator.a(pathWalker.getRoot().getFullPath().toString()).withHref(this.reportBase + "_byfolder.html")).withClass(BootStrapStyle.BS_BREADCRUMB_ITEM));

                //If we arent on the rootpage then add the breadcrumbs
                if (isRootPage == false) {
                    List<Integer> counters = new ArrayList<>();
                    //Add previous folders, walking up from the current folder
                    PathWalker.Node currentNode = node;
                    // Collects the counters of the ancestors that lie between the root and the
                    // node, nearest first. For root/A/B/C the relative path has three names, so
                    // the loop runs twice and collects the counters of B and then A.
                    for (int i = 0; i < path.getNameCount() - 1; i++) {
                        // Once a parent is missing, currentNode becomes null, and every later step
                        // also finds no parent.
                        PathWalker.Node parentNode = currentNode != null ? currentNode.getParent() : null;
                        if (parentNode != null)
                        {
                            counters.add(parentNode.getCounter());
                        }
                        else
                        {
                            MainWindow.logger.severe(node.getFullPath() + "NOPARENT");
                        }
                        currentNode = parentNode;
                    }
                    //Folders need to be in correct ascenting order
                    Collections.reverse(counters);

                    //Add current folder (will be counter)
                    counters.add(node.getCounter());

                    // After the reverse and the append, the counters line up with the path names:
                    // for A/B/C they are [A, B, C], so each crumb links to reportBase_byfolder
                    // plus the formatted counter of that level, the same name
                    // createSubFolderHtmlPage gives that folder's page.
                    for (int i = 0; i < path.getNameCount(); i++) {
                        ol.with(TagCreator.li(TagCreator.a(path.getName(i).toString()).withHref(this.reportBase + "_byfolder" + nf.format(counters.get(i)) + ".html")).withClass(BootStrapStyle.BS_BREADCRUMB_ITEM));
                    }
                }

                sb.append(Html.rendern(bc));
            }
        }
        catch(IllegalArgumentException iae)
        {
            // Reported through Errors rather than thrown, so one folder with paths that cannot be
            // related does not stop the remaining pages.
            Errors.addError("Unable to resolve breadcrumbs" + pathWalker.getRoot().getFullPath() + ":" + node.getFullPath(), iae);
        }
    }


    /**
     * Create the html file for this folder
     *
     * return summed totals of the folder contents
     */
    private SongGroupSummary createSubFolderHtmlPage(PathWalker.Node node) {
        // Totals start at zero. A folder with no children and no summary of its own returns all
        // zeros.
        SongGroupSummary totalFolder = new SongGroupSummary();
        Writer fw;
        try {
            StringBuilder sb = new StringBuilder();
            // Unlike the root page, a subfolder page is a complete document, with the shared page
            // start and, further down, the page end. Its onload-style argument runs checkFilter().
            sb.append(BootstrapReports.getReportPageStart(isPreview, this.reportTitle, menuItems, "checkFilter();"));
            sb.append("<div class='card' style='border:0'>\n<div class='card-body'>\n" + Html.rendern(TagCreator.h1(reportTitle + " " + currentReportId)));
            sb.append(Html.rendern(TagCreator.h2(InfoMessage.MSG_BROWSE_BY_FOLDER.getMsg())));
            sb.append(Html.rendern(TagCreator.p(InfoMessage.MSG_BROWSE_BY_FOLDER_TOOLTIP.getMsg()).withClass(CssStyle.INFOTIP_CLASS)));
            createBreadCrumbs(node, sb, false);

            ContainerTag textFilters= TagCreator.div().withClass(BootStrapStyle.BS_FORM_ROW);
            textFilters.with(this.addSearch("browseByFolderPageFilter();"));
            textFilters.with(TagCreator.span().withClass(BootStrapStyle.BS_MARGIN_RIGHT_TWO));
            textFilters.with(addShowLabelsFilter());
            sb.append(Html.rendern(textFilters));

            //Add sub folders
            ContainerTag grid = TagCreator.div().withStyle("display:grid;grid-template-columns: repeat(auto-fill, minmax(200px, 1fr));grid-gap: 5px;");
            // Children are visited in the iteration order of the node's child map, and that order
            // is also the order of the tiles.
            for (Map.Entry<String, PathWalker.Node> child : node.getChildren().entrySet()) {
                SongGroupSummary fs;
                //Subfolder
                if (child.getValue().getChildren().size() > 0) {
                    // Recursion writes the child's page first and returns the child's summed
                    // totals, so the tile shows counts for the whole subtree and not only for the
                    // child's own files.
                    fs = createSubFolderHtmlPage(child.getValue());
                    // The tile image is looked up by a name derived from the child's full path.
                    // displayFolderImageHref falls back to the generic folder image when that file
                    // does not exist.
                    File reportImage = new File(Platform.getPlatformReportImagesFolder(), SongSaver.convertPathToName(child.getValue().getFullPath()) + ".jpg");
                    String folderHref = this.reportBase + "_byfolder" + nf.format(child.getValue().getCounter()) + ".html";
                    grid.with(addImageTile(fs, folderHref, child.getKey(), reportImage));
                } else {
                    // A leaf's counts come straight from the summary map. Its tile links to the
                    // summary's own href instead of a by-folder page.
                    fs = folderSummaryMap.get(child.getValue().getFullPath().toString());
                    File reportImage = new File(Platform.getPlatformReportImagesFolder(), SongSaver.convertPathToName(child.getValue().getFullPath()) + ".jpg");
                    grid.with(addImageTile(fs, fs.getHref(), child.getKey(), reportImage));
                }
                // Totals are summed over child tiles here. The files directly in this folder are
                // added to the totals after this loop.
                totalFolder.setFilesCount(totalFolder.getFilesCount() + fs.getFilesCount());
                // For example, children with 4 and 6 modified files give this folder a modified
                // count of 10 before its direct files are added.
                totalFolder.setFilesModifiedCount(totalFolder.getFilesModifiedCount() + fs.getFilesModifiedCount());
                totalFolder.setMusicbrainzCount(totalFolder.getMusicbrainzCount() + fs.getMusicbrainzCount());
                totalFolder.setDiscogsCount(totalFolder.getDiscogsCount() + fs.getDiscogsCount());
            }

            //Files directly in the current folder
            SongGroupSummary direct = folderSummaryMap.get(node.getFullPath().toString());
            if (direct != null) {
                totalFolder.setFilesCount(totalFolder.getFilesCount() + direct.getFilesCount());
                totalFolder.setFilesModifiedCount(totalFolder.getFilesModifiedCount() + direct.getFilesModifiedCount());
                totalFolder.setMusicbrainzCount(totalFolder.getMusicbrainzCount() + direct.getMusicbrainzCount());
                totalFolder.setDiscogsCount(totalFolder.getDiscogsCount() + direct.getDiscogsCount());
            }
            // Adds a separate tile for those direct files, using the same summary that was just
            // added to the totals.
            addFilesDirectlyInFolder(grid, node);

            sb.append(Html.rendern(grid));
            sb.append(Html.rendern(javascript));
            // Hides the element with id 'return' when the page is opened from the local file
            // system instead of being served.
            sb.append(Html.rendern(TagCreator.div(TagCreator.script(TagCreator.rawHtml("if(window.location.protocol=='file:') { document.getElementById('return').style.visibility='hidden' }")))));
            sb.append(BootstrapReports.getReportPageEnd());
            // The page name uses this node's counter, the same name that the parent tile and the
            // breadcrumbs link to.
            fw = getKeyedWriter(this.reportBase, reportBase + "_byfolder" + nf.format(node.getCounter()));
            // The writer is closed even when the write fails. The IOException then reaches the
            // outer catch.
            try {
                fw.write(sb.toString());
            } finally {
                fw.close();
            }

        } catch (IOException ioe) {
            // A failed write is logged only. The totals are still returned, so the parent tile
            // still shows correct counts for this folder.
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
        return totalFolder;
    }

    /**
     * Get Javascript
     *
     * @return
     */
    private Tag getJavascript() {
       // Inlines the contents of the browsebyfolder.js resource into the page, so the generated
       // pages do not need a separate script file.
       return TagCreator.scriptWithInlineFile("/javascript/browsebyfolder.js");

    }

    /**
     * Add files that are directly in this folder
     *
     * @param grid
     * @param node
     */
    private void addFilesDirectlyInFolder(ContainerTag grid, PathWalker.Node node) {
        // Only an inner folder gets this tile. A folder with no children is already shown as its
        // own tile by its parent.
        if (node.getChildren().size() > 0)
        {
            SongGroupSummary fs = folderSummaryMap.get(node.getFullPath().toString());
            if(fs!=null) {
                // This File is a relative path, so displayFolderImageHref checks it for existence
                // against the process working directory.
                grid.with(addImageTile(fs, fs.getHref(), InfoMessage.MSG_FILES_IN_FOLDER.getMsg(), new File("../style/images/folder.jpg")));
            }
        }
    }


    /**
     * Builds one grid tile: a 200px image linking to href, with two rows of badges laid over the
     * image at fixed offsets, and a caption link to the same href.
     */
    protected ContainerTag addImageTile(SongGroupSummary fs, String href, String caption, File imageUrl) {
        // MusicBrainz and Discogs badges are green when their count equals the file count and
        // amber otherwise. With 10 files and 10 MusicBrainz matches the badge is green; with 7 it
        // is amber. A tile with 0 files and 0 matches also gets green. The updated badge appears
        // only when the modified count is above zero.
        return TagCreator.div(
                TagCreator.figure(
                        displayFolderImageHref(imageUrl).withHref(href),
                        TagCreator.div(
                                TagCreator.div(InfoMessage.MSG_FILES.getMsg(fs.getFilesCount())).withClasses(BS_BADGE, BS_MARGIN_LEFT_TWO, BS_BADGE_PRIMARY),
                                iff(fs.getFilesModifiedCount() > 0, TagCreator.div(InfoMessage.MSG_FILES_UPDATED.getMsg(fs.getFilesModifiedCount())).withClasses(BS_BADGE, BS_MARGIN_LEFT_ONE, BS_BADGE_SECONDARY))
                        ).withStyle("position:absolute; top:144px;"),
                        TagCreator.div(
                                iffElse(fs.getMusicbrainzCount() == fs.getFilesCount(),
                                        TagCreator.div(TagCreator.rawHtml(fs.getMusicbrainzCount() + "&nbsp;" + TextLabel.MUSICBRAINZ_SHORTNAME.getMsg())).withClasses(BS_BADGE, BS_MARGIN_LEFT_TWO, BS_BADGE_SUCCESS),
                                        TagCreator.div(TagCreator.rawHtml(fs.getMusicbrainzCount() + "&nbsp;" + TextLabel.MUSICBRAINZ_SHORTNAME.getMsg())).withClasses(BS_BADGE, BS_MARGIN_LEFT_TWO, BS_BADGE_WARNING)),
                                iffElse(fs.getDiscogsCount() == fs.getFilesCount(),
                                        TagCreator.div(TagCreator.rawHtml(fs.getDiscogsCount() + "&nbsp;" + TextLabel.DISCOGS.getMsg())).withClasses(BS_BADGE, BS_MARGIN_LEFT_TWO, BS_BADGE_SUCCESS),
                                        TagCreator.div(TagCreator.rawHtml(fs.getDiscogsCount() + "&nbsp;" + TextLabel.DISCOGS.getMsg())).withClasses(BS_BADGE, BS_MARGIN_LEFT_TWO, BS_BADGE_WARNING))
                        ).withStyle("position:absolute; top:166px;"),
                        TagCreator.figcaption(
                                TagCreator.a(caption).withHref(href).withClass("link")).withClass(BS_FIGURE_CAPTION)).withClass(BS_FIGURE).withStyle("position:relative")
        ).withClass("tile");

    }

    /**
     * Create Root Page
     *
     * @param node
     */
    private SongGroupSummary createRootPage(PathWalker.Node node) {

        MainWindow.logger.severe(node.getFullPath() + ":" + node.getFileCount());
        Writer fw;
        SongGroupSummary totalFolder = new SongGroupSummary();
        try {

            // The root page goes to a fixed name inside a subfolder of the report folder named
            // after the report base. Breadcrumbs link back to it as reportBase_byfolder.html.
            File rootFile = new File(Platform.getPlatformReportFolder() + File.separator + this.reportBase, this.reportBase + "_byfolder.html");

            //Create all the html for sub folders (so we know values to show in table)
            StringBuilder sb = new StringBuilder();
            // Only a page fragment is written here: there is no page start, page end or title
            // heading, unlike the subfolder pages.
            sb.append(Html.rendern(TagCreator.h2(InfoMessage.MSG_BROWSE_BY_FOLDER.getMsg())));
            sb.append(Html.rendern(TagCreator.p(InfoMessage.MSG_BROWSE_BY_FOLDER_TOOLTIP.getMsg()).withClass(CssStyle.INFOTIP_CLASS)));
            // Passing true limits the breadcrumb to the single root item.
            createBreadCrumbs(node, sb, true);

            ContainerTag textFilters= TagCreator.div().withClass(BootStrapStyle.BS_FORM_ROW);
            textFilters.with(this.addSearch("browseByFolderPageFilter();"));
            textFilters.with(TagCreator.span().withClass(BootStrapStyle.BS_MARGIN_RIGHT_TWO));
            textFilters.with(addShowLabelsFilter());
            sb.append(Html.rendern(textFilters));


            ContainerTag grid = TagCreator.div().withStyle("display:grid;grid-template-columns: repeat(auto-fill, minmax(200px, 1fr));grid-gap: 5px;");
            // Same tile logic as createSubFolderHtmlPage. Each inner child's recursive call writes
            // that child's whole subtree of pages.
            for (Map.Entry<String, PathWalker.Node> child : node.getChildren().entrySet()) {
                SongGroupSummary fs;
                //Subfolder
                if (child.getValue().getChildren().size() > 0) {
                    fs = createSubFolderHtmlPage(child.getValue());
                    File reportImage = new File(Platform.getPlatformReportImagesFolder(), SongSaver.convertPathToName(child.getValue().getFullPath()) + ".jpg");
                    String folderHref = this.reportBase + "_byfolder" + nf.format(child.getValue().getCounter()) + ".html";
                    grid.with(addImageTile(fs, folderHref, child.getKey(), reportImage));
                } else {
                    fs = folderSummaryMap.get(child.getValue().getFullPath().toString());
                    File reportImage = new File(Platform.getPlatformReportImagesFolder(), SongSaver.convertPathToName(child.getValue().getFullPath()) + ".jpg");
                    grid.with(addImageTile(fs, fs.getHref(), child.getKey(), reportImage));
                }
                // The root's totals add up its child tiles only. Counts for files directly in the
                // root are shown on their own tile but are not added here.
                totalFolder.setFilesCount(totalFolder.getFilesCount() + fs.getFilesCount());
                totalFolder.setFilesModifiedCount(totalFolder.getFilesModifiedCount() + fs.getFilesModifiedCount());
                totalFolder.setMusicbrainzCount(totalFolder.getMusicbrainzCount() + fs.getMusicbrainzCount());
                totalFolder.setDiscogsCount(totalFolder.getDiscogsCount() + fs.getDiscogsCount());

            }
            addFilesDirectlyInFolder(grid, node);
            sb.append(Html.rendern(grid));
            sb.append(Html.rendern(javascript));
            // Written through a UTF-8 writer from the by-folder section, not through the keyed
            // writer the subfolder pages use.
            fw = AbstractByFolderSection.getUTF8Writer(rootFile);
            try {
                fw.write(sb.toString());
            } finally {
                fw.close();
            }

        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
        return totalFolder;
    }

    /**
     * Return hyperlink to image that is used to display as folder representative
     *
     * @param reportImage
     * @return
     */
    private ContainerTag displayFolderImageHref(File reportImage) {
        // Returns an anchor with no href of its own; addImageTile sets the href on it.
        DomContent imgHref;
        Path imagePath = null;
        try
        {
            // A path that the platform cannot represent leaves imagePath null, which selects the
            // default image below.
            imagePath = reportImage.toPath();
        }
        catch(InvalidPathException e)
        {
            //Dont care
        }
        // When the file exists, the img src uses only the file's name under ../images/, relative
        // to the page, not its location on disk. Otherwise it points to the shared folder image.
        imgHref = iffElse(imagePath != null && Files.exists(imagePath),
                TagCreator.img()
                        .withSrc("../images/" + reportImage.getName())
                        .withClasses(BS_FIGURE_IMG)
                        .attr(Html.WIDTH, 200)
                        .attr(Html.HEIGHT, 200),
                TagCreator.img()
                        .withSrc("../style/images/folder.jpg")
                        .withClasses(BS_FIGURE_IMG)
                        .attr(Html.WIDTH, 200)
                        .attr(Html.HEIGHT, 200));
        return TagCreator.a(imgHref);
    }
}
