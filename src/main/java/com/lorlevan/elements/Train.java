/*
 * A train element identified only by its key, with no other data.
 */
package com.lorlevan.elements;

public class Train extends ElementBase
{
    public Train(String key)
    {
        setKey(key);
    }
}
