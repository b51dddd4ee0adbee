/*
 * Offers only the first three album-match choices as a labelled drop-down: no filter, without
 * match and with match. It reuses the labels, the index values "1" to "3" and the element ids of
 * AlbumMatchFilter, so a lookup by that id finds whichever of the two was rendered. It does not
 * implement DataSourceFilter, so addFilter builds each option inline from getLabel() and
 * getIndex().
 */
package com.bravaza.songkong.reports.filters;

import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSGrid;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.*;

/**
 * Album match filter without the split and partial match options
  */
public enum AlbumMatchWithoutSplitFilter
{
    NO_FILTER (TextLabel.FILTER_ALBUMMATCH_OPTION1,"1"),
    WITHOUT_ALBUM_MATCH (TextLabel.FILTER_ALBUMMATCH_OPTION2,"2"),
    /**
     * These labels and indexes equal the matching AlbumMatchFilter constants, which keeps a shared
     * option value meaning the same choice.
     */
    WITH_ALBUM_MATCH (TextLabel.FILTER_ALBUMMATCH_OPTION3, "3");

    private TextLabel label;
    private String index;
    /**
     * The same ids as AlbumMatchFilter, so at most one of the two can be on a page without
     * duplicate element ids.
     */
    public static final String SELECT_ALBUM_MATCH_FILTER = "selectAlbumMatchFilter";
    public static final String SELECT_ALBUM_MATCH_FILTER_LABEL = "selectAlbumMatchFilterLabel";

    AlbumMatchWithoutSplitFilter(TextLabel label, String index)
    {
        this.label = label;
        this.index = index;
    }

    public TextLabel getLabel()
    {
        return label;
    }

    public String getName()
    {
        return label.getMsg();
    }

    public String toString()
    {
        // Gives the label text, not the constant name; use getIndex() or name() where a fixed key
        // is needed.
        return getName();
    }

    public String getIndex()
    {
        return index;
    }

    public static void addFilter(ContainerTag filters, String javascriptFunction)
    {
        // Appends one column div holding the title label and the select. NO_FILTER is explicitly
        // marked selected, so the page opens unfiltered. javascriptFunction passes through
        // String.format with no arguments before becoming the onchange handler, so any literal
        // percent sign in it must be doubled.
        filters.with(
                div(
                    label(TextLabel.FILTER_ALBUMMATCH_TITLE.getMsg())
                        .attr(Html.FOR,SELECT_ALBUM_MATCH_FILTER)
                        .withId(SELECT_ALBUM_MATCH_FILTER_LABEL)
                        .withClass(BSForm.BS_FORM_LABEL),
                    select(option(NO_FILTER.getLabel().getMsg())
                            .withValue(NO_FILTER.getIndex())
                            .attr(Html.SELECTED, Html.SELECTED),
                            option(WITHOUT_ALBUM_MATCH.getLabel().getMsg())
                                    .withValue(WITHOUT_ALBUM_MATCH.getIndex()),
                            option(WITH_ALBUM_MATCH.getLabel().getMsg())
                                    .withValue(WITH_ALBUM_MATCH.getIndex())

                    )
                                .withId(SELECT_ALBUM_MATCH_FILTER)
                                .withClasses(BSForm.BS_FORM_SELECT)
                                .attr("aria-labelledby", SELECT_ALBUM_MATCH_FILTER_LABEL)
                                .attr(Html.ONCHANGE,String.format(javascriptFunction))
                ).
                        withClasses(BSGrid.COL_AUTO_XSMALL));

    }
}
