package com.bravaza.songkong.reports.filters;

import com.bravaza.songkong.text.TextLabel;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.*;

public interface DataSourceFilter
{
    TextLabel getLabel();
    String getName();
    String getIndex();

    /**
     * Create a select option for the given filter value
     */
    static ContainerTag addOption(DataSourceFilter filter)
    {
        // Sets no selected attribute, so callers rely on the browser defaulting to the first
        // option.
        return option(filter.getLabel().getMsg()).withValue(filter.getIndex());
    }
}
