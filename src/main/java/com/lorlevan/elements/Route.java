/*
 * A route element identified only by its key, with no other data.
 */
package com.lorlevan.elements;

public class Route extends ElementBase
{
    public Route(String key)
    {
        setKey(key);
    }
}
