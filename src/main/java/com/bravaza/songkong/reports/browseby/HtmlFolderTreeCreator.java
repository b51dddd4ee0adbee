/*
 * Builds the HTML folder tree as nested unordered lists inside a div with id songchanges.
 * createTree loads every key into a PathWalker, logging and skipping keys that are not valid
 * paths, then the public printHtml resets the id counter and starts the private recursive
 * printHtml at the root. The recursion merges chains of single-folder nodes into one entry, lists
 * the children of each remaining folder, and turns leaf nodes into list items. When links are
 * requested, each leaf points to a per-file page named from an MD5 digest of its full path, so the
 * same path always maps to the same page name.
 */
package com.bravaza.songkong.reports.browseby;

import com.bravaza.songkong.analyse.filename.FileNameFormatter;
import com.bravaza.songkong.server.fs.PathWalker;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Html;
import com.bravaza.songlayer.utils.Base64Coder;

import j2html.TagCreator;
import j2html.tags.ContainerTag;

import java.io.File;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Creates a Html tree representing the Folder or Files on a Disk
 */
public class HtmlFolderTreeCreator {
    /**
     * Gives each li a unique phtml_ id within one tree; shared by all calls, reset to 1 at the
     * start of each tree and incremented after every li is written.
     */
    private static int counter = 0;

    public static String createTree(String reportBase, Set<String> keys, boolean isCreateLinks, boolean isHide) {
        StringBuilder sb = new StringBuilder();
        PathWalker pathWalker = new PathWalker();
        for (String key : keys) {
            try {
                // A key that Paths.get rejects is logged and left out, so one bad path does not
                // stop the rest of the tree being built.
                pathWalker.addPath(Paths.get(key),0);
            } catch(InvalidPathException ipe) {
                MainWindow.logger.log(Level.SEVERE, key + ":" + ipe.getMessage(), ipe);
            }
        }
        printHtml(reportBase, pathWalker, sb, isCreateLinks, isHide);
        return sb.toString();
    }

    /**
     * Recursively writes the node's children as nested lists, collapsing chains of single folders into one entry
     */
    private static void printHtml(String reportBase, PathWalker.Node node, List<String> mergedNodes, StringBuilder sb, boolean isCreateLinks) {
        Map<String, PathWalker.Node> children = node.getChildren();

        //Only child which isnt a file so keep collapsing into this folder
        if ((children.size() == 1) && !children.entrySet().iterator().next().getValue().getChildren().isEmpty()) {
            mergedNodes.add(children.entrySet().iterator().next().getKey());
            printHtml(reportBase, children.entrySet().iterator().next().getValue(), mergedNodes, sb, isCreateLinks);
        //Either more than one child (multiple files or folder)
        } else if (!mergedNodes.isEmpty()) {
            sb.append("<ul>\n");
            sb.append("<li id='phtml_"+counter+"'>\n");
            counter++;
            sb.append("<a href='#'>");
            for (String nextPathComponent : mergedNodes) {
                sb.append(escapeHtml(nextPathComponent + File.separator));
            }
            sb.append("</a>\n");
            mergedNodes.clear();
            printHtml(reportBase, node, mergedNodes, sb, isCreateLinks);
            sb.append("</li>\n");
            sb.append("</ul>\n");
        }
        else {
            sb.append("<ul>\n");
            for (Map.Entry<String, PathWalker.Node> child : children.entrySet()) {
                // A child with children of its own is a folder. Here mergedNodes is empty, so any
                // single-folder chain below it starts a fresh merge.
                if (!child.getValue().getChildren().isEmpty()) {
                    sb.append("<li id='phtml_"+counter+"'>\n");
                    counter++;
                    sb.append("<a href='#'>");
                    sb.append(escapeHtml(child.getKey()));
                    sb.append("</a>\n");
                    printHtml(reportBase, child.getValue(), mergedNodes, sb, isCreateLinks);
                    sb.append("</li>\n");
                }
                else {
                    //This is a clickable link to display the file information
                    if(isCreateLinks) {
                        //Fullpath
                        String key = CharBuffer.wrap(Base64Coder.encode(HtmlFolderTreeCreator.getDataDigest(child.getValue().getFullPath().toString().getBytes(Charset.forName("UTF-8"))))).toString();
                        // The page name is reportBase + "_body_" + the filename-safe Base64 form
                        // of the MD5 of the full path's UTF-8 bytes + ".html". The link target
                        // comes from Html.BLANK.
                        ContainerTag li = TagCreator.li(TagCreator.a(child.getKey()).withHref(reportBase+"_body_"+ makeKeyFilenameSafe(key)+".html").withTarget(Html.BLANK)).withId("phtml_"+counter);
                        sb.append(Html.rendern(li));
                        counter++;
                    }
                    else {
                        // Without links, a leaf still gets a numbered li, but its anchor only
                        // points to "#".
                        ContainerTag li = TagCreator.li(TagCreator.a(child.getKey()).withHref("#")).withId("phtml_"+counter);
                        sb.append(Html.rendern(li));
                        counter++;
                    }
                }
            }
            sb.append("</ul>\n");
        }
    }

    public static void printHtml(String reportBase, PathWalker pathWalker, StringBuilder sb, boolean isCreateLinks, boolean isHide) {

        counter = 1;
        // When isHide is set, the tree is written but hidden with an inline display:none style.
        if(isHide) {
            sb.append("<div  style='display: none' id='songchanges'>");
        }
        else {
            sb.append("<div id='songchanges'>");
        }
        printHtml(reportBase, pathWalker.getRoot(), new ArrayList(), sb,isCreateLinks);
        sb.append("</div>\n");
    }

    /**
     * Create MD5 digest of the data
     */
    public static byte[] getDataDigest(byte[] imageData) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nsae) {
            throw new RuntimeException(nsae);
        }
        md.reset();
        md.update(imageData);
        return md.digest();
    }

    /**
     * Passes the Base64 key through FileNameFormatter, which changes characters it will not allow
     * in a file name, so the href matches the file name.
     */
    public static String makeKeyFilenameSafe(String key) {
        return FileNameFormatter.getInstance().correctValue(key);
    }

    /**
     * Replaces the five HTML-special characters with entities and copies every other character as
     * it is. For example, "Tom & Jerry's" becomes "Tom &amp; Jerry&#x27;s".
     */
    private static String escapeHtml(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#x27;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }


}
