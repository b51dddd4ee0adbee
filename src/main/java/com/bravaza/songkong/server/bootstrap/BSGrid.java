package com.bravaza.songkong.server.bootstrap;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.Tag;

/**
 * Bootstrap Grid
 */
public class BSGrid
{
    /**
     * These fields are public and not final, so any caller can reassign them. The composed names
     * below are built once when the class loads and would not follow a later change.
     */
    public static String BS_CONTAINER_FLUID = "container-fluid";
    public static String BS_ROW             = "row";
    public static String BS_COL             = "col";
    /**
     * XS is empty and is never joined into a class name here. Extra-small classes are written
     * without a breakpoint infix instead.
     */
    public static String XS                 = "";
    public static String SM                 = "sm";
    public static String MD                 = "md";
    public static String LG                 = "lg";
    public static String XL                 = "xl";
    public static String XXL                = "xxl";


    /**
     * Without a trailing number these give equal-width columns, e.g. three "col-md" children of a
     * row share its width evenly.
     */
    public static String COL_XSMALL_EQUAL = BS_COL;
    public static String COL_SMALL_EQUAL = BS_COL+"-"+SM;
    public static String COL_MEDIUM_EQUAL = BS_COL+"-"+MD;
    public static String COL_LARGE_EQUAL = BS_COL+"-"+LG;
    public static String COL_EXTRA_LARGE_EQUAL = BS_COL+"-"+XL;
    public static String COL_EXTRA_EXTRA_LARGE_EQUAL = BS_COL+"-"+XXL;

    /**
     * These end in a dash and expect a column count to be appended, e.g. COL_MEDIUM + 6 gives
     * "col-md-6".
     */
    public static String COL_XSMALL = BS_COL+"-";
    public static String COL_SMALL = BS_COL+"-"+SM+"-";
    public static String COL_MEDIUM = BS_COL+"-"+MD+"-";
    public static String COL_LARGE = BS_COL+"-"+LG+"-";
    public static String COL_EXTRA_LARGE = BS_COL+"-"+XL+"-";
    public static String COL_EXTRA_EXTRA_LARGE = BS_COL+"-"+XXL+"-";

    // Show or Hide
    public static String SHOW_DEFAULT = "d-inline";
    public static String HIDE_DEFAULT = "d-none";
    public static String HIDE_SMALL = "d-"+SM+"-none";
    public static String HIDE_MEDIUM = "d-"+MD+"-none";
    public static String HIDE_LARGE = "d-"+LG+"-none";
    public static String HIDE_EXTRA_LARGE = "d-"+XL+"-none";

    public static String SHOW_BLOCK = "d-block";
    public static String SHOW_BLOCK_SMALL = "d-"+SM+"-block";
    public static String SHOW_BLOCK_MEDIUM = "d-"+MD+"-block";
    public static String SHOW_BLOCK_LARGE = "d-"+LG+"-block";
    public static String SHOW_BLOCK_EXTRA_LARGE = "d-"+XL+"-block";

    // Auto width columns
    public static String COL_AUTO_XSMALL = BS_COL+"-auto";
    public static String COL_AUTO_SMALL = BS_COL+"-"+SM+"-auto";
    public static String COL_AUTO_MEDIUM = BS_COL+"-"+MD+"-auto";
    public static String COL_AUTO_LARGE = BS_COL+"-"+LG+"-auto";
    public static String COL_AUTO_EXTRA_LARGE = BS_COL+"-"+XL+"-auto";
    public static String COL_AUTO_EXTRA_EXTRA_LARGE = BS_COL+"-"+XXL+"-auto";


    /**
     * Return class that hides at all breakpoints
     *
     * @return
     */
    public static String hide()
    {
        return HIDE_DEFAULT;
    }

    /**
     * Return class that hides below small breakpoint
     *
     * @return
     */
    public static String hideBelowSmall()
    {
        // Both classes are needed: d-none hides the element below small, and d-sm-block shows it
        // from small up as a block, which also turns inline elements into blocks.
        return HIDE_DEFAULT+" "+SHOW_BLOCK_SMALL;
    }

