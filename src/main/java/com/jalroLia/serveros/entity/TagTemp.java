package com.jalroLia.serveros.entity;

/**
 * A tag of a user as the server lists it.
 */
public class TagTemp {


}
