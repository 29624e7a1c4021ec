/*
 * Train schedule collection keyed by schedule key, with no extra behavior.
 */
package com.lorlevan.elements;

public class TrainSchedules
	extends CollectionElementsBase<TrainSchedule>
{
}
