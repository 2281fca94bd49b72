package com.jalroLia.serveros.entity;

/**
 * The server's limits object of a user.
 */
public class Limits {


}
