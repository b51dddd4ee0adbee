package com.bravaza.songkong.reports.fixsongsreport;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bravaza.songkong.reports.canvasjs.BarChart;
import com.bravaza.songkong.reports.canvasjs.Data;
import com.bravaza.songkong.reports.canvasjs.DataPoints;
import com.bravaza.songkong.reports.utils.HtmlSnippets;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import j2html.TagCreator;
import j2html.tags.ContainerTag;

import java.util.HashMap;
import java.util.Map;

/**
 * Present information as a bar chart
 */
public class Chart
{
    public static final String SUMMARY = "summary";

    public static final String CHART_BEFORE_COLOUR = "#9FC5B5";
    public static final String CHART_BLUE_COLOUR = "#a2c2e6";

    public static final int BAR_WIDTH   = 40;
    public static final int CHART_FONT_SIZE   = 15;
    public static final int CHART_LABEL_MAX_WIDTH   = 250;
    public static final int CHART_LEGEND_HEIGHT   = 100;

    public static final String CHART_ID_SUFFIX = "_chart";
    public static final String TAB_ID_SUFFIX = "_tab";
    public static final String CHART_FUNCTION_ID_SUFFIX = "Chart()";
    /**
     * Maps a numeric axis value to its bar label through the xLabelMap variable defined in the
     * generated function, or falls back to the raw value.
     */
    public static final String FUNCTION_E_RETURN_X_LABEL_MAP_E_VALUE_E_VALUE = "function(e) {return xLabelMap[e.value] || e.value;}";
    public static final String FUNCTION_Y_AXIS_EMPTY = "function(e) { return 0 + '%'}";
    /**
     * %d takes the song count and %% yields a literal % after String.format. For example, a count
     * of 200 and a value of 50 give 25%.
     */
    public static final String FUNCTION_Y_AXIS = "function(e) { return Math.round((e.value / %d ) * 100) + '%%'}";
    /**
     * Arguments are tab id, function call, tab id. The chart is drawn when the tab is first shown,
     * then .off() removes the element's handlers so later showings do not redraw it.
     */
    public static final String FUNCTION_DRAW_CHART_ON_TAB_LOAD = "$('#%s').on('shown.bs.tab', function() {%s;$('#%s').off(); });";

    //Store Data in design source format, which then get translated to json for use by canvasjs
    BarChart barChart = new BarChart();

    //Bar chart support each bar has a number on the xaxis, this keeps track of it so it be used when an element is added to the bar chart
    private int barChartCounter;

    //Every bar on the barchart must have an index number, as the x axis can only handle a number
    //this maps each index number to the appropriate label for that bar
    protected Map<String, String> xLabelMap = new HashMap<String,String>();

    public ContainerTag outputChart()
    {
        ContainerTag div = TagCreator.div();
        div.with(HtmlSnippets.noJavascriptWarningAsTag());
        return div;
    }

    public String getChartName()
    {
        return SUMMARY;
    }

    /**
     * Start the javascript function that draws the chart
     *
     * @param sb
     * @param id
     */
    protected void outputChartStart(StringBuilder sb, String id)
    {
        // The emitted name is id followed by "Chart", for example completenessChart().
        sb.append("function " + id + "Chart() {\n");
        // The JSON label map is appended right after this.
        sb.append("  var xLabelMap = ");
    }

    protected void outputChartStart2(StringBuilder sb, String id)
    {
        sb.append(";\n");
        // id is the DOM element the chart renders into; the chart options JSON follows as the
        // second argument.
        sb.append("  var chart = new CanvasJS.Chart(\"" + id + "\",");
    }

    protected void outputChartEnd(StringBuilder sb)
    {
        // Closes the CanvasJS.Chart( call opened in outputChartStart2.
        sb.append(");\n");
        sb.append("  chart.render();\n");
        sb.append("}\n");
    }

