/*
 * Defines a three-way filter on whether songs were updated (no filter, updated, not updated) and
 * renders it as a labelled dropdown in a report's filter bar. Each constant's label gives the
 * option text and its index gives the option value. addFilter nests a label and a select in a grid
 * column and links them through the SELECT_UPDATED_FILTER id and its "Label"-suffixed label id.
 * NO_FILTER is preselected, and the caller's script runs whenever the choice changes.
 */
package com.bravaza.songkong.reports.filters;

import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSGrid;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.div;
import static j2html.TagCreator.label;
import static j2html.TagCreator.option;
import static j2html.TagCreator.select;

public enum UpdatedMatchFilter
{
    NO_FILTER(TextLabel.FILTER_UPDATED_OPTION1, "1"),
    UPDATED(TextLabel.FILTER_UPDATED_OPTION2, "2"),
    NOT_UPDATED(TextLabel.FILTER_UPDATED_OPTION3, "3");

    /* Associated Label
     */
    private TextLabel label;

    /* String Index
     */
    private String index;

    UpdatedMatchFilter(TextLabel label, String index)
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

    @Override
    public String toString()
    {
        return getName();
    }

    public String getIndex()
    {
        return index;
    }

    /**
     * The select's id, the label's for target and the aria-labelledby value all derive from this
     * one string, so renaming it keeps all three consistent.
     */
    public static final String SELECT_UPDATED_FILTER = "selectUpdatedFilter";
    public static final String SELECT_UPDATED_FILTER_LABEL = SELECT_UPDATED_FILTER + "Label";

    public static void addFilter(ContainerTag filters, String javascriptFunction)
    {
        filters.with(div(label(TextLabel.FILTER_UPDATED_TITLE.getMsg()).attr(Html.FOR, SELECT_UPDATED_FILTER).withId(SELECT_UPDATED_FILTER_LABEL)
                .withClass(BSForm.BS_FORM_LABEL)
                , select(
                    option(NO_FILTER.getLabel().getMsg()).withValue(NO_FILTER.getIndex())
                            .attr(Html.SELECTED, Html.SELECTED)
                   , option(UPDATED.getLabel().getMsg()).withValue(UPDATED.getIndex())
                   , option(NOT_UPDATED.getLabel().getMsg()).withValue(NOT_UPDATED.getIndex())
                ).withId(SELECT_UPDATED_FILTER).withClasses(BSForm.BS_FORM_SELECT)
                .attr("aria-labelledby", SELECT_UPDATED_FILTER_LABEL)
                .attr(Html.ONCHANGE, String.format(javascriptFunction))
            ).withClasses(BSGrid.COL_AUTO_XSMALL)
        );
    }
}
