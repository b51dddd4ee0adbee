/*
 * Defines the five album-match filter choices and renders them as a labelled drop-down inside a
 * container the caller supplies. Each constant pairs a display label with an index from "1" to
 * "5". Because the enum implements DataSourceFilter, addFilter can build every option with the
 * shared addOption helper. That helper uses the label message as the option text and the index as
 * the option value, so the change handler sees the index.
 */
package com.bravaza.songkong.reports.filters;

import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSGrid;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.*;

public enum AlbumMatchFilter implements DataSourceFilter
{
    /**
     * No option gets the selected attribute in addFilter, so the browser shows the first option
     * listed, NO_FILTER, when the page loads.
     */
    NO_FILTER (TextLabel.FILTER_ALBUMMATCH_OPTION1,"1"),
    WITHOUT_ALBUM_MATCH (TextLabel.FILTER_ALBUMMATCH_OPTION2,"2"),
    WITH_ALBUM_MATCH (TextLabel.FILTER_ALBUMMATCH_OPTION3, "3"),
    WITH_SPLIT_MATCH (TextLabel.FILTER_ALBUMMATCH_OPTION4, "4"),
    WITH_PARTIAL_MATCH (TextLabel.FILTER_ALBUMMATCH_OPTION5, "5");
    private TextLabel label;
    /**
     * Index is the option value; the first three match AlbumMatchWithoutSplitFilter, so a given
     * value means the same choice whichever select is rendered.
     */
    private String index;
    /**
     * AlbumMatchWithoutSplitFilter uses these same element ids, so a page holding both would
     * repeat them.
     */
    public static final String SELECT_ALBUM_MATCH_FILTER = "selectAlbumMatchFilter";
    public static final String SELECT_ALBUM_MATCH_FILTER_LABEL = "selectAlbumMatchFilterLabel";

    AlbumMatchFilter(TextLabel label, String index)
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

    /**
     * Returns the label text rather than the constant name, so a stable key should come from
     * getIndex() or name().
     */
    public String toString()
    {
        return getName();
    }

    public String getIndex()
    {
        return index;
    }

    public static void addFilter(ContainerTag filters, String javascriptFunction)
    {
        // javascriptFunction becomes the onchange handler after String.format with no arguments,
        // so a literal percent sign in it must be written as %%. The label's for attribute and the
        // select's aria-labelledby tie the two elements together by id.
        filters.with(
                div(label(TextLabel.FILTER_ALBUMMATCH_TITLE.getMsg())
                        .attr(Html.FOR,SELECT_ALBUM_MATCH_FILTER)
                        .withId(SELECT_ALBUM_MATCH_FILTER_LABEL)
                        .withClass(BSForm.BS_FORM_LABEL),
                        select(DataSourceFilter.addOption(NO_FILTER),
                                DataSourceFilter.addOption(WITHOUT_ALBUM_MATCH),
                                DataSourceFilter.addOption(WITH_ALBUM_MATCH),
                                DataSourceFilter.addOption(WITH_SPLIT_MATCH),
                                DataSourceFilter.addOption(WITH_PARTIAL_MATCH)
                                )
                                .withId(SELECT_ALBUM_MATCH_FILTER)
                                .withClasses(BSForm.BS_FORM_SELECT)
                                .attr("aria-labelledby", SELECT_ALBUM_MATCH_FILTER_LABEL)
                                .attr(Html.ONCHANGE,String.format(javascriptFunction))
                ).
                        withClasses(BSGrid.COL_AUTO_XSMALL));
    }
}
