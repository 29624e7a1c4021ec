/*
 * Keeps elements in a hash map by string key, where the first element stored under a key wins and
 * later ones with the same key are dropped. Every add overload funnels into add(key, element),
 * which alone fires the elementAdded hook, so subclasses can keep side indexes in step with the
 * map.
 */
package com.lorlevan.elements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionElementsBase<E extends ElementBase>
{
    private Map<String, E> elements = new HashMap<String, E>();

    /**
     * Hook run once per newly stored element, never for an element rejected because its key was
     * already present.
     */
    protected void elementAdded(E element)
    {
        // nothing by default
    }

    public Map<String, E> getElements()
    {
        return elements;
    }

    public void setElements(Map<String, E> elements)
    {
        this.elements = elements;
    }

    public void add(E element)
    {
        add(element.getKey(), element);
    }

    public void add(String key, E element)
    {
        if (!elements.containsKey(key))
        {
            elements.put(key, element);
            elementAdded(element);
        }
    }

    public void addList(List<List<E>> lists)
    {
        for (List<E> list : lists)
        {
            add(list);
        }
    }

    public void add(List<E> elements)
    {
        for (E element : elements)
        {
            add(element);
        }
    }

    public E get(String key)
    {
        return elements.containsKey(key) ? elements.get(key) : null;
    }

    /**
     * Returns a fresh list in no set order, so callers may change it without touching the map.
     */
    public List<E> getList()
    {
        return new ArrayList<E>(elements.values());
    }
}