    /**
     * Return class that hides below small breakpoint
     *
     * @return
     */
    public static String hideBelowSmallForTableCell()
    {
        // Table cells need table-cell display rather than block, or the row layout breaks. This
        // gives "d-none d-sm-table-cell".
        return HIDE_DEFAULT+ " d-"+SM+"-table-cell";
    }


    /**
     * Return class that hides below medium breakpoint
     *
     * @return
     */
    public static String hideBelowMediumForTableCell()
    {
        return HIDE_DEFAULT+" "+"d-"+MD+"-table-cell";
    }

    /**
     * Return class that hides below large breakpoint
     *
     * @return
     */
    public static String hideBelowLargeForTableCell()
    {
        return HIDE_DEFAULT+" "+"d-"+LG+"-table-cell";
    }


    /**
     * Return class that hides below medium breakpoint
     *
     * @return
     */
    public static String hideBelowMedium()
    {
        return HIDE_DEFAULT+" "+SHOW_BLOCK_MEDIUM;
    }

    /**
     * Return class that hides below large breakpoint
     *
     * @return
     */
    public static String hideBelowLarge()
    {
        return HIDE_DEFAULT+" "+SHOW_BLOCK_LARGE;
    }

    /**
     * Return class that hides below XLarge breakpoint
     *
     * @return
     */
    public static String hideBelowXLarge()
    {
        return HIDE_DEFAULT+" "+SHOW_BLOCK_EXTRA_LARGE;
    }

    /**
     * Used to create a column at xsmall breakpoint with automatic equal sizing
     *
     * @return
     */
    public static String colXSmall()
    {
        return COL_XSMALL_EQUAL;
    }


    /**
     * Used to create a column at small breakpoint with automatic equal sizing
     *
     * @return
     */
    public static String colSmall()
    {
        return COL_SMALL_EQUAL;
    }


    /**
     * Used to create a column at medium breakpoint with automatic equal sizing
     *
     * @return
     */
    public static String colMedium()
    {
        return COL_MEDIUM_EQUAL;
    }


    /**
     * Used to create a column at large breakpoint with automatic equal sizing
     *
     * @return
     */
    public static String colLarge()
    {
        return COL_LARGE_EQUAL;
    }


    /**
     * Used to create a column at XLarge breakpoint with automatic equal sizing
     *
     * @return
     */
    public static String colXLarge()
    {
        return COL_EXTRA_LARGE_EQUAL;
    }

    /**
     * Used to create a column at XXLarge breakpoint with automatic equal sizing
     *
     * @return
     */
    public static String colXXLarge()
    {
        return COL_EXTRA_EXTRA_LARGE_EQUAL;
    }

    /**
     * Create a column at xsmall breakpoint taking up specified numbers of columns
     *
     * @param noOfColumns
     * @return
     */
    public static String colXSmall(int noOfColumns)
    {
        // There is no range check. The grid has 12 columns, so only 1 to 12 map to defined
        // classes, e.g. 4 gives "col-4" while 0 gives "col-0".
        return COL_XSMALL+noOfColumns;
    }

    /**
     * Create a column that takes up the whole row on xsmall screens
     *
     * @return
     */
    public static String colXSmallWholeRow()
    {
        // 12 of 12 columns fills the row: "col-12".
        return colXSmall(12);
    }

    /**
     * Create a column at small breakpoint taking up specified numbers of columns
     *
     * @param noOfColumns
     * @return
     */
    public static String colSmall(int noOfColumns)
    {
        return COL_SMALL+noOfColumns;
    }

    /**
     * Create a column at medium breakpoint taking up specified numbers of columns
     *
     * @param noOfColumns
     * @return
     */
    public static String colMedium(int noOfColumns)
    {
        return COL_MEDIUM+noOfColumns;
    }

    /**
     * Create a column at large breakpoint taking up specified numbers of columns
     *
     * @param noOfColumns
     * @return
     */
    public static String colLarge(int noOfColumns)
    {
        return COL_LARGE+noOfColumns;
    }

    /**
     * Create a column at XLarge breakpoint taking up specified numbers of columns
     *
     * @param noOfColumns
     * @return
     */
    public static String colXLarge(int noOfColumns)
    {
        return COL_EXTRA_LARGE+noOfColumns;
    }

