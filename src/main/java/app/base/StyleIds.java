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

    // the names callers read, from the app's R
    public static final int BottomDialogStyle = org.lorletix.cytrituu.R.style.BottomDialogStyle;
    public static final int DialogStyle = org.lorletix.cytrituu.R.style.DialogStyle;
    public static final int bottomDialog = org.lorletix.cytrituu.R.style.bottomDialog;
    public static final int bottomSheet = org.lorletix.cytrituu.R.style.bottomSheet;
    public static final int commonDialog = org.lorletix.cytrituu.R.style.commonDialog;
    public static final int popupMenu = org.lorletix.cytrituu.R.style.popupMenu;
    public static final int richText = org.lorletix.cytrituu.R.style.richText;
}
