/*
 * Builds a CanvasJS bar chart of how many loaded songs hold each of ten kinds of embedded artwork,
 * counted at any size and at the user's minimum width, optionally before and after the task.
 * constructBarChart must run before addBarsToChart, because the bar methods write to series by
 * position in barChart's data list and only constructBarChart creates those series. Both steps
 * branch on the same isShowBeforeAndAfter flag, so they agree on four or two series.
 * outputChartData then serialises the shared xLabelMap and barChart, filled through the bar
 * counter inherited from Chart, into a JavaScript drawing function.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bravaza.songkong.analyse.analyser.monitoring.Completeness;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.canvasjs.BarChart;
import com.bravaza.songkong.reports.canvasjs.Data;
import com.bravaza.songkong.reports.canvasjs.DataPoints;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import j2html.TagCreator;
import j2html.tags.ContainerTag;

/**
 * Present info on artworks on all songs files before and after song fix was run
 */
public class ArtworkCompletenessChart extends CompletenessChart
{
    /**
     * Serves as the chart name, the JavaScript function prefix (artworkCompletenessChart()) and,
     * with CHART_ID_SUFFIX, the canvas element id artworkCompleteness_chart.
     */
    public static final String ARTWORK_COMPLETENESS = "artworkCompleteness";

    //Final artwork counts
    private static final String CHART_BEFORE_ANY_COLOUR = "#7FAF9B";
    /**
     * Each MIN colour is a lighter tint of its matching ANY colour, so a minimum-width bar sits
     * visibly beside its any-size partner; greens mark before and blues mark after.
     */
    private static final String CHART_BEFORE_MIN_COLOUR = "#B8D6C9";
    private static final String CHART_AFTER_ANY_COLOUR = "#729BC9";
    private static final String CHART_AFTER_MIN_COLOUR = "#B5CEE9";

    @Override
    public String getChartName()
    {
        return ARTWORK_COMPLETENESS;
    }


    /**
     * Defaults to showing before and after values, which gives four series.
     */
    public ArtworkCompletenessChart()
    {
        this(true);
    }

    public ArtworkCompletenessChart(boolean isShowBeforeAndAfter)
    {
        super(isShowBeforeAndAfter);
    }

    /**
     * This sets the chart data for those lists of identifiers
     *
     * @param sb
     */
    @Override
    public void outputChartData(StringBuilder sb)
    {
        // Gson pretty printing indents by two spaces, and the replaceAll doubles each pair, so a
        // line indented 4 becomes 8.
        final Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // Order matters: the output is the function header, then the xLabelMap JSON, then the
        // CanvasJS.Chart constructor on artworkCompleteness_chart, then the chart JSON, and
        // finally the render call.
        outputChartStart(sb, ARTWORK_COMPLETENESS);
        sb.append(gson.toJson(xLabelMap).replaceAll("  ", "    "));
        outputChartStart2(sb, ARTWORK_COMPLETENESS + CHART_ID_SUFFIX);
        sb.append(gson.toJson(barChart).replaceAll("  ", "    "));
        outputChartEnd(sb);
    }

    @Override
    public ContainerTag outputTitle()
    {
        return TagCreator.h4(TextLabel.CHART_ARTWORK_COMPLETENESS_TITLE.getMsg());
    }