    /**
     * Create a column at XXLarge breakpoint taking up specified numbers of columns
     *
     * @param noOfColumns
     * @return
     */
    public static String colXXLarge(int noOfColumns)
    {
        return COL_EXTRA_EXTRA_LARGE+noOfColumns;
    }

    /**
     * Used to not show content at small and above
     *
     * @return
     */
    public static String hideAboveXSmall()
    {
        // Only d-sm-none is added, so below small the element keeps its own display type.
        return HIDE_SMALL;
    }


    /**
     * Used to not show content at medium and above
     *
     * @return
     */
    public static String hideAboveSmall()
    {
        // Unlike hideAboveXSmall, d-inline is added, so below medium block elements are shown
        // inline.
        return SHOW_DEFAULT+ " "+HIDE_MEDIUM;
    }


    /**
     * Used to not show content at large and above
     *
     * @return
     */
    public static String hideAboveMedium()
    {
        return SHOW_DEFAULT+ " "+HIDE_LARGE;
    }


    /**
     * Used to not show content at xlarge and above
     *
     * @return
     */
    public static String hideAboveLarge()
    {
        return SHOW_DEFAULT+ " "+HIDE_EXTRA_LARGE;
    }

    /**
     * Pushes element to right at xsmall breakpoint
     *
     * @return
     */
    public static String justifyXSmall()
    {
        // xsmall has no breakpoint infix
        return "justify-content-end";
    }

    /**
     * Pushes element to right at small breakpoint
     *
     * @return
     */
    public static String justifySmall()
    {
        // Breakpoint classes apply from that width up, and they only take effect on a flex
        // container such as a row.
        return "justify-content-"+SM+"-end";
    }

    /**
     * Pushes element to right at medium breakpoint
     *
     * @return
     */
    public static String justifyMedium()
    {
        return "justify-content-"+MD+"-end";
    }


    /**
     * Pushes element to end at large breakpoint
     *
     * @return
     */
    public static String justifyLarge()
    {
        return "justify-content-"+LG+"-end";
    }

    /**
     * Pushes element to end at xlarge breakpoint
     *
     * @return
     */
    public static String justifyXLarge()
    {
        return "justify-content-"+XL+"-end";
    }


    /**
     * Pushes element to end at xxlarge breakpoint
     *
     * @return
     */
    public static String justifyXXLarge()
    {
        return "justify-content-"+XXL+"-end";
    }


    /**
     * Auto columns size to their content rather than sharing the row width.
     */
    public static String colAutoXSmall()
    {
        return COL_AUTO_XSMALL;
    }

    public static String colAutoSmall()
    {
        return COL_AUTO_SMALL;
    }

    public static String colAutoMedium()
    {
        return COL_AUTO_MEDIUM;
    }

    public static String colAutoLarge()
    {
        return COL_AUTO_LARGE;
    }

    public static String colAutoXLarge()
    {
        return COL_AUTO_EXTRA_LARGE;
    }

    public static String colAutoXXLarge()
    {
        return COL_AUTO_EXTRA_EXTRA_LARGE;
    }


    /**
     * Boostrap col creation, use the col() as alternative to using with Boostrap Row, as Bootstrap requires row to be
     * first child of container
     *
     * @param cols
     * @return
     */
    public static ContainerTag col(Tag... cols)
    {
        // With no arguments this yields an empty div carrying only the col class.
        return TagCreator.div(cols).withClass(BSGrid.BS_COL);
    }

    /**
     * Boostrap row creation
     *
     * @param cols
     * @return
     */
    public static ContainerTag row(Tag... cols)
    {
        // Bootstrap expects col elements as the direct children of a row for gutters and sizing to
        // apply.
        return TagCreator.div(cols).withClass(BSGrid.BS_ROW);
    }


    /**
     * Boostrap fluid container creation
     *
     * @param cols
     * @return
     */
    public static ContainerTag containerFluid(Tag... cols)
    {
        return TagCreator.div(cols).withClass(BSGrid.BS_CONTAINER_FLUID);
    }

}