    /**
     * Construct BarChart for those in SongKong (out of scope elements would not be used in canvasjs and
     * do not need displaying)
     *
     * @return
     */
    public BarChart constructBarChart()
    {
        final int songsLoaded = Counters.getFileLoaded().getCount();
        barChart.getAxisX().setReversed(true);
        barChart.getAxisX().setLabelWrap(true);
        barChart.getAxisX().setLabelFormatter(FUNCTION_E_RETURN_X_LABEL_MAP_E_VALUE_E_VALUE);
        barChart.getAxisX().setInterval(1);
        barChart.getAxisX().setLabelMaxWidth(CHART_LABEL_MAX_WIDTH);
        barChart.getAxisX().setLabelFontSize(CHART_FONT_SIZE);
        barChart.getAxisY().setTitle(TextLabel.CHART_YAXIS_TITLE.getMsg());
        barChart.getAxisY().setLabelWrap(true);
        barChart.getAxisY().setLabelMaxWidth(CHART_LABEL_MAX_WIDTH);
        barChart.getAxisY().setViewportMaximum(songsLoaded);
        // Fewer than 10 songs gives an interval of 0.
        barChart.getAxisY().setInterval(songsLoaded /10);
        barChart.getAxisY().setTitleFontSize(CHART_FONT_SIZE);
        barChart.getAxisY().setLabelFontSize(CHART_FONT_SIZE);
        if(songsLoaded == 0)
        {
            barChart.getAxisY().setLabelFormatter(FUNCTION_Y_AXIS_EMPTY);
        }
        else
        {
            barChart.getAxisY().setLabelFormatter(String.format(FUNCTION_Y_AXIS, songsLoaded));
        }
        final Data data = new Data();
        // A single series at index 0, which is the one addChartDataBar writes to.
        data.setType("stackedBar");
        data.setColor(CHART_BLUE_COLOUR);
        barChart.getData().add(data);
        return barChart;
    }

    /**
     * This sets the chart data for those lists of identifiers
     *
     * @param sb
     */
    public void outputChartData(StringBuilder sb)
    {
        final Gson gson = new GsonBuilder().setPrettyPrinting().create();
        outputChartStart(sb, getChartName());
        sb.append(gson.toJson(xLabelMap).replaceAll("  ", "    "));
        outputChartStart2(sb, SUMMARY + CHART_ID_SUFFIX);
        sb.append(gson.toJson(barChart).replaceAll("  ", "    "));
        outputChartEnd(sb);
    }

    public BarChart getChart()
    {
        return barChart;
    }

    /**
     * Index of the next bar on the x axis; it rises by one for each bar or bar group.
     */
    public int getBarChartCounter()
    {
        return barChartCounter;
    }

    public void incBarChartCounter()
    {
        barChartCounter ++;
    }

    /**
     * Uses series 0, and the label is kept in xLabelMap so the axis shows it in place of the
     * index.
     */
    public void addChartDataBar(int y, String label)
    {
        barChart.getData().get(0).getDataPoints().add(new DataPoints(getBarChartCounter(), y, label));
        xLabelMap.put(String.valueOf(getBarChartCounter()), label);
        incBarChartCounter();
    }

    /**
     * Index 0 receives the final value and index 1 the initial value, so series must have been
     * added after-first.
     */
    public void addChartDataBars(int initialValue, int finalValue, String label)
    {
        int x = getBarChartCounter();
        barChart.getData().get(0).getDataPoints().add(new DataPoints(x, finalValue, label));
        barChart.getData().get(1).getDataPoints().add(new DataPoints(x, initialValue, label));
        xLabelMap.put(String.valueOf(x), label);
        incBarChartCounter();
    }

    /**
     * Adds nothing by default; subclasses supply the bars.
     */
    public void addBarsToChart()
    {
    }

    /**
     * Create the javascript function to draw the chart, also roll up into a tab
     *
     * @param sb
     * @param isActive (current active tab ? true : false)
     */
    public void createBarChartJavascriptFunction(StringBuilder sb, boolean isActive)
    {
        sb.append("<script type='text/javascript'>\n");

        //Output Chart Data
        outputChartData(sb);

        //Activate on tab show
        final String activateOnTabShow = String.format(FUNCTION_DRAW_CHART_ON_TAB_LOAD, getChartName() + Chart.TAB_ID_SUFFIX, getChartName() + Chart.CHART_FUNCTION_ID_SUFFIX,
                getChartName() + Chart.TAB_ID_SUFFIX);
        sb.append(activateOnTabShow);

        //Include call to make this function active, this must be done if part of currently active tab, this cannot be done if part of a currently inactive tab
        if(isActive)
        {
            // The active tab is already showing, so it fires no shown event; the chart is drawn
            // straight away.
            sb.append("\n" + getChartName() + CHART_FUNCTION_ID_SUFFIX + ";");
        }
        sb.append("\n</script>\n");
    }

}
