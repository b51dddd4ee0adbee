/*
 * Wraps a thread-safe integer count together with a Swing caption, a count label and a progress
 * bar for one kind of progress event. Callers change the count through increment, decrement, add
 * and set, and the count label only picks up the new value when getCountAsTextField is called.
 */
package com.bravaza.songkong.analyse.analyser;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class Counter
{
    /**
     * The count is shared across threads. setCounter can swap in another AtomicInteger, so two
     * Counters may end up sharing one value.
     */
    protected AtomicInteger counter = new AtomicInteger(0);

    private String text;
    private JLabel label;
    private JLabel countAsTextField;
    private JProgressBar bar;
    /**
     * When true, the count label is left blank and is never refreshed with the number.
     */
    private boolean isRemainsIndeterminate = false;

    public void reset()
    {
        counter.set(0);
        // The bar goes back to indeterminate whatever the constructor chose. The blanked label is
        // refilled on the next getCountAsTextField call unless the counter stays indeterminate.
        bar.setIndeterminate(true);
        countAsTextField.setText("");
    }

    public Counter(String text)
    {
        // Defaults to an indeterminate bar with the count shown.
        this(text,true,false);
    }

    public Counter(String text,boolean isIndeterminate,boolean isRemainsIndeterminate)
    {
        this.text = text;
        label = new JLabel(text);
        this.isRemainsIndeterminate = isRemainsIndeterminate;
        if(isRemainsIndeterminate)
        {
            countAsTextField = new JLabel("");
        }
        else
        {
            countAsTextField = new JLabel(counter.toString());
        }
        // Minimum and maximum are both zero, so the bar has no span until its maximum is changed.
        bar = new JProgressBar(0,0);
        bar.setIndeterminate(isIndeterminate);
    }

    public AtomicInteger getCounter()
    {
        return counter;
    }

    public void setCounter(AtomicInteger counter)
    {
        this.counter = counter;
    }

    public String getText()
    {
        return text;
    }

    public JLabel getLabel()
    {
        return label;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    @Override
    public String toString()
    {
        // With text "X" and count 5 this gives "X:5".
        return text + ":" + counter.toString();
    }

    public JLabel getCountAsTextField()
    {
        // The number is copied into the label only here, so the label stays stale until this
        // getter is called again.
        if(isRemainsIndeterminate==false)
        {
            countAsTextField.setText(counter.toString());
        }
        return countAsTextField;
    }

    public JProgressBar getBar()
    {
        return bar;
    }

    public int decrement()
    {
        // The compare-and-set loop never goes below zero. At 3 it returns 2. At 0, or at a
        // negative value left by set or add, it returns that value unchanged.
        int currentValue = counter.get();
        while(currentValue > 0)
        {
            if(counter.compareAndSet(currentValue, currentValue - 1))
            {
                return currentValue - 1;
            }
            currentValue = counter.get();
        }
        return currentValue;
    }

    public int increment()
    {
        return counter.incrementAndGet();
    }

    public void set(int value)
    {
        counter.set(value);
    }

    public void add(int value)
    {
        // Unlike decrement, a negative argument can take the count below zero.
        counter.addAndGet(value);
    }
}
