/*
 * Train collection that can build a train from its key alone.
 */
package com.lorlevan.elements;

public class Trains extends CollectionElementsBase<Train>
{
    public void add(String key)
    {
        add(key, new Train(key));
    }
}
