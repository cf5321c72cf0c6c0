package com.nornedex.care.entity;

/**
 * A star of the ranking.
 */
public class StarEntity {
}
