/*
 * Produces Bootstrap flexbox utility class names. Fixed classes make an element a flex container
 * from a chosen breakpoint up, or align its items. The grow and shrink methods build class names
 * by joining, with hyphens, the flex prefix, an optional breakpoint infix taken from BSGrid and a
 * size number.
 */
package com.bravaza.songkong.server.bootstrap;

public class BSFlex {

    /**
     * d-flex applies at every width; the sm to xxl variants apply from that breakpoint upward.
     */
    private static final String D_FLEX = "d-flex";
    private static final String D_SM_FLEX = "d-sm-flex";
    private static final String D_MD_FLEX = "d-md-flex";
    private static final String D_LG_FLEX = "d-lg-flex";
    private static final String D_XL_FLEX = "d-xl-flex";
    private static final String D_XXL_FLEX = "d-xxl-flex";


    /**
     * Parts for the formatted class names below; they are not full classes on their own.
     */
    public static final String FLEX = "flex";
    public static final String SHRINK = "shrink";
    public static final String GROW = "grow";
    public static final String WRAP = "wrap";
    public static final String ALIGN_ITEMS_START = "align-items-start";
    public static final String ALIGN_ITEMS_END = "align-items-end";
    public static final String ALIGN_ITEMS_CENTER = "align-items-center";


    public static String flexWrap() {
        // Joins FLEX and WRAP, giving flex-wrap.
        return String.format("%s-%s", FLEX, WRAP);
    }

    //CONTAINERS
    public static String flexContainerXSmall() {
        return D_FLEX;
    }
    public static String flexAlignStart() {
        return ALIGN_ITEMS_START;
    }
    public static String flexAlignCenter() {
        return ALIGN_ITEMS_CENTER;
    }
    public static String flexAlignEnd() {
        return ALIGN_ITEMS_END;
    }
    public static String flexContainerSmall() {
        return D_SM_FLEX;
    }
    public static String flexContainerMedium() {
        return D_MD_FLEX;
    }
    public static String flexContainerLarge() {
        return D_LG_FLEX;
    }
    public static String flexContainerXLarge() {
        return D_XL_FLEX;
    }
    public static String flexContainerXXLarge() {
        return D_XXL_FLEX;
    }

    /**
     * No breakpoint infix, so size 1 gives flex-shrink-1. Bootstrap defines grow and shrink only
     * for 0 and 1, so those are the useful sizes.
     */
    public static String flexXSmallShrink(int size) {
        return String.format("%s-%s-%d", FLEX, SHRINK, size);
    }

    public static String flexXSmallGrow(int size) {
        return String.format("%s-%s-%d", FLEX, GROW, size);
    }

    /**
     * The breakpoint goes between flex and the verb: size 0 gives flex-, then BSGrid.SM, then
     * -shrink-0. The medium to xxl methods differ only in which BSGrid constant they insert.
     */
    public static String flexSmallShrink(int size) {
        return String.format("%s-%s-%s-%d", FLEX, BSGrid.SM, SHRINK, size);
    }

    public static String flexSmallGrow(int size) {
        return String.format("%s-%s-%s-%d", FLEX, BSGrid.SM, GROW, size);
    }

    public static String flexMediumShrink(int size) {
        return String.format("%s-%s-%s-%d", FLEX, BSGrid.MD, SHRINK, size);
    }

    public static String flexMediumGrow(int size) {
        return String.format("%s-%s-%s-%d", FLEX, BSGrid.MD, GROW, size);
    }

    public static String flexLargeShrink(int size) {
        return String.format("%s-%s-%s-%d", FLEX, BSGrid.LG, SHRINK, size);
    }

    public static String flexLargeGrow(int size) {
        return String.format("%s-%s-%s-%d", FLEX, BSGrid.LG, GROW, size);
    }

    public static String flexXLargeShrink(int size) {
        return String.format("%s-%s-%s-%d", FLEX, BSGrid.XL, SHRINK, size);
    }

    public static String flexXLargeGrow(int size) {
        return String.format("%s-%s-%s-%d", FLEX, BSGrid.XL, GROW, size);
    }

    public static String flexXXLargeShrink(int size) {
        return String.format("%s-%s-%s-%d", FLEX, BSGrid.XXL, SHRINK, size);
    }

    public static String flexXXLargeGrow(int size) {
        return String.format("%s-%s-%s-%d", FLEX, BSGrid.XXL, GROW, size);
    }
}
