package com.bravaza.songkong.server.bootstrap;

/**
 * Bootstrap contextual colours, the name as used in class names and as the log filter value
 */
public enum BSColor
{
    SUCCESS("success"),
    INFO("info"),
    WARNING("warning"),
    DANGER("danger");

    private final String name;

    BSColor(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * @return table row class, e.g. table-danger
     */
    public String getTable()
    {
        return "table-" + name;
    }
}
