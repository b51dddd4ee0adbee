/*
 * Renders the five-choice album-match drop-down under a Discogs heading. The option labels and the
 * index values "1" to "5" are the generic album-match ones, so only the heading and the element
 * ids set this select apart. Implementing DataSourceFilter lets addFilter build each option with
 * addOption. That helper marks none as selected, so NO_FILTER shows first by list order.
 */
package com.bravaza.songkong.reports.filters;

import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSGrid;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.*;

public enum DiscogsAlbumMatchFilter implements DataSourceFilter
{
    NO_FILTER (TextLabel.FILTER_ALBUMMATCH_OPTION1,"1"),
    WITHOUT_DISCOGS_MATCH(TextLabel.FILTER_ALBUMMATCH_OPTION2,"2"),
    WITH_DISCOGS_MATCH (TextLabel.FILTER_ALBUMMATCH_OPTION3, "3"),
    WITH_SPLIT_MATCH (TextLabel.FILTER_ALBUMMATCH_OPTION4, "4"),
    WITH_PARTIAL_MATCH (TextLabel.FILTER_ALBUMMATCH_OPTION5, "5");
    private TextLabel label;
    private String index;
    /**
     * These ids are shared with DiscogsAlbumWithoutSplitMatchFilter, so only one of the two can be
     * on a page without repeating ids.
     */
    public static final String FILTER_NAME = "selectDiscogsAlbumMatchFilter";
    public static final String FILTER_LABEL = "selectDiscogsAlbumMatchFilterLabel";

    DiscogsAlbumMatchFilter(TextLabel label, String index)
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
     * Returns the label message, not the constant name.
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
        // javascriptFunction goes through String.format with no arguments before it becomes the
        // onchange handler, so a literal percent sign must be written as %%.
        filters.with(
        div(label(TextLabel.CHART_DISCOGS.getMsg())
                .attr(Html.FOR, FILTER_NAME)
                .withId(FILTER_LABEL)
                .withClass(BSForm.BS_FORM_LABEL),
                select(DataSourceFilter.addOption(NO_FILTER),
                        DataSourceFilter.addOption(WITHOUT_DISCOGS_MATCH),
                        DataSourceFilter.addOption(WITH_DISCOGS_MATCH),
                        DataSourceFilter.addOption(WITH_SPLIT_MATCH),
                        DataSourceFilter.addOption(WITH_PARTIAL_MATCH)
                )
                .withId(FILTER_NAME)
                .withClasses(BSForm.BS_FORM_SELECT)
                .attr("aria-labelledby", FILTER_LABEL)
                .attr(Html.ONCHANGE,String.format(javascriptFunction))
                ).
                withClasses(BSGrid.COL_AUTO_XSMALL));
    }
}
