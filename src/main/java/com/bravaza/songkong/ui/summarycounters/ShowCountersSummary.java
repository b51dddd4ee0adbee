/*
 * Base modal dialog that summarises a finished task. Subclasses pass a counter list to setCounters
 * and then call setupDialog with a report file. setupDialog lays out one label-and-count row per
 * counter under a cancelled or matched heading, adds a clickable link to the report served on
 * localhost port 4567, and builds the button panel. Count values are read into labels once, during
 * setupDialog, so they show the counters as they stood at that moment. The View Report button
 * opens the same report URL, and the close button disposes the dialog through actionPerformed.
 */
package com.bravaza.songkong.ui.summarycounters;

import com.bravaza.songkong.action.OpenRecentReportsAction;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.reports.ReportMode;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counter;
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
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Display summary of task, this is displayed when all songs have been matched.
 * <p/>
 * Displays task counters in a table, together with a link to the report
 */
public abstract class ShowCountersSummary extends SizeConstrainedDialog implements ActionListener {

    protected boolean showReportOnClose = false;
    /**
     * Read by the View Report button's listener on each click, so the report it holds at click
     * time is the one that opens.
     */
    AbstractTaskDetail taskDetail;
    private JPanel buttonPanel;

    /**
     * Starts empty, so calling setupDialog before setCounters lays out no counter rows;
     * setCounters stores the given list itself.
     */
    private List<Counter> counters = new ArrayList<Counter>();

    /**
     * Construct summary display
     *
     * @param taskDetail
     */
    protected ShowCountersSummary(AbstractTaskDetail taskDetail) {
        // Modal dialog owned by the main window frame and titled with the summary message.
        super(SongKong.mainWindow.frame, InfoMessage.MSG_SUMMARY.getMsg(), true);
        this.taskDetail = taskDetail;
    }

    /**
     * Set the counters to use
     *
     * @param counters
     */
    public void setCounters(List<Counter> counters) {
        this.counters = counters;
    }

    /**
     * Get Summary Message
     *
     * @return
     */
    protected JLabel summaryMessage() {
        // The heading reflects the global stop flag at the time of the call: the cancelled message
        // if the task was stopped, otherwise the matched message.
        if (SongKong.isStopTask()) {
            return new JLabel("<html><h4>" + InfoMessage.MSG_SONGS_CANCELLED.getMsg() + "<h4></html>");
        } else {
            return new JLabel("<html><h4>" + InfoMessage.MSG_SONGS_MATCHED.getMsg() + "<h4></html>");
        }
    }

