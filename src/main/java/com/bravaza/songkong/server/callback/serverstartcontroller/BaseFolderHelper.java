/*
 * Builds an HTML table with j2html that shows each folder split into a base part and a sub part.
 * Each row has read-only text inputs for the two parts and left and right buttons whose onclick
 * calls the page's shift_left or shift_right script, passing the platform's path separator and the
 * row index. Inputs are named basefolder0, subfolder0, basefolder1 and so on, so the submitted
 * form can be read back by index. When the splitter is not enabled, the labels are greyed and the
 * row buttons carry the disabled attribute, while the inputs stay read-only either way.
 */
package com.bravaza.songkong.server.callback.serverstartcontroller;

import com.bravaza.songkong.analyse.multiselectoption.DistinctBaseSubFolder;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.server.bootstrap.BSText;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.Platform;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.util.List;

import static j2html.TagCreator.*;

public class BaseFolderHelper
{

    public static final String FIELDNAME_BASEFOLDER = "basefolder";
    public static final String FIELDNAME_SUBFOLDER = "subfolder";

    /**
     * The Java escapes produce '\\' in the generated JavaScript, a string holding one backslash;
     * %d is filled with the row index.
     */
    public static final String WINDOWS_SHIFT_LEFT_FUNCTION = "shift_left('\\\\',%d);";
    public static final String WINDOWS_SHIFT_RIGHT_FUNCTION = "shift_right('\\\\',%d);";
    public static final String UNIX_SHIFT_LEFT_FUNCTION = "shift_left('/',%d);";
    public static final String UNIX_SHIFT_RIGHT_FUNCTION = "shift_right('/',%d);";

    public static Tag createLeftButton(int index)
    {
        //Shift left
        Tag left = button(img().withSrc("style/images/left_grey.png")).withType(Html.BUTTON).withClasses(BSButton.bsButton(), BSButton.bsButtonSecondary(), BSButton.bsButtonSmall());
        // The separator follows the platform the server runs on, so the script splits on a
        // backslash under Windows and on '/' otherwise.
        if (Platform.isWindows())
        {
            //Windows
            left.attr(Html.ONCLICK, String.format(WINDOWS_SHIFT_LEFT_FUNCTION, index));
        }
        else
        {
            //Unix
            left.attr(Html.ONCLICK, String.format(UNIX_SHIFT_LEFT_FUNCTION, index));
        }
        return left;
    }

    public static Tag createRightButton(int index)
    {
        //Shift Right
        Tag right = button(img().withSrc("style/images/right_grey.png")).withType(Html.BUTTON).withClasses(BSButton.bsButton(), BSButton.bsButtonSecondary(), BSButton.bsButtonSmall());
        if (Platform.isWindows())
        {
            right.attr(Html.ONCLICK, String.format(WINDOWS_SHIFT_RIGHT_FUNCTION, index));
        }
        else
        {
            right.attr(Html.ONCLICK, String.format(UNIX_SHIFT_RIGHT_FUNCTION, index));
        }
        return right;
    }

    protected static Tag addDisabled(Tag tag)
    {
        return addDisabled(tag, true);
    }

    /**
     * Sets the attribute on the given tag itself and returns that same tag so calls can be
     * chained; with false the tag comes back untouched.
     */
    protected static Tag addDisabled(Tag tag, boolean isDisabled)
    {
        if (isDisabled)
        {
            tag.attr(Html.DISABLED, Html.DISABLED);
            return tag;
        }
        else
        {
            return tag;
        }
    }

    /**
     * Read-only rather than disabled, because browsers leave disabled inputs out of a form
     * submission, while read-only values are still sent.
     */
    protected static Tag addReadOnly(Tag tag)
    {
        return addReadOnly(tag, true);
    }

    protected static Tag addReadOnly(Tag tag, boolean isReadOnly)
    {
        if (isReadOnly)
        {
            tag.attr(Html.READONLY, Html.READONLY);
            return tag;
        }
        else
        {
            return tag;
        }
    }

    public static ContainerTag createBaseSubFolderSplitter(List<DistinctBaseSubFolder> dbsfs, boolean isEnabled)
    {
        Tag baseFolderLabel = label(TextLabel.BASEFOLDER.getMsg()).attr(Html.ALIGN, Html.LEFT);
        Tag subFolderLabel = label(TextLabel.SUBFOLDER.getMsg()).attr(Html.ALIGN, Html.LEFT);
        if(!isEnabled)
        {
            baseFolderLabel.withClass(BSText.BS_TEXT_BODY_SECONDARY);
            subFolderLabel.withClass(BSText.BS_TEXT_BODY_SECONDARY);
            addDisabled(createLeftButton(0));
            addDisabled(createRightButton(0));
        }

        ContainerTag tableBody = tbody();

        Tag baseFolder;
        Tag subFolder;
        // One row per entry, so an empty list gives a table with only the header row. For example,
        // index 2 yields ids basefolder2 and subfolder2, and on Unix its buttons call
        // shift_left('/',2) and shift_right('/',2).
        for (int i = 0; i < dbsfs.size(); i++)
        {
            baseFolder = addReadOnly(input()).withType(Html.TEXT)
                    .withId(FIELDNAME_BASEFOLDER + i)
                    .withName(FIELDNAME_BASEFOLDER + i)
                    .withValue(dbsfs.get(i).getBase())
                    .withClass(BSText.BS_BG_BODY_SECONDARY);
            subFolder = addReadOnly(input()).withType(Html.TEXT)
                    .withId(FIELDNAME_SUBFOLDER + i)
                    .withName(FIELDNAME_SUBFOLDER + i)
                    .withValue(dbsfs.get(i).getSub())
                    .withClass(BSText.BS_BG_BODY_SECONDARY);
            // Only the buttons depend on isEnabled; the two inputs were already made read-only
            // above.
            tableBody.with
                    (
                        tr
                        (
                            td(baseFolder),
                            td(subFolder),
                            td(addDisabled(createLeftButton(i), !isEnabled)),
                            td(addDisabled(createRightButton(i), !isEnabled))
                        )
                    );
        }
        ContainerTag table = table
                (
                    thead
                    (
                        tr
                        (
                            td(baseFolderLabel),
                            td(subFolderLabel).attr(Html.COLSPAN, "3")
                        )
                    ),
                    tableBody
                );
        ContainerTag baseFolderSplitter = div(table).withClasses(BSStyle.BS_MARGIN_LEFTRIGHT_TWO);
        return baseFolderSplitter;
    }
}
