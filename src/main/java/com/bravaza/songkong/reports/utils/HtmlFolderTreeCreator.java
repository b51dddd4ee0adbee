package com.bravaza.songkong.reports.utils;

import com.bravaza.songkong.analyse.filename.FileNameFormatter;
import com.bravaza.songkong.server.fs.PathWalker;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Html;
import com.bravaza.songlayer.utils.Base64Coder;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.DomContent;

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
 * Creating html Tree for folders with recursion to build html ul and li elements
 */
public class HtmlFolderTreeCreator {

    //Incrementing Counter to use as ids
    private static int counter = 0;

    /**
     * Create tree for set of paths
     * @param keys
     */
    public static String createTree(String reportBase, Set<String> keys, boolean isCreateLinks, boolean isHide) {
        // Builds a nested ul/li tree of the given paths inside a div with id 'songchanges'.
        StringBuilder sb = new StringBuilder();
        PathWalker pathWalker = new PathWalker();
        for(String key:keys)
        {
            try
            {
                // An invalid path is logged and skipped, so it is missing from the tree.
                pathWalker.addPath(Paths.get(key), 0);
            }
            catch(InvalidPathException ipe)
            {
                MainWindow.logger.log(Level.SEVERE, key + ":" + ipe.getMessage(), ipe);
            }
        }
        HtmlFolderTreeCreator.printHtml(reportBase, pathWalker, sb, isCreateLinks, isHide);
        return sb.toString();
    }

    /**
     * Prints the HTML representing the tree. It goes recursive and skips the root, using the
     * first level of files/folders as the top level of the tree. If a folder contains only one
     * subfolder no nested ul will be created, the folder names are merged instead.
     *
     * @param node
     * @param mergedNodes
     * @param sb
     */
    private static void printHtml(String reportBase, PathWalker.Node node, List<String> mergedNodes, StringBuilder sb, boolean isCreateLinks) {
        //Skip this node, and merge with next node if there is only one sub-node which is a folder
        Map<String, PathWalker.Node> children = node.getChildren();
        // A single child that is itself a folder is not printed on its own. Its name is queued in
        // mergedNodes. For example, music then rock with children a and b prints one item
        // "music/rock/" that contains a and b.
        if ((children.size() == 1) && !children.entrySet().iterator().next().getValue().getChildren().isEmpty()) {
            mergedNodes.add(children.entrySet().iterator().next().getKey());
            printHtml(reportBase, children.entrySet().iterator().next().getValue(), mergedNodes, sb, isCreateLinks);
        }
        //Have merged nodes, display them as a single node
        else if (!mergedNodes.isEmpty()) {
            sb.append("<ul>\n");
            sb.append("<li id='phtml_" + counter++ + "'>\n");
            sb.append("<a href='#'>");
            for (String nextPathComponent : mergedNodes) {
                // text() escapes each component so folder names are not read as markup.
                sb.append(TagCreator.text(nextPathComponent + File.separator).render());
            }
            sb.append("</a>\n");
            // Cleared before recursing on the same node. The node has no single folder child, so
            // the call goes to the last branch and prints its children, and deeper merges start
            // from an empty list.
            mergedNodes.clear();
            printHtml(reportBase, node, mergedNodes, sb, isCreateLinks);
            sb.append("</li>\n");
            sb.append("</ul>\n");
        } else {
            sb.append("<ul>\n");
            for (Map.Entry<String, PathWalker.Node> child : children.entrySet()) {
                // For each child, if it's a folder (i.e. it has sub-elements), create another "printHtml()", otherwise just use it
                if (!child.getValue().getChildren().isEmpty()) {
                    // This is a folder
                    sb.append("<li id='phtml_" + counter++ + "'>\n");
                    sb.append("<a href='#'>");
                    sb.append(TagCreator.text(child.getKey()).render());
                    sb.append("</a>\n");
                    printHtml(reportBase, child.getValue(), mergedNodes, sb, isCreateLinks);
                    sb.append("</li>\n");
                } else {
                    //Provide a link to contents of group
                    if (isCreateLinks) {
                        // The link name is the Base64 of the MD5 of the UTF-8 full path, made
                        // filename-safe because Base64 can contain '/' and '+'. It must match the
                        // name of the body page written for that group.
                        String parentKey = CharBuffer.wrap(Base64Coder.encode(getDataDigest(child.getValue().getFullPath().toString().getBytes(Charset.forName("UTF-8"))))).toString();
                        ContainerTag li = TagCreator.li(
                                TagCreator.a(child.getKey()).withHref(reportBase + "_body_" + makeKeyFilenameSafe(parentKey) + ".html").withTarget(Html.BLANK)
                        ).withId("phtml_" + counter);
                        sb.append(Html.rendern(li));
                        counter++;
                    } else {
                        //Plain tree item without a link
                        ContainerTag li = TagCreator.li(
                                TagCreator.a(child.getKey()).withHref("#")
                        ).withId("phtml_" + counter);
                        sb.append(Html.rendern(li));
                        counter++;
                    }
                }
            }
            sb.append("</ul>\n");

        }
    }


    /**
     * prints the HTML representing the tree. It goes recursive and skips the root, using the
     * first level of files/folders as the top level of the tree. If a folder contains only one
     * subfolder no nested ul will be created.
     *
     * @param pathWalker
     * @param sb
     */
    public static void printHtml(String reportBase, PathWalker pathWalker, StringBuilder sb, boolean isCreateLinks, boolean isHide)
    {
        // Reset on each call so ids in one tree start at phtml_1.
        counter = 1;
        if(isHide)
        {
            sb.append("<div  style='display: none' id='songchanges'>");
        }
        else
        {
            sb.append("<div id='songchanges'>");
        }
        HtmlFolderTreeCreator.printHtml(reportBase, pathWalker.getRoot(), new ArrayList<String>(), sb, isCreateLinks);
        sb.append("</div>\n");
    }


    /**
     * Gets the MD5 digest for the data
     *
     * @param imageData
     * @return
     */
    public static byte[] getDataDigest(byte[] imageData) {
        MessageDigest md;
        try
        {
            // Every Java platform is required to provide MD5, so this exception is not expected.
            md = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException nsae)
        {
            throw new RuntimeException(nsae);
        }
        md.reset();
        md.update(imageData);
        return md.digest();
    }

    /**
     * Make the key safe to use as part of a filename
     *
     * @param unformattedKey
     * @return
     */
    public static String makeKeyFilenameSafe(String unformattedKey) {
        return FileNameFormatter.getInstance().correctValue(unformattedKey);
    }
}