    /**
     * Construct BarChart for those in SongKong
     *
     * This shows the artwork completeness, before and after a task has been performed if required
     *
     * @return
     */
    @Override
    public BarChart constructBarChart()
    {
        // The y axis runs from zero to the number of loaded files, so each bar reads as a share of
        // all songs.
        final int songsLoaded = Counters.getFileLoaded().getCount();
        barChart.getAxisX().setReversed(true);
        barChart.getAxisX().setLabelWrap(true);
        // The formatter runs in the browser and swaps each numeric x index for its label in
        // xLabelMap; interval 1 gives every integer index a label.
        barChart.getAxisX().setLabelFormatter(FUNCTION_E_RETURN_X_LABEL_MAP_E_VALUE_E_VALUE);
        barChart.getAxisX().setInterval(1);
        barChart.getAxisX().setLabelMaxWidth(CHART_LABEL_MAX_WIDTH);
        barChart.getAxisX().setLabelFontSize(CHART_FONT_SIZE);
        barChart.getAxisY().setTitle(TextLabel.CHART_YAXIS_TITLE.getMsg());
        barChart.getAxisY().setLabelWrap(true);
        barChart.getAxisY().setLabelMaxWidth(CHART_LABEL_MAX_WIDTH);
        barChart.getAxisY().setViewportMaximum(songsLoaded);
        // For example, 250 songs gives an interval of 25 (ticks every 10%), 5 songs gives 5/10 = 0
        // raised to 1, and 0 songs gives 1.
        barChart.getAxisY().setInterval(songsLoaded == 0 ? 1 : Math.max(1, songsLoaded /10));
        barChart.getAxisY().setTitleFontSize(CHART_FONT_SIZE);
        barChart.getAxisY().setLabelFontSize(CHART_FONT_SIZE);

        // With no songs loaded, every tick label reads 0% instead of being divided by zero.
        if(songsLoaded == 0)
        {
            barChart.getAxisY().setLabelFormatter(FUNCTION_Y_AXIS_EMPTY);
        }
        else
        {
            // %d becomes the song count and %% a literal percent sign; with 200 songs, a tick at
            // 50 shows Math.round(50/200*100) = 25%.
            barChart.getAxisY().setLabelFormatter(String.format(FUNCTION_Y_AXIS, songsLoaded));
        }

        if(isShowBeforeAndAfter)
        {
            addBeforeAndAfterSeries();
        }
        else
        {
            addCurrentValueSeries();
        }
        barChart.getLegend().setReversed(true);
        return barChart;
    }

    /**
     * The order of adds fixes the indexes: 0 is after/minimum, 1 is after/any, 2 is before/minimum
     * and 3 is before/any. addBeforeAndAfterArtworkBars relies on exactly these positions.
     */
    private void addBeforeAndAfterSeries()
    {
        // The minimum width comes from UserPreferences and is formatted into the series name.
        final Data afterMinimumData = createDataSeries(
            String.format(TextLabel.REPORT_AFTER_TASK_ARTWORK_MINWIDTH.getMsg(), UserPreferences.getInstance().getArtworkCompletenessMinWidth()),
                    CHART_AFTER_MIN_COLOUR);

        final Data afterAnyData = createDataSeries(
                TextLabel.REPORT_AFTER_TASK_ARTWORK.getMsg(),
                CHART_AFTER_ANY_COLOUR);

        final Data beforeMinimumData = createDataSeries(
                String.format(TextLabel.REPORT_BEFORE_TASK_ARTWORK_MINWIDTH.getMsg(), UserPreferences.getInstance().getArtworkCompletenessMinWidth()),
                CHART_BEFORE_MIN_COLOUR);

        final Data beforeAnyData = createDataSeries(
                TextLabel.REPORT_BEFORE_TASK_ARTWORK.getMsg(),
                CHART_BEFORE_ANY_COLOUR);

        barChart.getData().add(afterMinimumData);
        barChart.getData().add(afterAnyData);
        barChart.getData().add(beforeMinimumData);
        barChart.getData().add(beforeAnyData);
    }

    /**
     * Index 0 is minimum width and index 1 is any size, matching addCurrentArtworkBars.
     */
    private void addCurrentValueSeries()
    {
        final int minimumWidth = UserPreferences.getInstance().getArtworkCompletenessMinWidth();

        final Data minimumData = createDataSeries(
                InfoMessage.MSG_FIELDS_ARTWORK_MIN_WIDTH_DISPLAY.getMsg(minimumWidth),
                CHART_AFTER_MIN_COLOUR);

        final Data anySizeData = createDataSeries(
                "Any Size",
                CHART_AFTER_ANY_COLOUR);

        barChart.getData().add(minimumData);
        barChart.getData().add(anySizeData);
    }

