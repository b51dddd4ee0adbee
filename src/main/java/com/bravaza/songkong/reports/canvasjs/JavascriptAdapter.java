package com.bravaza.songkong.reports.canvasjs;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes a string field as raw javascript, so a function such as a label formatter is not quoted
 */
public class JavascriptAdapter extends TypeAdapter<String>
{
    @Override
    public void write(JsonWriter out, String value) throws IOException
    {
        out.jsonValue(value);
    }

    @Override
    public String read(JsonReader in) throws IOException
    {
        return in.nextString();
    }
}
