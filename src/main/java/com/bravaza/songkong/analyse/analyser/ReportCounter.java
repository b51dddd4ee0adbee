package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.ui.MainWindow;

/**
 * Report versions of the counters, these are used to track the work that is being done by the report
 */
public class ReportCounter extends Counter{

    /**
     * Counts like Counter, but logs every change at config level with a REPORTPROGRESS prefix.
     */
    public ReportCounter(String text)
    {
        super(text);
    }

    public ReportCounter(String text, boolean isIndeterminate, boolean isRemainsIndeterminate)
    {
        super(text, isIndeterminate, isRemainsIndeterminate);
    }

    @Override
    public int increment()
    {
        int newVal = counter.incrementAndGet();
        MainWindow.logger.config("REPORTPROGRESS INC:"+newVal);
        return newVal;
    }

    @Override
    public void set(int value)
    {
        counter.set(value);
        MainWindow.logger.config("REPORTPROGRESS SET:"+value);
    }

    @Override
    public void add(int value)
    {
        int newVal = counter.addAndGet(value);
        MainWindow.logger.config("REPORTPROGRESS ADD:"+value+":newValue"+newVal);
    }
}