    /**
     * Create a Data series for each series contained on the barChart
     *
     * @param seriesName
     * @param colour
     * @return
     */
    private Data createDataSeries(String seriesName, String colour)
    {
        // Type "bar" rather than stacked, so series sharing an x index are drawn side by side, and
        // each is named in the legend.
        final Data data = new Data();
        data.setType("bar");
        data.setColor(colour);
        data.setName(seriesName);
        data.setShowInLegend(true);
        return data;
    }

    @Override
    public void addBarsToChart()
    {
        // The order here decides the x index of each picture type: front cover gets 0 and label
        // logo gets 9.
        addArtworkBarChart(PictureTypeLabel.FRONT_COVER);
        addArtworkBarChart(PictureTypeLabel.BACK_COVER);
        addArtworkBarChart(PictureTypeLabel.ALBUM_ARTIST);
        addArtworkBarChart(PictureTypeLabel.ARTIST);
        addArtworkBarChart(PictureTypeLabel.COMPOSER);
        addArtworkBarChart(PictureTypeLabel.CONDUCTOR);
        addArtworkBarChart(PictureTypeLabel.ORCHESTRA);
        addArtworkBarChart(PictureTypeLabel.PERFORMANCE);
        addArtworkBarChart(PictureTypeLabel.LYRICIST);
        addArtworkBarChart(PictureTypeLabel.LABEL_LOGO);
    }

    /**
     * Add chart bars for image
     *
     * @param pictureTypeLabel
     */
    private void addArtworkBarChart(PictureTypeLabel pictureTypeLabel)
    {
        // The numeric picture type keys the Completeness counters. Initial counts are the before
        // values; the plain counts are current, or after, values.
        final int pictureType = pictureTypeLabel.getType();
        if(isShowBeforeAndAfter)
        {
            addBeforeAndAfterArtworkBars(
                    Completeness.getInitialArtworkCount(pictureType).get(),
                    Completeness.getInitialArtworkMinCount(pictureType).get(),
                    Completeness.getArtworkCount(pictureType).get(),
                    Completeness.getArtworkMinCount(pictureType).get(),
                    pictureTypeLabel.getMsg()
            );
        }
        else
        {
            addCurrentArtworkBars(
                    Completeness.getArtworkCount(pictureType).get(),
                    Completeness.getArtworkMinCount(pictureType).get(),
                    pictureTypeLabel.getMsg()
            );
        }
    }

    /**
     * Show before and after results
     *
     * @param beforeAnyCount
     * @param beforeMinimumCount
     * @param afterAnyCount
     * @param afterMinimumCount
     * @param label
     */
    private void addBeforeAndAfterArtworkBars(int beforeAnyCount, int beforeMinimumCount, int afterAnyCount, int afterMinimumCount, String label)
    {
        // All four points share x, so they group in one axis slot. The map key is the string form
        // of x because the browser looks up xLabelMap[e.value]. The counter then moves on so the
        // next picture type gets its own slot.
        int x = getBarChartCounter();
        barChart.getData().get(0).getDataPoints().add(new DataPoints(x, afterMinimumCount, label));
        barChart.getData().get(1).getDataPoints().add(new DataPoints(x, afterAnyCount, label));
        barChart.getData().get(2).getDataPoints().add(new DataPoints(x, beforeMinimumCount, label));
        barChart.getData().get(3).getDataPoints().add(new DataPoints(x, beforeAnyCount, label));
        xLabelMap.put(String.valueOf(x), label);
        incBarChartCounter();
    }

    /**
     * Show current results
     *
     * @param anySizeCount
     * @param minimumCount
     * @param label
     */
    private void addCurrentArtworkBars(int anySizeCount, int minimumCount, String label)
    {
        // As in the four-series case, except only series 0 and 1 exist, so this must only run when
        // the chart was built without before-and-after.
        int x = getBarChartCounter();
        barChart.getData().get(0).getDataPoints().add(new DataPoints(x, minimumCount, label));
        barChart.getData().get(1).getDataPoints().add(new DataPoints(x, anySizeCount, label));
        xLabelMap.put(String.valueOf(x), label);
        incBarChartCounter();
    }
}
