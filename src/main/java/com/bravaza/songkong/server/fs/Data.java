package com.bravaza.songkong.server.fs;

/**
 * A node of the jsTree folder tree, Gson writes it as the JSON the tree loads. Children is either
 * the sorted set of child nodes or true, meaning children exist but are loaded when the node opens.
 */
public class Data implements Comparable<Data>
{
    private String id;
    private String text;
    private State state;
    private Object children;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setState(State state)
    {
        this.state = state;
    }

    public Object getChildren()
    {
        return children;
    }

    public void setChildren(Object children)
    {
        this.children = children;
    }

    /**
     * Folders are listed by name ignoring case, then by path
     */
    @Override
    public int compareTo(Data other)
    {
        int result = String.CASE_INSENSITIVE_ORDER.compare(text, other.text);
        return result != 0 ? result : id.compareTo(other.id);
    }
}
