/*
 * Lists the three composer-artwork filter choices and renders them as a labelled drop-down. Unlike
 * the album-match selects, its change handler is fixed to browseByComposerWorkPageFilter() rather
 * than passed in. Each option shows the label message and carries an index from "1" to "3" as its
 * value. NO_FILTER is marked selected, so the page opens unfiltered. The enum does not implement
 * DataSourceFilter, so the options are built inline from getLabel() and getIndex().
 */
package com.bravaza.songkong.reports.filters;

import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSGrid;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.*;

/**
 * Filter by whether composer artwork exists or not
 */
public enum ComposerArtworkFilter
{
    NO_FILTER (TextLabel.FILTER_COMPOSERARTWORK_OPTION1,"1"),
    WITHOUT_ARTWORK (TextLabel.FILTER_COMPOSERARTWORK_OPTION2,"2"),
    WITH_ARTWORK (TextLabel.FILTER_COMPOSERARTWORK_OPTION3, "3");
    private TextLabel label;
    private String index;
    /**
     * The select id is the target of the label's for attribute, and the label id is the target of
     * the select's aria-labelledby, which links the two for assistive tools.
     */
    public static final String SELECT_COMPOSER_ARTWORK_FILTER = "selectComposerArtworkFilter";
    public static final String SELECT_COMPOSER_ARTWORK_FILTER_LABEL = "selectComposerArtworkFilterLabel";

    ComposerArtworkFilter(TextLabel label, String index)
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
     * Gives the label text, not the constant name.
     */
    public String toString()
    {
        return getName();
    }

    public String getIndex()
    {
        return index;
    }

    /**
     * Takes no handler argument, so every caller gets the same onchange call.
     */
    public static void addFilter(ContainerTag filters)
    {

        // The fixed handler text contains no percent sign, so String.format with no arguments
        // returns it unchanged.
        filters.with(
                div(
                        label(TextLabel.FILTER_COMPOSERARTWORK_TITLE.getMsg())
                                .attr(Html.FOR,SELECT_COMPOSER_ARTWORK_FILTER)
                                .withId(SELECT_COMPOSER_ARTWORK_FILTER_LABEL)
                                .withClass(BSForm.BS_FORM_LABEL),
                        select(
                                option(NO_FILTER.getLabel().getMsg()).withValue(NO_FILTER.getIndex())
                                        .attr(Html.SELECTED, Html.SELECTED),
                                option(WITHOUT_ARTWORK.getLabel().getMsg()).withValue(WITHOUT_ARTWORK.getIndex()),
                                option(WITH_ARTWORK.getLabel().getMsg()).withValue(WITH_ARTWORK.getIndex())
                        )
                                .withId(SELECT_COMPOSER_ARTWORK_FILTER)
                                .withClasses(BSForm.BS_FORM_SELECT)
                                .attr("aria-labelledby", SELECT_COMPOSER_ARTWORK_FILTER_LABEL)
                                .attr(Html.ONCHANGE,String.format(
                                        "browseByComposerWorkPageFilter();"))

                ).withClasses(BSGrid.COL_AUTO_XSMALL)
        );
    }
}
