/*
 * Builds a j2html table tag with Bootstrap table classes chosen by flags, and hands out Bootstrap
 * contextual table colour classes through accessor methods.
 */
package com.bravaza.songkong.server.bootstrap;

import j2html.TagCreator;
import j2html.tags.ContainerTag;

import java.util.ArrayList;
import java.util.List;

public class BSTable
{
    public static String BS_TABLE = "table";
    public static String BS_TABLE_BORDERED = "table-bordered";
    public static String BS_TABLE_BORDERLESS = "table-borderless";
    public static String BS_TABLE_STRIPED = "table-striped";
    public static String BS_TABLE_RESPONSIVE = "table-responsive";
    /**
     * The colour classes are private; only danger, warning, info, success and secondary have
     * accessors.
     */
    private static String BS_TABLE_DARK = "table-dark";
    private static String BS_TABLE_LIGHT = "table-light";
    private static String BS_TABLE_SECONDARY = "table-secondary";
    private static String BS_TABLE_DANGER = "table-danger";
    private static String BS_TABLE_WARNING = "table-warning";
    private static String BS_TABLE_INFO = "table-info";
    private static String BS_TABLE_SUCCESS = "table-success";

    public static String bsTableDanger()
    {
        return BS_TABLE_DANGER ;
    }
    public static String bsTableWarning()
    {
        return BS_TABLE_WARNING;
    }
    public static String bsTableInfo() { return BS_TABLE_INFO ; }
    public static String bsTableSuccess() { return BS_TABLE_SUCCESS; }
    public static String bsTableSecondary() { return BS_TABLE_SECONDARY; }

    /**
     * The shorter overloads pass false for each missing flag and null for the breakpoint, so every
     * call ends in the four-argument form.
     */
    public static ContainerTag getTable(final boolean isBordered)
    {
        return getTable(isBordered, false, false, null);
    }
    public static ContainerTag getTable(final boolean isBordered, final boolean isStriped)
    {
        return getTable(isBordered, isStriped, false, null);
    }

    public static ContainerTag getTable(final boolean isBordered, final boolean isStriped, final boolean isResponsive)
    {
        return getTable(isBordered, isStriped,isResponsive, null);
    }
    /**
     * Classes are added in a fixed order: table first, then bordered, striped and responsive as
     * flagged. For example, getTable(true, false, true, null) yields "table table-bordered
     * table-responsive".
     */
    public static ContainerTag getTable(final boolean isBordered, final boolean isStriped, final boolean isResponsive, BSBreakpoint breakpointSize)
    {
        final List<String> tableOptions = new ArrayList<>();
        tableOptions.add(BS_TABLE);
        if(isBordered)
        {
            tableOptions.add(BS_TABLE_BORDERED);
        }

        if(isStriped)
        {
            tableOptions.add(BS_TABLE_STRIPED);
        }
        if(isResponsive)
        {
            // The breakpoint is read only when isResponsive is true; with a breakpoint the class
            // becomes "table-responsive-" plus getBreakpoint(), and without one it is plain
            // "table-responsive".
            if(breakpointSize!=null)
            {
                tableOptions.add(BS_TABLE_RESPONSIVE+ "-"+breakpointSize.getBreakpoint());
            }
            else
            {
                tableOptions.add(BS_TABLE_RESPONSIVE);
            }
        }

        final ContainerTag table = TagCreator.table();
        table.withClasses(tableOptions.toArray(new String[tableOptions.size()]));
        return table;
    }
}
