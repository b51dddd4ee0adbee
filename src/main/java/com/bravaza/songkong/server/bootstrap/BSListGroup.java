/*
 * Supplies Bootstrap list group class names: the list container, the item, and four colour
 * variants that go on an item together with the item class.
 */
package com.bravaza.songkong.server.bootstrap;

public class BSListGroup
{
    public static String BS_LIST_GROUP           = "list-group";
    public static String BS_LIST_GROUP_ITEM      = "list-group-item";
    public static String BS_LIST_GROUP_ITEM_DARK = "list-group-item-dark";
    public static String BS_LIST_GROUP_ITEM_PRIMARY = "list-group-item-primary";
    public static String BS_LIST_GROUP_ITEM_SECONDARY = "list-group-item-secondary";
    public static String BS_LIST_GROUP_ITEM_INFO = "list-group-item-info";

}
