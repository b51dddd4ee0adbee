/*
 * Builds a modal summary dialog that shows one row per Counter, with the counter's label beside
 * its current value, then a line linking to the run's report and a close button. Subclasses fill
 * the list with setCounters and then call setupDialog with their report file. That order matters
 * because setupDialog reads the list once to build the rows. setupDialog calls the overridable
 * setupButtons, which subclasses use to record the report as recent and to decide whether to open
 * it in a browser.
 */
package com.bravaza.songkong.ui;

import com.bravaza.songkong.analyse.analyser.Counter;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.util.LaunchBrowser;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Display Song modification Statistics
 */
public abstract class ShowCounters extends SizeConstrainedDialog implements ActionListener
{
    /**
     * Created by setupButtons and added to the south of the dialog by setupDialog, so an override
     * of setupButtons must call the base version or this is still null when it is added.
     */
    private JPanel buttonPanel;
    /**
     * Starts empty, so a dialog built without setCounters shows only the heading and report rows.
     */
    private List<Counter> counters = new ArrayList<Counter>();


    /**
     * The true argument makes the dialog modal over the main window frame.
     */
    protected ShowCounters()
    {
        super(SongKong.mainWindow.frame, InfoMessage.MSG_SUMMARY.getMsg(), true);
    }

    public void setCounters(List<Counter> counters)
    {
        this.counters = counters;
    }

    /**
     * Picks the heading by whether the task was stopped: the cancelled message if it was,
     * otherwise the matched message.
     */
    protected JLabel labelIfCancelled()
    {
        JLabel topMessage;
        if (SongKong.isStopTask())
        {
            topMessage = new JLabel(InfoMessage.MSG_SONGS_CANCELLED.getMsg());
        }
        else
        {
            topMessage = new JLabel(InfoMessage.MSG_SONGS_MATCHED.getMsg());
        }
        return topMessage;
    }

    /**
     * Setup Dialog
     *
     * @param reportFile
     */
    protected void setupDialog(final File reportFile)
    {
        //TOP LEVEL PANEL
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));
        JPanel mainPanel = new JPanel();

        GroupLayout layout = new GroupLayout(mainPanel);
        mainPanel.setLayout(layout);

        //Groups
        GroupLayout.SequentialGroup hs1 = layout.createSequentialGroup();
        // hs1 wraps the whole width in container gaps, hp3 aligns three horizontal rows (hs2 for
        // the counter columns, hs3 for the heading, hs4 for the report line), and vs1 is the
        // single top-to-bottom sequence.
        GroupLayout.SequentialGroup hs2 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs3 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs4 = layout.createSequentialGroup();
        GroupLayout.ParallelGroup hp1 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp2 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp3 = layout.createParallelGroup();
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
        GroupLayout.ParallelGroup vp1 = layout.createParallelGroup();

        // Built in the same order as counters, so index i in both lists belongs to the same row.
        List<JLabel> counts = new ArrayList<JLabel>();

        //Controls
        JLabel reportStartLabel = new JLabel(InfoMessage.MSG_SONG_REPORT.getMsg());
        JLabel reportLabel = new JLabel("");

        if (reportFile != null)
        {
            // The anchor only styles the file name as a link; the click is handled by the mouse
            // listener below, which opens the file's URI through LaunchBrowser.
            reportLabel = new JLabel("<html><a href=\"" + reportFile.getName() + "\">" + reportFile.getName() + "</a></html>");
            reportLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            reportLabel.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    try
                    {
                        LaunchBrowser.openURL(reportFile.toURI().toURL().toString());
                    }
                    catch (IOException ioe)
                    {
                        MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
                        JOptionPane.showMessageDialog(SongKong.mainWindow.frame, "Unable to display Report:" + ioe.getMessage());
                    }
                }
            });
        }
        else
        {
            // Without a report file the label stays empty, and this message box appears while the
            // dialog is still being built.
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, "Unable to display Report, not created");
        }

        JLabel topMessage = labelIfCancelled();

        for (Counter counter : counters)
        {
            // Each value is read once here, so the dialog shows the counts as they stand when it
            // is built.
            counts.add(new JLabel(counter.getCounter().toString()));
        }

        hs3.addComponent(topMessage);
        //Horizontal Layout
        for (Counter counter : counters)
        {
            hp1.addComponent(counter.getLabel());
        }
        for (JLabel count : counts)
        {
            hp2.addComponent(count);
        }
        // Two columns separated by a 10-pixel gap: the names in one and the counts in the other,
        // each as wide as its widest entry.
        hs2
                .addGroup(hp1)
                .addGap(10)
                .addGroup(hp2);

        hs4.addComponent(reportStartLabel)
                .addComponent(reportLabel);

        hp3.addGroup(hs2)
                .addGroup(hs3)
                .addGroup(hs4);
        hs1
                .addContainerGap()
                .addGroup(hp3)
                .addContainerGap();
        layout.setHorizontalGroup(hs1);

        //Vertical Layout
        vs1.addContainerGap();
        vs1.addComponent(topMessage);
        vs1.addGap(5);
        // Each counter gets a parallel group that puts its label and value on one line, followed
        // by a 5-pixel gap; with three counters the order is container gap, heading, 5, three
        // row-and-gap pairs, the report line, then a container gap.
        for (int i = 0; i < counters.size(); i++)
        {
            Counter counter = counters.get(i);
            JLabel count = counts.get(i);
            vs1.addGroup(layout.createParallelGroup()
                    .addComponent(counter.getLabel())
                    .addComponent(count)
            );
            vs1.addGap(5);
        }
        vp1.addComponent(reportStartLabel);
        vp1.addComponent(reportLabel);
        vs1.addGroup(vp1);
        vs1.addContainerGap();
        layout.setVerticalGroup(vs1);

        // Must run before the button panel is added below; it dispatches to the subclass override,
        // which may open the report during construction.
        setupButtons();

        topPanel.add(mainPanel, BorderLayout.CENTER);
        topPanel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(topPanel);
        positionDisplay();
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        pack();
    }


    public void setupButtons()
    {
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        JButton cancelButton = new JButton(buttonCloseName);
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
    }


    /**
     * Display report in browser
     */
    protected void showReports()
    {
        // Opens the file of the current AbstractReport instance as a file URL; an IOException is
        // logged and shown in a message box.
        try
        {
            //Open the report in browser if possible
            LaunchBrowser.openURL(AbstractReport.getInstance().getFile().toURI().toURL().toString());
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, "Unable to display Report:" + ioe.getMessage());
        }
    }

    /**
     * The close button is the only listener registered here, so its click disposes the dialog, as
     * closing the window does under DISPOSE_ON_CLOSE.
     */
    public void actionPerformed(ActionEvent e)
    {
        dispose();
    }
}
