package org.zalsavel.util;

import java.io.Serializable;
import java.util.Map;

/**
 * A helper class when Maps are needed.
 *
 */
public class ArgsParserMaps implements Serializable
{
    /** our types map */
    private Map types;

    /** our values map */
    private Map values;

    /** our comment map */
    private Map comments;

    /**
     * Constructor.
     */
    public ArgsParserMaps()
    {
        // All maps start null. ArgsParser.setSerializable reads the value and type maps of a
        // loaded instance, so both must be set before it is saved.
        types = null;
        values = null;
        comments = null;
    }

    /**
     * Constructor.
     */
    public ArgsParserMaps(final Map values, final Map types, final Map comments)
    {
        // The given maps are stored as references, so later changes to them show in this object.
        this.values = values;
        this.types = types;
        this.comments = comments;
    }

    /**
     * Sets the map containing all values.
     */
    public void setValueMap(final Map map)
    {
        values = map;
    }

    /**
     * Sets the map containing all data types.
     */
    public void setTypeMap(final Map map)
    {
        types = map;
    }

    /**
     * Sets the map containing all comments.
     */
    public void setCommentMap(final Map map)
    {
        comments = map;
    }

    /**
     * Returns a map containing all values.
     */
    public Map getValueMap()
    {
        // Entries must be of classes ArgsParser accepts when reading the parameter file, or
        // loading fails.
        return values;
    }

    /**
     * Returns a map containing all data types.
     */
    public Map getTypeMap()
    {
        return types;
    }

    /**
     * Returns a map containing all comments.
     */
    public Map getCommentMap()
    {
        return comments;
    }
}
