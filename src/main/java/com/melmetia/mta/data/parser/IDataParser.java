/*
 * Turns one already-split data row into an element of type E.
 */
package com.melmetia.mta.data.parser;

public interface IDataParser<E> {
	public E read(String[] data);
}
