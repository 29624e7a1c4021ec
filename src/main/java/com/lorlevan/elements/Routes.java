/*
 * Route collection that can build a route from its key alone.
 */
package com.lorlevan.elements;

public class Routes extends CollectionElementsBase<Route>
{
    public void add(String key)
    {
        add(key, new Route(key));
    }
}
