/*
 * Lists four directions, each carrying the one-letter code that getDirection returns and that the
 * results adapter uses to look up a direction picture.
 */
package com.melmetia.mta.model;

/**
 * Travel directions, each with the letter that RouteActivity keys its activities by.
 */
public enum Direction {
    NORTH("N"), SOUTH("S"), EAST("E"), WEST("W");

    private final String direction;

    Direction(String direction) {
        this.direction = direction;
    }

    public String getDirection() {
        return direction;
    }
}
