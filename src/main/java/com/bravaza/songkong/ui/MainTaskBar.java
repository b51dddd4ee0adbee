package com.bravaza.songkong.ui;

import com.bravaza.songkong.text.InfoMessage;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXStatusBar;

/**
 * Status bar at the foot of the main window, holding the heap memory label that a background task
 * refreshes.
 */
public class MainTaskBar
{
    private JLabel memoryUsage;

    private JLabel wsDelay;

    private  SimpleDateFormat delay = new SimpleDateFormat("HH:mm:ss");

    public void updateLanguage()
    {
        // Runs one refresh at once instead of waiting for the next scheduled run, so the label
        // picks up the text in the new language.
        new CheckUsage().run();
    }


    public JPanel init()
    {
        delay.setTimeZone(TimeZone.getTimeZone("UTC"));

        JPanel jsb = new JPanel();

        jsb.setLayout(new SongKongStatusBarLayoutManager());

        
        JLabel empty = new JLabel("");

        JXStatusBar.Constraint c2 = new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FILL);

        memoryUsage = new JLabel("");
        // Fixed width of 130 for the memory label; the empty FILL label takes all remaining width.
        JXStatusBar.Constraint c3 = new JXStatusBar.Constraint(130);

        jsb.add(empty, c2);
        jsb.add(memoryUsage,c3);
        ScheduledExecutorService es = Executors.newScheduledThreadPool(1);
        // First refresh after 1 second, then 10 seconds after each run ends, so runs never
        // overlap.
        es.scheduleWithFixedDelay(new CheckUsage(), 1, 10, TimeUnit.SECONDS);

        return jsb;
    }


    class CheckUsage implements Runnable
    {

        public CheckUsage()
        {
        }

        private void checkMemory()
        {
            MemoryMXBean memBean = ManagementFactory.getMemoryMXBean();
            // Bytes are divided twice by 1024 to give MiB, e.g. 268435456 shows as 256; an
            // undefined maximum of -1 shows as 0.
            final String text = InfoMessage.MSG_MEMORY_USAGE.getMsg( memBean.getHeapMemoryUsage().getUsed() / 1024 / 1024, memBean.getHeapMemoryUsage().getMax() / 1024 / 1024);
            final String tip = InfoMessage.MSG_MEMORY_TOOLTIP.getMsg();
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    memoryUsage.setText(text);
                    memoryUsage.setToolTipText(tip);
                }
            });
        }

        /**
         * When an object implementing interface {@code Runnable} is used
         * to create a thread, starting the thread causes the object's
         * {@code run} method to be called in that separately executing
         * thread.
         * <p>
         * The general contract of the method {@code run} is that it may
         * take any action whatsoever.
         *
         * @see Thread#run()
         */
        @Override
        public void run()
        {
            checkMemory();
        }
    }
}
