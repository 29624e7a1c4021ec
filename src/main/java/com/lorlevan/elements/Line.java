/*
 * Holds one id string, given at construction and never changed afterwards.
 */
package com.lorlevan.elements;

/**
 * A subway line, named by its route id.
 */
public class Line
{
    private String id;

    public Line(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }
}
