/*
 * Keeps named int constants as its only content, with no behaviour, shared mutable state or
 * required call order; callers just read a field and hand its number on. Each value is a
 * compile-time constant, so javac inlines it into every class that reads it, and a change here
 * reaches those classes only when they are recompiled.
 */
package app.base;

/**
 * Resource identifiers.
 */
public final class StringIds {
    /**
     * Ordered by value, the names go a to z, then A to Z, a0 to z0, A0 to Z0 and a1 to x1, always
     * increasing; stringA at 2131820956 follows stringz at 2131820955 by exactly one.
     */
    public static final int stringA = 2131820956;

    public static final int stringA0 = 2131821059;

    /**
     * Values skip freely, so neighbours cannot be derived by arithmetic: stringA + 1 gives
     * 2131820957, while stringB is 2131820965.
     */
    public static final int stringB = 2131820965;

    public static final int stringB0 = 2131821064;

    public static final int stringC = 2131820966;

    public static final int stringC0 = 2131821065;

    public static final int stringD = 2131820967;

    public static final int stringD0 = 2131821068;

    public static final int stringE = 2131820968;

    public static final int stringE0 = 2131821069;

    public static final int stringF = 2131820969;

    public static final int stringF0 = 2131821071;

    public static final int stringG = 2131820970;

    public static final int stringG0 = 2131821072;

    public static final int stringH = 2131820972;

    public static final int stringH0 = 2131821073;

    public static final int stringI = 2131820973;

    public static final int stringI0 = 2131821074;

    public static final int stringJ = 2131820975;

    public static final int stringJ0 = 2131821075;

    /**
     * Step sizes inside one series vary: stringA to stringB steps by 9, stringB to stringC by 1,
     * and stringJ at 2131820975 to stringK at 2131820980 by 5.
     */
    public static final int stringK = 2131820980;

    public static final int stringK0 = 2131821079;

    public static final int stringL = 2131820983;

    public static final int stringL0 = 2131821080;

    public static final int stringM = 2131820984;

    public static final int stringM0 = 2131821081;

    public static final int stringN = 2131820986;

    public static final int stringN0 = 2131821084;

    public static final int stringO = 2131820988;

    public static final int stringO0 = 2131821086;

    public static final int stringP = 2131820989;

    public static final int stringP0 = 2131821090;

    public static final int stringQ = 2131820990;

    public static final int stringQ0 = 2131821091;

    public static final int stringR = 2131820991;

    public static final int stringR0 = 2131821096;

    public static final int stringS = 2131820992;

    public static final int stringS0 = 2131821097;

    public static final int stringT = 2131820993;

    public static final int stringT0 = 2131821098;

    public static final int stringU = 2131820994;

    public static final int stringU0 = 2131821101;

    public static final int stringV = 2131820995;

    public static final int stringV0 = 2131821102;

    public static final int stringW = 2131820996;

    public static final int stringW0 = 2131821103;

    public static final int stringX = 2131821002;

    public static final int stringX0 = 2131821104;

    public static final int stringY = 2131821008;

    public static final int stringY0 = 2131821105;

    /**
     * stringZ at 2131821010 is one less than stringa0 at 2131821011, so the plain uppercase series
     * and the lowercase 0 series meet with no gap.
     */
    public static final int stringZ = 2131821010;

    /**
     * stringZ0 at 2131821106 sits one below stringa1 at 2131821107, another seamless hand-off
     * between series.
     */
    public static final int stringZ0 = 2131821106;

    /**
     * stringa is the smallest value in the table at 2131820571; the next one, stringb, is 61
     * higher at 2131820632, and stringd to stringe jumps 288, from 2131820635 to 2131820923.
     */
    public static final int stringa = 2131820571;

    public static final int stringa0 = 2131821011;

    public static final int stringa1 = 2131821107;

    public static final int stringb = 2131820632;

    public static final int stringb0 = 2131821012;

    public static final int stringb1 = 2131821108;

    public static final int stringc = 2131820634;

    public static final int stringc0 = 2131821015;

    public static final int stringc1 = 2131821110;

    public static final int stringd = 2131820635;

    public static final int stringd0 = 2131821017;

    public static final int stringd1 = 2131821112;

    public static final int stringe = 2131820923;

    public static final int stringe0 = 2131821018;

    public static final int stringe1 = 2131821114;

    public static final int stringf = 2131820926;

    public static final int stringf0 = 2131821020;

    public static final int stringf1 = 2131821116;

    public static final int stringg = 2131820927;

    public static final int stringg0 = 2131821022;

    public static final int stringg1 = 2131821118;

    public static final int stringh = 2131820928;

    public static final int stringh0 = 2131821024;

    public static final int stringh1 = 2131821119;

    public static final int stringi = 2131820930;

    public static final int stringi0 = 2131821025;

    public static final int stringi1 = 2131821122;

    public static final int stringj = 2131820931;

    public static final int stringj0 = 2131821029;

    public static final int stringj1 = 2131821123;

    public static final int stringk = 2131820934;

    public static final int stringk0 = 2131821031;

    public static final int stringk1 = 2131821124;

    public static final int stringl = 2131820935;

    public static final int stringl0 = 2131821034;

    public static final int stringl1 = 2131821125;

    public static final int stringm = 2131820936;

    public static final int stringm0 = 2131821036;

    public static final int stringm1 = 2131821126;

    public static final int stringn = 2131820938;

    public static final int stringn0 = 2131821037;

    public static final int stringn1 = 2131821127;

    public static final int stringo = 2131820940;

    public static final int stringo0 = 2131821039;

    public static final int stringo1 = 2131821128;

    public static final int stringp = 2131820941;

    public static final int stringp0 = 2131821040;

    public static final int stringp1 = 2131821129;

    public static final int stringq = 2131820942;

    public static final int stringq0 = 2131821042;

    public static final int stringq1 = 2131821130;

    public static final int stringr = 2131820943;

    public static final int stringr0 = 2131821043;

    public static final int stringr1 = 2131821131;

    public static final int strings = 2131820945;

    public static final int strings0 = 2131821047;

    public static final int strings1 = 2131821133;

    public static final int stringt = 2131820946;

    public static final int stringt0 = 2131821050;

    public static final int stringt1 = 2131821135;

    public static final int stringu = 2131820947;

    public static final int stringu0 = 2131821051;

    public static final int stringu1 = 2131821136;

    public static final int stringv = 2131820948;

    public static final int stringv0 = 2131821052;

    public static final int stringv1 = 2131821138;

    public static final int stringw = 2131820949;

    public static final int stringw0 = 2131821053;

    public static final int stringw1 = 2131821142;

    public static final int stringx = 2131820950;

    public static final int stringx0 = 2131821055;

    /**
     * stringx1 at 2131821144 is the largest value here and the last of the 1 series; the 128
     * fields span 573 numbers.
     */
    public static final int stringx1 = 2131821144;

    /**
     * Unlike the drawable table, stringy and stringz have only their plain and 0 forms and no 1
     * form, so lowercase letters carry three fields only from stringa through stringx.
     */
    public static final int stringy = 2131820953;

    public static final int stringy0 = 2131821056;

    public static final int stringz = 2131820955;

    /**
     * stringz0 at 2131821058 is one below stringA0 at 2131821059, completing the seam from the
     * lowercase 0 series to the uppercase 0 series.
     */
    public static final int stringz0 = 2131821058;
}
