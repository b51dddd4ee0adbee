/*
 * Offers the three basic album-match choices under a Bandcamp heading, as a drop-down with index
 * values "1" to "3". The labels and indexes equal the first three BandcampAlbumMatchFilter
 * constants, and the element ids are the same, so a given value names the same choice in either
 * select. It does not implement DataSourceFilter, so addFilter builds the options inline and marks
 * NO_FILTER selected explicitly.
 */
package com.bravaza.songkong.reports.filters;

import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSGrid;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.*;

/**
 * Bandcamp album match filter without the split and partial match options
  */
public enum BandcampAlbumMatchWithoutSplitFilter
{
    NO_FILTER (TextLabel.FILTER_ALBUMMATCH_OPTION1,"1"),
    WITHOUT_BANDCAMP_MATCH(TextLabel.FILTER_ALBUMMATCH_OPTION2, "2"),
    /**
     * These must keep the same labels and indexes as the first three BandcampAlbumMatchFilter
     * constants for the shared ids to mean the same thing.
     */
    WITH_BANDCAMP_MATCH(TextLabel.FILTER_ALBUMMATCH_OPTION3, "3");

    private TextLabel label;
    private String index;
    /**
     * Identical to the BandcampAlbumMatchFilter ids, so only one of the two belongs on a page.
     */
    public static final String FILTER_NAME = "selectBandcampAlbumMatchFilter";
    public static final String FILTER_LABEL= "selectBandcampAlbumMatchFilterLabel";

    BandcampAlbumMatchWithoutSplitFilter(TextLabel label, String index)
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
     * Label text rather than the constant name, so it is not a stable key.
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

        // Wraps the label and select in one column div. The label's for attribute and the select's
        // aria-labelledby both point at the ids above. The handler text passes through
        // String.format with no arguments, so a literal percent sign must be doubled.
        filters.with(
                div(
                    label(TextLabel.BANDCAMP.getMsg())
                        .attr(Html.FOR, FILTER_NAME)
                        .withId(FILTER_LABEL)
                        .withClass(BSForm.BS_FORM_LABEL),
                    select(option(NO_FILTER.getLabel().getMsg())
                            .withValue(NO_FILTER.getIndex())
                            .attr(Html.SELECTED, Html.SELECTED),
                            option(WITHOUT_BANDCAMP_MATCH.getLabel().getMsg())
                                    .withValue(WITHOUT_BANDCAMP_MATCH.getIndex()),
                            option(WITH_BANDCAMP_MATCH.getLabel().getMsg())
                                    .withValue(WITH_BANDCAMP_MATCH.getIndex())
                    )
                                .withId(FILTER_NAME)
                                .withClasses(BSForm.BS_FORM_SELECT)
                                .attr("aria-labelledby", FILTER_LABEL)
                                .attr(Html.ONCHANGE,String.format(javascriptFunction))
                ).
                        withClasses(BSGrid.COL_AUTO_XSMALL));

    }
}
