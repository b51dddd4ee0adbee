package com.bravaza.songkong.ui;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes AWT checkbox menu items behave like radio buttons: checking one unchecks the others
 */
public class CheckboxMenuItemGroup
{
    private final List<CheckboxMenuItem> items = new ArrayList<>();

    /**
     * Add item to the group
     */
    public void add(CheckboxMenuItem item)
    {
        items.add(item);
        item.addItemListener(e ->
        {
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
                selectItem(item);
            }
            else
            {
                // Unchecking the checked item is not allowed, one must stay checked
                item.setState(true);
            }
        });
    }

    /**
     * Check this item and uncheck the others
     */
    public void selectItem(CheckboxMenuItem selected)
    {
        for (CheckboxMenuItem next : items)
        {
            next.setState(next == selected);
        }
    }
}
