/*
 * A singleton no-argument action that does nothing when invoked.
 */
package com.jalroLia.serveros.module.live

private object NoopAction : () -> Unit {
    override fun invoke() = Unit
}
