/*
 * Keeps a stop's key, name, parent key and coordinates, all fixed at construction, and derives two
 * facts from the key: whether the stop is a parent and which direction a child platform faces.
 */
package com.lorlevan.elements;

/**
 * A stop. A parent station is its own parent; its child stops carry the direction as the last
 * character of their key ("123N" is the northbound platform of "123").
 */
public class Station extends ElementBase
{
    private String name;
    private String parentKey;
    private double latitude;
    private double longitude;

    public Station(String key, String name, String parentKey, double latitude, double longitude)
    {
        setKey(key);
        this.name = name;
        this.parentKey = parentKey;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName()
    {
        return name;
    }

    public String getParentKey()
    {
        return parentKey;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public boolean isParent()
    {
        // Compares the key with the stored parent key, so a null parent key yields false rather
        // than throwing.
        return getKey().equals(parentKey);
    }

    public String getDirection()
    {
        // Takes the last character of the key, so "123N" gives "N"; on a parent such as "123" it
        // would give "3", so only child stops yield a direction.
        return getKey().substring(getKey().length() - 1);
    }
}
