/*
 * Spark route handlers for the about page: one renders the page with empty or null arguments, the
 * other redirects to /index.html.
 */
package com.bravaza.songkong.server.callback;

import com.bravaza.songkong.server.page.AboutPage;

import spark.Request;
import spark.Response;

public class ServerAbout
{
    public String processRoute(Request request, Response response)
    {
        return new AboutPage().createPage("",null,null, null);
    }

    public String process(Request req, Response response)
    {
        response.redirect("/index.html");
        return "";
    }
}