    /**
     * Setup the dialog.
     */
    protected void setupDialog(File reportFile) {

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));

        JPanel mainPanel = new JPanel();

        GroupLayout layout = new GroupLayout(mainPanel);
        mainPanel.setLayout(layout);

        GroupLayout.SequentialGroup hs1 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs2 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs3 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs4 = layout.createSequentialGroup();

        GroupLayout.ParallelGroup hp1 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp2 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp3 = layout.createParallelGroup();

        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
        GroupLayout.ParallelGroup vp1 = layout.createParallelGroup();

        List<JLabel> counts = new ArrayList<JLabel>();
        JLabel reportLabel = null;
        // With no report file, a message box says the report was not created, and the dialog is
        // still built, only without the link row.
        if (reportFile != null) {
            OpenRecentReportsAction.getInstance().addToRecentList(reportFile);
            final String reportLabelMsg = "<html><h4>" + InfoMessage.MSG_SONG_REPORT.getMsg() + " " + reportFile.getName() + "</h4></html>";
            Path pathName = reportFile.toPath();
            final String url = "http://localhost:4567/" + pathName.getParent().getParent().relativize(pathName) + ReportMode.initDesktopMode();
            reportLabel = new JLabel("<html><a href='" + url + "'>" + reportLabelMsg + "</a></html>");
            reportLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            reportLabel.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    try {
                        // A failure to open the browser is logged and shown in a message box, and
                        // the dialog stays open.
                        LaunchBrowser.openURL(url);
                    } catch (IOException ioe) {
                        MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
                        JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_UNABLE_TO_DISPLAY_REPORT.getMsg() + ":" + ioe.getMessage());
                    }
                }
            });
        } else {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, "Unable to display Report, not created");

        }
        JLabel topMessage = summaryMessage();

        // Count labels are built in the same order as the counters, so index i in the vertical
        // loop pairs each counter's label with its own count.
        for (Counter counter : counters) {
            counts.add(new JLabel(counter.getCountAsString()));
        }

        //Horizontal Columns
        hs3.addComponent(topMessage);

        for (Counter counter : counters) {
            hp1.addComponent(counter.getLabel());
        }

        for (JLabel count : counts) {
            hp2.addComponent(count);
        }

        // This makes two columns, counter labels and then counts, with a 10 pixel gap between
        // them; each parallel column is as wide as its widest entry.
        hs2.addGroup(hp1).addGap(10).addGroup(hp2);
        if (reportLabel != null) {
            hs4.addComponent(reportLabel);
        }

        // The counter table, the heading and the report link share one parallel group, so they
        // line up inside the container gaps on both sides.
        hp3.addGroup(hs2).addGroup(hs3).addGroup(hs4);
        hs1.addContainerGap().addGroup(hp3).addContainerGap();

        layout.setHorizontalGroup(hs1);

        //Vertical
        vs1.addContainerGap();
        vs1.addComponent(topMessage);
        vs1.addGap(5);
        // Each row is a parallel group of label and count, so the two sit on the same line; there
        // is a 5 pixel gap after every row and a further 10 before the link.
        for (int i = 0; i < counters.size(); i++) {
            Counter counter = counters.get(i);
            JLabel count = counts.get(i);
            vs1.addGroup(layout.createParallelGroup().addComponent(counter.getLabel()).addComponent(count));
            vs1.addGap(5);
        }
        vs1.addGap(10);
        if (reportLabel != null) {
            vs1.addComponent(reportLabel);
        }
        vs1.addContainerGap();

        layout.setVerticalGroup(vs1);

        //Buttons
        setupButtons();

        topPanel.add(mainPanel, BorderLayout.CENTER);

        // setupButtons must run first, because it creates buttonPanel.
        topPanel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(topPanel);
        positionDisplay();
        // Closing from the window frame disposes the dialog, the same as the close button does.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // pack sizes the dialog to the preferred sizes of the laid-out rows and buttons.
        pack();

    }


    /**
     * Add Buttons
     */
    public void setupButtons() {

        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        JButton showReportButton = new JButton(TextLabel.VIEW_REPORT_BUTTON.getMsg());
        // Without a report the button is disabled, because its listener reads the report's file
        // when clicked.
        if (taskDetail.getReport() == null) {
            showReportButton.setEnabled(false);
        }

        showReportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                //Show the report
                Path pathName = taskDetail.getReport().getFile().toPath();
                // This is the same grandparent-relative URL as the link in setupDialog, but it is
                // worked out at click time from the task's current report.
                final String url = "http://localhost:4567/" + pathName.getParent().getParent().relativize(pathName) + ReportMode.initDesktopMode();
                try {
                    LaunchBrowser.openURL(url);
                } catch (IOException ioe) {
                    MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
                    JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_UNABLE_TO_DISPLAY_REPORT.getMsg() + ":" + ioe.getMessage());
                }
            }
        });

        // The close button uses this dialog as its listener, so a click reaches actionPerformed.
        JButton cancelButton = new JButton(buttonCloseName);
        cancelButton.addActionListener(this);


        buttonPanel.add(showReportButton);
        buttonPanel.add(cancelButton);


    }

    /**
     * Disposes the dialog; this is reached from the close button.
     */
    public void actionPerformed(ActionEvent e) {
        dispose();
    }
}
