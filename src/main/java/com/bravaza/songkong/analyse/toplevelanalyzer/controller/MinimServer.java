package com.bravaza.songkong.analyse.toplevelanalyzer.controller;

import com.bravaza.songkong.ui.MainWindow;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.logging.Level;

/**
 * Sends commands to a MinimServer media server through its web control, so it can pick up changed files.
 */
public class MinimServer
{
    private final String url;

    /**
     * @param url the MinimServer web address, e.g. http://localhost:9790
     */
    public MinimServer(String url)
    {
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Run a MinimServer command such as "rescan", failures are logged only.
     */
    public void runCmd(String cmd)
    {
        try
        {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url + "/minimserver/*/" + cmd)).timeout(Duration.ofSeconds(30)).build();
            HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
            MainWindow.logger.severe("MinimServer:" + cmd + ":" + response.statusCode());
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.WARNING, "Unable to run MinimServer command " + cmd + " at " + url + ":" + ex.getMessage());
        }
    }
}
