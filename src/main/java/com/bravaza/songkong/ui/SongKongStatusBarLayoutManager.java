/*
 * Keeps each component's constraint in a map filled by addLayoutComponent and read on every sizing
 * and layout pass. preferredLayoutSize sums the widths from getWidth, counting fill components at
 * their fixed or preferred width. layoutContainer measures in two passes: it first sums the
 * non-fill widths and counts fill components, then places the components side by side.
 */
package com.bravaza.songkong.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

import org.jdesktop.swingx.JXStatusBar;

/**
 * Lays out a status bar from left to right: a component with a JXStatusBar.Constraint of fixed
 * width gets that width, components with the FILL behaviour share the remaining width, others
 * get their preferred width
 */
public class SongKongStatusBarLayoutManager implements LayoutManager2
{
    /**
     * Components added without a JXStatusBar.Constraint get no entry, so they are not fill and use
     * their preferred width.
     */
    private final Map<Component, JXStatusBar.Constraint> constraints = new HashMap<>();

    @Override
    public void addLayoutComponent(Component comp, Object constraint)
    {
        if (constraint instanceof JXStatusBar.Constraint)
        {
            constraints.put(comp, (JXStatusBar.Constraint) constraint);
        }
    }

    /**
     * Components added by name get no entry and are laid out at their preferred width.
     */
    @Override
    public void addLayoutComponent(String name, Component comp)
    {
    }

    @Override
    public void removeLayoutComponent(Component comp)
    {
        constraints.remove(comp);
    }

    private boolean isFill(Component comp)
    {
        JXStatusBar.Constraint c = constraints.get(comp);
        return c != null && c.getResizeBehavior() == JXStatusBar.Constraint.ResizeBehavior.FILL;
    }

    private int getWidth(Component comp)
    {
        JXStatusBar.Constraint c = constraints.get(comp);
        // A fixed width of zero or less falls back to the preferred width.
        return (c != null && c.getFixedWidth() > 0) ? c.getFixedWidth() : comp.getPreferredSize().width;
    }

    @Override
    public Dimension preferredLayoutSize(Container parent)
    {
        Insets insets = parent.getInsets();
        int width = 0;
        int height = 0;
        for (Component next : parent.getComponents())
        {
            width += getWidth(next);
            height = Math.max(height, next.getPreferredSize().height);
        }
        return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent)
    {
        // Minimum equals preferred, so the bar asks for the full width of every component.
        return preferredLayoutSize(parent);
    }

    @Override
    public Dimension maximumLayoutSize(Container target)
    {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public void layoutContainer(Container parent)
    {
        Insets insets = parent.getInsets();
        int available = parent.getWidth() - insets.left - insets.right;
        int height = parent.getHeight() - insets.top - insets.bottom;
        int fillCount = 0;
        int used = 0;
        for (Component next : parent.getComponents())
        {
            if (isFill(next))
            {
                fillCount++;
            }
            else
            {
                used += getWidth(next);
            }
        }
        // Example: 500 available, 200 used by non-fill components and two fill components gives
        // 150 each. If the non-fill widths exceed the space, fill components get 0. Integer
        // division can leave up to fillCount minus 1 pixels unused at the right.
        int fillWidth = fillCount == 0 ? 0 : Math.max(0, available - used) / fillCount;
        int x = insets.left;
        for (Component next : parent.getComponents())
        {
            int width = isFill(next) ? fillWidth : getWidth(next);
            // Every component gets the full inner height at the top inset. Non-fill components
            // keep their width even if the total runs past the parent.
            next.setBounds(x, insets.top, width, height);
            x += width;
        }
    }

    @Override
    public float getLayoutAlignmentX(Container target)
    {
        return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container target)
    {
        return 0.5f;
    }

    @Override
    public void invalidateLayout(Container target)
    {
    }
}
