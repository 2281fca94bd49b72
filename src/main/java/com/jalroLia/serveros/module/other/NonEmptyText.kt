/*
 * A predicate that is true for any string with at least one character.
 */
package com.jalroLia.serveros.module.other

internal val NonEmptyText: (String) -> Boolean = { it.isNotEmpty() }
