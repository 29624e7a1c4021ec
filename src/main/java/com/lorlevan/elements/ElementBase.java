/*
 * Holds one mutable key, null until setKey runs; Station sets it in its constructor.
 */
package com.lorlevan.elements;

/**
 * Base of every element: the key it is stored and looked up by.
 */
public class ElementBase
{
    private String key;

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }
}
