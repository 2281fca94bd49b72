/*
 * Holds three compile-time int constants, which javac inlines into the classes that read them.
 */
package app.base;

/**
 * Resource identifiers.
 */
public final class StyleIds {
    public static final int styleA = 2131886357;

    public static final int styleB = 2131886358;

    public static final int styleC = 2131886395;
}
