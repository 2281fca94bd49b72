/*
 * Holds fixed lookup data and no behavior: a long run of int index constants and many static int
 * arrays of attribute IDs, with no methods and no state beyond them. Code that uses this class
 * reads an array as a list of IDs and uses an index constant as a position within such a list.
 * Nothing in this class ties a particular constant to a particular array, so that pairing lives
 * with the readers. Every member is static and final and is set once when the class initializes,
 * so no call order is needed; each array is one shared object that every reader sees the same way.
 */
package app.base;

/**
 * 样式属性ID数组与属性下标常量。
 */
public final class ResourceIds {

    /**
     * Each indexConst is a compile-time int constant, so a class that reads one takes its number
     * in when that class is compiled; after changing a value here, recompile every user or it
     * keeps the old number. A value is only a position: it is valid solely against an array longer
     * than itself. Many constants share a value (0 most often), which makes them equal as numbers
     * but not as meanings.
     */
    public static final int indexConst01 = 5;
    /**
     * From here the values climb in interleaved runs rather than one sequence. This 12 continues
     * as 13, 14 and 15 at indexConst05, indexConst09 and indexConst11, while the 5 at indexConst01
     * continues as 6, 7 and 8 at indexConst04, indexConst07 and indexConst10. Inserting or
     * reordering a constant therefore shifts no other value.
     */
    public static final int indexConst02 = 12;
    public static final int indexConst03 = 1;
    public static final int indexConst04 = 6;
    public static final int indexConst05 = 13;
    public static final int indexConst06 = 2;
    public static final int indexConst07 = 7;
    /**
     * First of many zero values. A zero index is in range for every array here except the five
     * empty ones (attrSet04, attrSet14, attrSet89, attrSet90, attrSet91), where even position 0
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int indexConst08 = 0;
    public static final int indexConst09 = 14;
    public static final int indexConst10 = 8;
    public static final int indexConst11 = 15;
    /**
     * indexConst12 and indexConst13 both hold 0 side by side. Equal numbers do not make the names
     * interchangeable, because each may be used with a different array.
     */
    public static final int indexConst12 = 0;
    public static final int indexConst13 = 0;
    public static final int indexConst14 = 9;
    public static final int indexConst15 = 0;
    public static final int indexConst16 = 16;
    public static final int indexConst17 = 1;
    public static final int indexConst18 = 10;
    public static final int indexConst19 = 1;
    public static final int indexConst20 = 17;
    public static final int indexConst21 = 0;
    public static final int indexConst22 = 11;
    public static final int indexConst23 = 2;
    public static final int indexConst24 = 18;
    public static final int indexConst25 = 1;
    public static final int indexConst26 = 12;
    public static final int indexConst27 = 3;
    public static final int indexConst28 = 0;
    public static final int indexConst29 = 13;
    public static final int indexConst30 = 4;
    public static final int indexConst31 = 14;
    public static final int indexConst32 = 15;
    public static final int indexConst33 = 16;
    public static final int indexConst34 = 17;
    /**
     * indexConst31 through indexConst35 run 14 to 18 without a break. An index of 18 needs an
     * array of at least 19 entries: it fits attrSet18 (22 entries) but would throw against
     * attrSet22 (18 entries, last position 17).
     */
    public static final int indexConst35 = 18;
    public static final int indexConst36 = 0;
    public static final int indexConst37 = 19;
    public static final int indexConst38 = 20;
    public static final int indexConst39 = 0;
    public static final int indexConst40 = 21;
    public static final int indexConst41 = 1;
    public static final int indexConst42 = 22;
    public static final int indexConst43 = 0;
    public static final int indexConst44 = 2;
    public static final int indexConst45 = 23;
    public static final int indexConst46 = 0;
    public static final int indexConst47 = 1;
    public static final int indexConst48 = 3;
    public static final int indexConst49 = 24;
    public static final int indexConst50 = 2;
    public static final int indexConst51 = 25;
    public static final int indexConst52 = 3;
    public static final int indexConst53 = 26;
    public static final int indexConst54 = 4;
    public static final int indexConst55 = 0;
    /**
     * 27 is the largest value among all the index constants, so any array used with it needs at
     * least 28 entries. Against attrSet01 (29 entries) it reads the second-to-last slot. Against
     * attrSet33 (27 entries) it is one past the end and throws ArrayIndexOutOfBoundsException.
     */
    public static final int indexConst56 = 27;
    /**
     * After the peak of 27 the values drop back and start fresh runs, such as 1, 2, 3, 4 at
     * indexConst58 through indexConst61.
     */
    public static final int indexConst57 = 6;
    public static final int indexConst58 = 1;
    public static final int indexConst59 = 2;
    public static final int indexConst60 = 3;
    public static final int indexConst61 = 4;
    public static final int indexConst62 = 0;
    public static final int indexConst63 = 5;
    public static final int indexConst64 = 1;
    public static final int indexConst65 = 6;
    public static final int indexConst66 = 2;
    public static final int indexConst67 = 7;
    public static final int indexConst68 = 3;
    public static final int indexConst69 = 0;
    public static final int indexConst70 = 4;
    public static final int indexConst71 = 1;
    public static final int indexConst72 = 0;
    public static final int indexConst73 = 5;
    public static final int indexConst74 = 2;
    public static final int indexConst75 = 0;
    public static final int indexConst76 = 1;
    public static final int indexConst77 = 6;
    public static final int indexConst78 = 3;
    public static final int indexConst79 = 2;
    public static final int indexConst80 = 7;
    public static final int indexConst81 = 0;
    public static final int indexConst82 = 0;
    public static final int indexConst83 = 8;
    public static final int indexConst84 = 0;
    /**
     * indexConst85 and indexConst86 both hold 1. A change to one does not carry over to the other.
     */
    public static final int indexConst85 = 1;
    public static final int indexConst86 = 1;
    public static final int indexConst87 = 0;
    public static final int indexConst88 = 9;
    public static final int indexConst89 = 2;
    public static final int indexConst90 = 1;
    public static final int indexConst91 = 10;
    public static final int indexConst92 = 0;
    public static final int indexConst93 = 2;
    public static final int indexConst94 = 11;
    public static final int indexConst95 = 1;
    public static final int indexConst96 = 3;
    public static final int indexConst97 = 12;
    public static final int indexConst98 = 2;
    public static final int indexConst99 = 4;
    public static final int indexConst100 = 13;
    public static final int indexConst101 = 3;
    public static final int indexConst102 = 5;
    public static final int indexConst103 = 14;
    public static final int indexConst104 = 0;
    public static final int indexConst105 = 4;
    public static final int indexConst106 = 15;
    public static final int indexConst107 = 1;
    public static final int indexConst108 = 5;
    public static final int indexConst109 = 0;
    public static final int indexConst110 = 16;
    public static final int indexConst111 = 2;
    public static final int indexConst112 = 6;
    public static final int indexConst113 = 1;
    public static final int indexConst114 = 17;
    public static final int indexConst115 = 3;
    public static final int indexConst116 = 7;
    public static final int indexConst117 = 2;
    public static final int indexConst118 = 0;
    public static final int indexConst119 = 4;
    public static final int indexConst120 = 8;
    public static final int indexConst121 = 3;
    public static final int indexConst122 = 1;
    public static final int indexConst123 = 5;
    public static final int indexConst124 = 10;
    public static final int indexConst125 = 6;
    public static final int indexConst126 = 11;
    /**
     * Three consecutive constants here all hold 0.
     */
    public static final int indexConst127 = 0;
    public static final int indexConst128 = 0;
    public static final int indexConst129 = 0;
    public static final int indexConst130 = 7;
    public static final int indexConst131 = 1;
    public static final int indexConst132 = 1;
    public static final int indexConst133 = 8;
    public static final int indexConst134 = 2;
    public static final int indexConst135 = 9;
    public static final int indexConst136 = 0;
    public static final int indexConst137 = 0;
    public static final int indexConst138 = 3;
    public static final int indexConst139 = 10;
    public static final int indexConst140 = 1;
    public static final int indexConst141 = 4;
    public static final int indexConst142 = 11;
    /**
     * The last index constant is 0, a position that every non-empty array in this class can serve.
     */
    public static final int indexConst143 = 0;


    /**
     * Holds 29 IDs, so valid positions run 0 to 28. The comma after the last value is legal Java
     * and adds no element. As with every array here, final fixes only the reference: elements can
     * still be assigned, and such a write would be seen by every reader of attrSet01. Five of
     * attrSet05's six values also appear in this array.
     */
    public static final int[] attrSet01 = {
            2130968645, 2130968652, 2130968653, 2130968931, 2130968932,
            2130968933, 2130968934, 2130968935, 2130968936, 2130968976,
            2130968999, 2130969000, 2130969042, 2130969154, 2130969161,
            2130969169, 2130969170, 2130969174, 2130969199, 2130969222,
            2130969349, 2130969487, 2130969582, 2130969592, 2130969593,
            2130969765, 2130969769, 2130969901, 2130969914,
    };

    /**
     * One-element array, so only position 0 is valid. Its value also opens attrSet55, attrSet98
     * and attrSet134, at position 0 in each.
     */
    public static final int[] attrSet02 = {
            16842931
    };

    /**
     * Single entry. The same value sits at position 0 of attrSet31 and attrSet119, and in both it
     * is followed by 16843072.
     */
    public static final int[] attrSet03 = {
            16843071
    };

    /**
     * Empty, with length 0. A loop over it does nothing, and any indexed read, even at 0, throws
     * ArrayIndexOutOfBoundsException. attrSet14, attrSet89, attrSet90 and attrSet91 are empty the
     * same way but are separate array objects.
     */
    public static final int[] attrSet04 = {};

    /**
     * Six IDs. The first two also open attrSet01 in the same order, but from position 2 the arrays
     * part ways. Position 2 here holds 2130968868, which attrSet01 lacks, so a position taken from
     * one array does not carry over to the other.
     */
    public static final int[] attrSet05 = {
            2130968645, 2130968652, 2130968868, 2130969154,
            2130969769, 2130969914
    };

    /**
     * Two entries, at positions 0 and 1.
     */
    public static final int[] attrSet06 = {
            2130969066,
            2130969205
    };

    /**
     * Eight IDs in ascending order, one smaller value followed by seven larger ones. Valid
     * positions are 0 to 7.
     */
    public static final int[] attrSet07 = {
            16842994,
            2130968729,
            2130968730,
            2130969338,
            2130969339,
            2130969483,
            2130969695,
            2130969710
    };

    /**
     * Six IDs that match attrSet164 value for value and in the same order. They are still two
     * separate arrays: a write to an element of one leaves the other unchanged, and a reference
     * comparison between them is false.
     */
    public static final int[] attrSet08 = {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
    };

    /**
     * Two IDs. The second, 16843161, is also the first entry of attrSet10 and the only entry of
     * attrSet165, so it sits at position 1 here but at position 0 in those two.
     */
    public static final int[] attrSet09 = {
            16842960,
            16843161
    };

    /**
     * Four IDs, at positions 0 to 3.
     */
    public static final int[] attrSet10 = {
            16843161,
            16843849,
            16843850,
            16843851
    };

    /**
     * Eight IDs, three small ones then five larger. Its 2130969042 recurs in many other arrays
     * (attrSet01, attrSet25, attrSet63, attrSet67, attrSet69 and more), at a different position in
     * each. Any index for it must come from the array actually being read.
     */
    public static final int[] attrSet11 = {
            16842964,
            16843919,
            16844096,
            2130969042,
            2130969067,
            2130969326,
            2130969327,
            2130969755
    };

    /**
     * Four IDs that are not contiguous: 2130969749 and 2130969750, then 2130969752 and 2130969753.
     * The skipped 2130969751 lives in attrSet110 instead, so position 2 here holds 2130969752.
     */
    public static final int[] attrSet12 = {
            2130969749,
            2130969750,
            2130969752,
            2130969753
    };

    /**
     * Three consecutive IDs, 2130969322 to 2130969324, at positions 0 to 2.
     */
    public static final int[] attrSet13 = {
            2130969322,
            2130969323,
            2130969324
    };

    /**
     * Empty like attrSet04: length 0 and no valid position.
     */
    public static final int[] attrSet14 = {};

    /**
     * Four IDs, one small value then three larger, at positions 0 to 3.
     */
    public static final int[] attrSet15 = {
            16843033,
            2130969737,
            2130969899,
            2130969900
    };

    /**
     * Four IDs. The first, 16843074, also appears in attrSet174, but at position 2 there.
     */
    public static final int[] attrSet16 = {
            16843074,
            2130969893,
            2130969894,
            2130969895
    };

    /**
     * Seven IDs. The opening 16842804 also opens attrSet18, attrSet37, attrSet116, attrSet182 and
     * attrSet185, so position 0 holds the same value in all six arrays while later positions do
     * not.
     */
    public static final int[] attrSet17 = {
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667
    };

    /**
     * Twenty-two IDs, at positions 0 to 21. The inner run jumps from 2130969022 to 2130969024; the
     * skipped 2130969023 is held by attrSet62. The last four values, 2130969131, 2130969140,
     * 2130969812 and 2130969867, also end attrSet178 in the same order, at positions 18 to 21 here
     * and 12 to 15 there.
     */
    public static final int[] attrSet18 = {
            16842804,
            2130968638,
            2130968639,
            2130968640,
            2130968641,
            2130968642,
            2130969019,
            2130969020,
            2130969021,
            2130969022,
            2130969024,
            2130969025,
            2130969026,
            2130969027,
            2130969046,
            2130969100,
            2130969131,
            2130969140,
            2130969251,
            2130969329,
            2130969812,
            2130969867
    };

    /**
     * The largest array here, with 127 IDs at positions 0 to 126, in ascending order. It opens
     * with two small values, then a stretch starting with 2130968578 to 2130968590 (13 values) and
     * ending with 2130969986 to 2130969995 (10 values). Values its runs skip show up elsewhere:
     * 2130968591, 2130968611 and 2130968613 are in attrSet121, and 2130968612 is in attrSet161.
     * When counting a position here by hand, one missed line moves every later position.
     */
    public static final int[] attrSet19 = {
            16842839,
            16842926,
            2130968578,
            2130968579,
            2130968580,
            2130968581,
            2130968582,
            2130968583,
            2130968584,
            2130968585,
            2130968586,
            2130968587,
            2130968588,
            2130968589,
            2130968590,
            2130968592,
            2130968593,
            2130968594,
            2130968595,
            2130968596,
            2130968597,
            2130968598,
            2130968599,
            2130968600,
            2130968601,
            2130968602,
            2130968603,
            2130968604,
            2130968605,
            2130968606,
            2130968607,
            2130968608,
            2130968609,
            2130968610,
            2130968614,
            2130968617,
            2130968618,
            2130968619,
            2130968620,
            2130968637,
            2130968702,
            2130968722,
            2130968723,
            2130968724,
            2130968725,
            2130968726,
            2130968732,
            2130968733,
            2130968811,
            2130968821,
            2130968881,
            2130968882,
            2130968883,
            2130968885,
            2130968886,
            2130968887,
            2130968888,
            2130968905,
            2130968907,
            2130968918,
            2130968946,
            2130968994,
            2130968995,
            2130968996,
            2130969002,
            2130969007,
            2130969031,
            2130969032,
            2130969039,
            2130969040,
            2130969041,
            2130969169,
            2130969191,
            2130969334,
            2130969335,
            2130969336,
            2130969337,
            2130969340,
            2130969341,
            2130969342,
            2130969343,
            2130969344,
            2130969345,
            2130969346,
            2130969347,
            2130969348,
            2130969543,
            2130969544,
            2130969545,
            2130969581,
            2130969583,
            2130969618,
            2130969620,
            2130969621,
            2130969622,
            2130969672,
            2130969676,
            2130969677,
            2130969678,
            2130969728,
            2130969729,
            2130969778,
            2130969835,
            2130969837,
            2130969838,
            2130969839,
            2130969841,
            2130969842,
            2130969843,
            2130969844,
            2130969855,
            2130969856,
            2130969926,
            2130969927,
            2130969930,
            2130969931,
            2130969972,
            2130969986,
            2130969987,
            2130969988,
            2130969989,
            2130969990,
            2130969991,
            2130969992,
            2130969993,
            2130969994,
            2130969995
    };

    /**
     * Single ID, which also appears inside attrSet140 and attrSet170 at other positions.
     */
    public static final int[] attrSet20 = {
            2130969633
    };

    /**
     * Twelve IDs, at positions 0 to 11.
     */
    public static final int[] attrSet21 = {
            2130968646,
            2130968656,
            2130968657,
            2130968659,
            2130968660,
            2130968661,
            2130969171,
            2130969172,
            2130969417,
            2130969521,
            2130969970,
            2130969971
    };

    /**
     * Eighteen consecutive IDs, 2130968662 through 2130968679, so position i holds 2130968662 plus
     * i. For example, position 17, the last, gives 2130968679.
     */
    public static final int[] attrSet22 = {
            2130968662,
            2130968663,
            2130968664,
            2130968665,
            2130968666,
            2130968667,
            2130968668,
            2130968669,
            2130968670,
            2130968671,
            2130968672,
            2130968673,
            2130968674,
            2130968675,
            2130968676,
            2130968677,
            2130968678,
            2130968679
    };

    /**
     * Nine IDs at positions 0 to 8: one small value, then eight larger.
     */
    public static final int[] attrSet23 = {
            16843065,
            2130969159,
            2130969200,
            2130969444,
            2130969688,
            2130969690,
            2130969941,
            2130969944,
            2130969946
    };

    /**
     * Single ID, so only position 0 is valid.
     */
    public static final int[] attrSet24 = {
            2130969929
    };

    /**
     * Twelve IDs. The last three, 2130969534, 2130969536 and 2130969537, appear in the same order
     * in attrSet27 and attrSet83. They sit at positions 9 to 11 here but at 3 to 5 in attrSet83.
     */
    public static final int[] attrSet25 = {
            2130968654,
            2130969042,
            2130969087,
            2130969088,
            2130969089,
            2130969090,
            2130969091,
            2130969162,
            2130969486,
            2130969534,
            2130969536,
            2130969537
    };

    /**
     * Two IDs, at positions 0 and 1.
     */
    public static final int[] attrSet26 = {
            16843072,
            2130969216
    };

    /**
     * Twenty-two IDs, at positions 0 to 21. All seven values of attrSet83 sit side by side here at
     * positions 13 to 19. The run 2130968688 to 2130968696 skips 2130968693, which is attrSet152's
     * only value. The last two entries form the pair held by attrSet114.
     */
    public static final int[] attrSet27 = {
            16843039,
            16843040,
            16843840,
            2130968654,
            2130968688,
            2130968689,
            2130968690,
            2130968691,
            2130968692,
            2130968694,
            2130968695,
            2130968696,
            2130969146,
            2130969372,
            2130969373,
            2130969374,
            2130969534,
            2130969536,
            2130969537,
            2130969540,
            2130969682,
            2130969685
    };

    /**
     * Single ID.
     */
    public static final int[] attrSet28 = {
            2130968621
    };

    /**
     * Two IDs, at positions 0 and 1.
     */
    public static final int[] attrSet29 = {
            2130968736,
            2130968737
    };

    /**
     * Two IDs, at positions 0 and 1.
     */
    public static final int[] attrSet30 = {
            2130969616,
            2130969687
    };

    /**
     * Thirteen IDs. The tail holds 2130968937, 2130968938, 2130968940, 2130968941 and 2130968943,
     * while attrSet156 has the full run 2130968937 to 2130968943. Because 2130968939 and
     * 2130968942 are skipped here, positions do not line up between the two arrays.
     */
    public static final int[] attrSet31 = {
            16843071,
            16843072,
            2130968738,
            2130968739,
            2130968740,
            2130968742,
            2130968743,
            2130968744,
            2130968937,
            2130968938,
            2130968940,
            2130968941,
            2130968943
    };

    /**
     * Ten consecutive IDs, 2130968746 to 2130968755, so position i holds 2130968746 plus i.
     */
    public static final int[] attrSet32 = {
            2130968746,
            2130968747,
            2130968748,
            2130968749,
            2130968750,
            2130968751,
            2130968752,
            2130968753,
            2130968754,
            2130968755
    };

    /**
     * Twenty-seven IDs, at positions 0 to 26, so an index of 27 (indexConst56) is one past its
     * end. Several values here recur in attrSet35, such as 2130968766, 2130968769 and 2130968776,
     * at different positions.
     */
    public static final int[] attrSet33 = {
            2130968756,
            2130968757,
            2130968758,
            2130968759,
            2130968760,
            2130968761,
            2130968762,
            2130968766,
            2130968769,
            2130968770,
            2130968771,
            2130968772,
            2130968776,
            2130968781,
            2130968784,
            2130968785,
            2130968786,
            2130968788,
            2130968789,
            2130968790,
            2130968791,
            2130968792,
            2130968793,
            2130968794,
            2130968796,
            2130968797,
            2130968798
    };

    /**
     * Six IDs. None of them appears in attrSet33, though the last, 2130968800, also ends
     * attrSet35.
     */
    public static final int[] attrSet34 = {
            2130968764,
            2130968765,
            2130968767,
            2130968768,
            2130968775,
            2130968800
    };

    /**
     * Twenty IDs at positions 0 to 19. The last value is shared with attrSet34, and many values
     * are shared with attrSet33 at other positions.
     */
    public static final int[] attrSet35 = {
            2130968763,
            2130968766,
            2130968769,
            2130968770,
            2130968776,
            2130968778,
            2130968779,
            2130968780,
            2130968782,
            2130968784,
            2130968785,
            2130968786,
            2130968787,
            2130968788,
            2130968795,
            2130968796,
            2130968797,
            2130968798,
            2130968799,
            2130968800
    };

    /**
     * Four IDs: one small value followed by three consecutive ones.
     */
    public static final int[] attrSet36 = {
            16843016,
            2130968805,
            2130968806,
            2130968807
    };

    /**
     * Forty-two IDs at positions 0 to 41: seven small values, then thirty-five larger ones. The
     * pair that forms attrSet114 sits inside at positions 37 and 38, with three more entries after
     * it.
     */
    public static final int[] attrSet37 = {
            16842804,
            16842901,
            16842904,
            16842923,
            16843039,
            16843087,
            16843237,
            2130968814,
            2130968815,
            2130968819,
            2130968820,
            2130968822,
            2130968823,
            2130968824,
            2130968826,
            2130968827,
            2130968828,
            2130968829,
            2130968830,
            2130968831,
            2130968832,
            2130968837,
            2130968838,
            2130968839,
            2130968841,
            2130968861,
            2130968862,
            2130968863,
            2130968864,
            2130968865,
            2130968866,
            2130968867,
            2130969058,
            2130969160,
            2130969175,
            2130969183,
            2130969636,
            2130969682,
            2130969685,
            2130969692,
            2130969857,
            2130969873
    };

    /**
     * Seven IDs. 2130969679 and 2130969712 also appear in attrSet107, at positions 4 and 6 here
     * and at 1 and 2 there.
     */
    public static final int[] attrSet38 = {
            2130968813,
            2130968833,
            2130968834,
            2130968835,
            2130969679,
            2130969711,
            2130969712
    };

    /**
     * Four consecutive IDs, 2130968851 to 2130968854.
     */
    public static final int[] attrSet39 = {
            2130968851,
            2130968852,
            2130968853,
            2130968854
    };

    /**
     * Three IDs with a gap: 2130969202, which falls between the first and second values, belongs
     * to attrSet99 instead.
     */
    public static final int[] attrSet40 = {
            2130969201,
            2130969203,
            2130969204
    };

    /**
     * Two IDs, at positions 0 and 1.
     */
    public static final int[] attrSet41 = {
            2130968857,
            2130968860
    };

    /**
     * Three IDs. The middle one, 2130969404, is also the only entry of attrSet144.
     */
    public static final int[] attrSet42 = {
            2130968858,
            2130969404,
            2130969680
    };

    /**
     * Twenty-three IDs at positions 0 to 22, with an unbroken stretch from 2130969069 to
     * 2130969076 at positions 4 to 11.
     */
    public static final int[] attrSet43 = {
            2130968872,
            2130968873,
            2130968874,
            2130968944,
            2130969069,
            2130969070,
            2130969071,
            2130969072,
            2130969073,
            2130969074,
            2130969075,
            2130969076,
            2130969086,
            2130969142,
            2130969420,
            2130969662,
            2130969664,
            2130969756,
            2130969901,
            2130969903,
            2130969904,
            2130969911,
            2130969925
    };

    /**
     * Two IDs, at positions 0 and 1.
     */
    public static final int[] attrSet44 = {
            2130969260,
            2130969261
    };

    /**
     * Five IDs: three small values, then two larger.
     */
    public static final int[] attrSet45 = {
            16843173,
            16843551,
            16844359,
            2130968622,
            2130969247
    };

    /**
     * Four IDs: one small value, then three larger.
     */
    public static final int[] attrSet46 = {
            16843015,
            2130968727,
            2130968734,
            2130968735
    };

    /**
     * One hundred twenty-four IDs, at positions 0 to 123. It matches attrSet51 entry for entry
     * through position 33. At position 34 it holds 2130968927, which attrSet51 omits, so from
     * there on positions no longer agree. attrSet52 parts from it even earlier, at position 13,
     * where it inserts two extra values.
     */
    public static final int[] attrSet47 = {
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968625,
            2130968626,
            2130968683,
            2130968684,
            2130968685,
            2130968803,
            2130968926,
            2130968927,
            2130969018,
            2130969111,
            2130969112,
            2130969113,
            2130969114,
            2130969115,
            2130969116,
            2130969117,
            2130969118,
            2130969119,
            2130969120,
            2130969121,
            2130969122,
            2130969123,
            2130969125,
            2130969126,
            2130969127,
            2130969128,
            2130969129,
            2130969150,
            2130969262,
            2130969263,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969278,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969288,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
            2130969294,
            2130969295,
            2130969296,
            2130969297,
            2130969298,
            2130969299,
            2130969300,
            2130969301,
            2130969302,
            2130969303,
            2130969304,
            2130969305,
            2130969306,
            2130969307,
            2130969309,
            2130969310,
            2130969311,
            2130969312,
            2130969313,
            2130969314,
            2130969315,
            2130969316,
            2130969317,
            2130969320,
            2130969325,
            2130969477,
            2130969478,
            2130969551,
            2130969567,
            2130969579,
            2130969611,
            2130969612,
            2130969613,
            2130969949,
            2130969951,
            2130969953,
            2130969977
    };

    /**
     * One hundred fifteen IDs, at positions 0 to 114. Its small values include 16842965 to
     * 16842969 and 16842998, which attrSet47 lacks, so despite a long shared middle the two arrays
     * give different positions to the same values. It also holds 2130968923, attrSet199's single
     * value.
     */
    public static final int[] attrSet48 = {
            16842948,
            16842965,
            16842966,
            16842967,
            16842968,
            16842969,
            16842972,
            16842996,
            16842997,
            16842998,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843699,
            16843700,
            16843701,
            16843702,
            16843840,
            16844091,
            16844092,
            2130968683,
            2130968684,
            2130968685,
            2130968803,
            2130968846,
            2130968847,
            2130968848,
            2130968849,
            2130968850,
            2130968923,
            2130968926,
            2130968927,
            2130969111,
            2130969112,
            2130969113,
            2130969114,
            2130969115,
            2130969116,
            2130969117,
            2130969118,
            2130969119,
            2130969120,
            2130969121,
            2130969122,
            2130969123,
            2130969125,
            2130969126,
            2130969127,
            2130969128,
            2130969129,
            2130969150,
            2130969254,
            2130969262,
            2130969263,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969278,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969288,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
            2130969294,
            2130969295,
            2130969296,
            2130969297,
            2130969298,
            2130969299,
            2130969300,
            2130969301,
            2130969302,
            2130969303,
            2130969304,
            2130969305,
            2130969306,
            2130969307,
            2130969309,
            2130969310,
            2130969311,
            2130969312,
            2130969313,
            2130969314,
            2130969315,
            2130969316,
            2130969317,
            2130969320,
            2130969321,
            2130969325
    };

    /**
     * Four consecutive IDs, 2130969623 to 2130969626.
     */
    public static final int[] attrSet49 = {
            2130969623,
            2130969624,
            2130969625,
            2130969626
    };

    /**
     * Two IDs, at positions 0 and 1.
     */
    public static final int[] attrSet50 = {
            2130968929,
            2130969571
    };

    /**
     * One hundred eight IDs, at positions 0 to 107. Compared with attrSet47 it drops values such
     * as 2130968927 and the run 2130969265 to 2130969267, and it adds 2130969479 right after
     * 2130969478.
     */
    public static final int[] attrSet51 = {
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968625,
            2130968626,
            2130968683,
            2130968684,
            2130968685,
            2130968803,
            2130968926,
            2130969018,
            2130969111,
            2130969112,
            2130969113,
            2130969114,
            2130969115,
            2130969116,
            2130969117,
            2130969118,
            2130969119,
            2130969120,
            2130969121,
            2130969122,
            2130969123,
            2130969125,
            2130969126,
            2130969127,
            2130969128,
            2130969129,
            2130969150,
            2130969262,
            2130969263,
            2130969264,
            2130969268,
            2130969272,
            2130969273,
            2130969274,
            2130969277,
            2130969278,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969288,
            2130969291,
            2130969296,
            2130969297,
            2130969300,
            2130969301,
            2130969302,
            2130969303,
            2130969304,
            2130969305,
            2130969306,
            2130969307,
            2130969309,
            2130969310,
            2130969311,
            2130969312,
            2130969313,
            2130969314,
            2130969315,
            2130969316,
            2130969317,
            2130969320,
            2130969325,
            2130969477,
            2130969478,
            2130969479,
            2130969551,
            2130969567,
            2130969579,
            2130969611,
            2130969612,
            2130969613,
            2130969949,
            2130969951,
            2130969953,
            2130969977
    };

    /**
     * One hundred twenty-two IDs, at positions 0 to 121. It shares its first thirteen values with
     * attrSet47 and attrSet51, then inserts 16843189 and 16843190 at positions 13 and 14. From
     * position 13 onward its positions therefore differ from those arrays.
     */
    public static final int[] attrSet52 = {
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843189,
            16843190,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968625,
            2130968626,
            2130968683,
            2130968684,
            2130968685,
            2130968803,
            2130968922,
            2130968926,
            2130968927,
            2130968993,
            2130969018,
            2130969111,
            2130969112,
            2130969113,
            2130969114,
            2130969115,
            2130969116,
            2130969117,
            2130969118,
            2130969119,
            2130969120,
            2130969121,
            2130969122,
            2130969123,
            2130969125,
            2130969126,
            2130969127,
            2130969128,
            2130969129,
            2130969150,
            2130969262,
            2130969263,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969278,
            2130969279,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969288,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
            2130969294,
            2130969295,
            2130969296,
            2130969297,
            2130969298,
            2130969299,
            2130969300,
            2130969301,
            2130969302,
            2130969304,
            2130969305,
            2130969306,
            2130969307,
            2130969309,
            2130969310,
            2130969311,
            2130969312,
            2130969313,
            2130969314,
            2130969315,
            2130969316,
            2130969317,
            2130969320,
            2130969325,
            2130969477,
            2130969478,
            2130969551,
            2130969567,
            2130969579,
            2130969613,
            2130969951,
            2130969953
    };

    /**
     * Three consecutive IDs, 2130969036 to 2130969038.
     */
    public static final int[] attrSet53 = {
            2130969036,
            2130969037,
            2130969038
    };

    /**
     * Two IDs, at positions 0 and 1.
     */
    public static final int[] attrSet54 = {
            2130969246,
            2130969754
    };

    /**
     * Seven IDs. Position 0 repeats attrSet02's only value, followed by six larger ones.
     */
    public static final int[] attrSet55 = {
            16842931,
            2130969257,
            2130969258,
            2130969259,
            2130969308,
            2130969318,
            2130969319
    };

    /**
     * Eleven IDs. The run 2130968970 to 2130968975 breaks before 2130968978. The missing
     * 2130968977 and 2130968980 form attrSet60, and 2130968976 appears in attrSet01.
     */
    public static final int[] attrSet56 = {
            2130968635,
            2130968970,
            2130968971,
            2130968972,
            2130968973,
            2130968974,
            2130968975,
            2130968978,
            2130968979,
            2130968981,
            2130969442
    };

    /**
     * Three IDs, at positions 0 to 2.
     */
    public static final int[] attrSet57 = {
            2130968773,
            2130968777,
            2130968783
    };

    /**
     * Four IDs, at positions 0 to 3.
     */
    public static final int[] attrSet58 = {
            2130968804,
            2130968808,
            2130968809,
            2130968810
    };

    /**
     * Two consecutive IDs.
     */
    public static final int[] attrSet59 = {
            2130969196,
            2130969197
    };

    /**
     * Two IDs, both falling in gaps of attrSet56's run.
     */
    public static final int[] attrSet60 = {
            2130968977,
            2130968980
    };

    /**
     * Fourteen IDs, each of which also appears in attrSet139 and attrSet169. Those arrays
     * interleave other values, so positions differ: 2130969576 is at position 5 here but at
     * position 7 in attrSet139.
     */
    public static final int[] attrSet61 = {
            2130968615,
            2130968616,
            2130968681,
            2130968682,
            2130968721,
            2130969576,
            2130969577,
            2130969665,
            2130969666,
            2130969667,
            2130969668,
            2130969669,
            2130969939,
            2130969960
    };

    /**
     * Eight IDs at positions 0 to 7, including 2130969023, the value skipped in attrSet18.
     */
    public static final int[] attrSet62 = {
            2130968632,
            2130968633,
            2130968680,
            2130968880,
            2130969023,
            2130969145,
            2130969727,
            2130969881
    };

    /**
     * Single ID. The same value appears in attrSet01, attrSet11, attrSet25 and several other
     * arrays, never at position 0 except here.
     */
    public static final int[] attrSet63 = {
            2130969042
    };

    /**
     * Single ID, so only position 0 is valid.
     */
    public static final int[] attrSet64 = {
            2130969008
    };

    /**
     * Single ID, so only position 0 is valid.
     */
    public static final int[] attrSet65 = {
            2130969868
    };

    /**
     * Single ID, so only position 0 is valid.
     */
    public static final int[] attrSet66 = {
            2130969077
    };

    /**
     * Six IDs, with 2130969042 at position 1.
     */
    public static final int[] attrSet67 = {
            2130968871,
            2130969042,
            2130969078,
            2130969160,
            2130969692,
            2130969706
    };

    /**
     * Two consecutive IDs. attrSet70 holds only the first, so position 0 agrees between the two
     * arrays and position 1 exists only here.
     */
    public static final int[] attrSet68 = {
            2130968686,
            2130968687
    };

    /**
     * Seventeen IDs at positions 0 to 16, with one small value first. The attrSet114 pair sits at
     * positions 13 and 14.
     */
    public static final int[] attrSet69 = {
            16842766,
            2130968654,
            2130968655,
            2130968701,
            2130969042,
            2130969058,
            2130969092,
            2130969093,
            2130969160,
            2130969173,
            2130969419,
            2130969588,
            2130969636,
            2130969682,
            2130969685,
            2130969692,
            2130969962
    };

    /**
     * One ID, the same as position 0 of attrSet68.
     */
    public static final int[] attrSet70 = {
            2130968686
    };

    /**
     * Two IDs, at positions 0 and 1.
     */
    public static final int[] attrSet71 = {
            2130969233,
            2130969330
    };

    /**
     * Seven consecutive IDs, 2130969132 to 2130969138. attrSet73 holds the values on either side
     * of this run: 2130969130, and 2130969139 to 2130969141.
     */
    public static final int[] attrSet72 = {
            2130969132,
            2130969133,
            2130969134,
            2130969135,
            2130969136,
            2130969137,
            2130969138
    };

    /**
     * Ten IDs at positions 0 to 9: five small values, then five larger.
     */
    public static final int[] attrSet73 = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969130,
            2130969139,
            2130969140,
            2130969141,
            2130969958
    };

    /**
     * Three IDs: two small values, then one larger.
     */
    public static final int[] attrSet74 = {
            16843017,
            16843264,
            2130969143
    };

    /**
     * Three IDs. attrSet76 is this list without its middle value, so 16842961 is at position 2
     * here but at position 1 there.
     */
    public static final int[] attrSet75 = {
            16842755,
            16842960,
            16842961
    };

    /**
     * Two IDs. Because the middle value of attrSet75 is dropped here, its last entry moves from
     * position 2 to position 1.
     */
    public static final int[] attrSet76 = {
            16842755,
            16842961
    };

    /**
     * Twelve IDs in ascending order, all from the smaller range of values used in this class.
     */
    public static final int[] attrSet77 = {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };

    /**
     * Two IDs, at positions 0 and 1.
     */
    public static final int[] attrSet78 = {
            16843173,
            16844052
    };

    /**
     * Eight IDs, including 2130968954, which attrSet155's run skips.
     */
    public static final int[] attrSet79 = {
            2130968697,
            2130968954,
            2130969413,
            2130969555,
            2130969556,
            2130969560,
            2130969561,
            2130969591
    };

    /**
     * Three IDs, at positions 0 to 2.
     */
    public static final int[] attrSet80 = {
            2130968801,
            2130969049,
            2130969740
    };

    /**
     * Six consecutive IDs, 2130969720 to 2130969725. They directly follow the run in attrSet160,
     * which is 2130969717 to 2130969719.
     */
    public static final int[] attrSet81 = {
            2130969720,
            2130969721,
            2130969722,
            2130969723,
            2130969724,
            2130969725
    };

    /**
     * Fourteen IDs at positions 0 to 13, with an inner run from 2130969192 to 2130969195 at
     * positions 5 to 8.
     */
    public static final int[] attrSet82 = {
            2130968624,
            2130968698,
            2130968720,
            2130968945,
            2130968967,
            2130969192,
            2130969193,
            2130969194,
            2130969195,
            2130969532,
            2130969638,
            2130969639,
            2130969640,
            2130969979
    };

    /**
     * Seven IDs that also sit side by side in attrSet27 at positions 13 to 19. A position here
     * maps to attrSet27 by adding 13: 2130969540 is at position 6 here and at 19 there.
     */
    public static final int[] attrSet83 = {
            2130969372,
            2130969373,
            2130969374,
            2130969534,
            2130969536,
            2130969537,
            2130969540
    };

    /**
     * Three IDs, at positions 0 to 2.
     */
    public static final int[] attrSet84 = {
            2130969213,
            2130969240,
            2130969242
    };

    /**
     * Single ID, also found in attrSet01, attrSet43 and attrSet184.
     */
    public static final int[] attrSet85 = {
            2130969901
    };

    /**
     * Six IDs, with a run from 2130969180 to 2130969182 at the end.
     */
    public static final int[] attrSet86 = {
            2130969034,
            2130969177,
            2130969178,
            2130969180,
            2130969181,
            2130969182
    };

    /**
     * Nineteen IDs at positions 0 to 18. The ten consecutive values 16843551 to 16843560 fill
     * positions 0 to 9, followed by 16843770, 16843840 and seven larger values.
     */
    public static final int[] attrSet87 = {
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968969,
            2130969144,
            2130969477,
            2130969479,
            2130969949,
            2130969951,
            2130969953
    };

    /**
     * Twenty-one IDs. It matches attrSet93 through position 15. From position 16 each value here
     * sits one position earlier than in attrSet93; for example, 2130969984 is at position 19 here
     * and at 20 there.
     */
    public static final int[] attrSet88 = {
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968969,
            2130969144,
            2130969477,
            2130969479,
            2130969951,
            2130969953,
            2130969981,
            2130969982,
            2130969983,
            2130969984,
            2130969985
    };

    /**
     * Empty: length 0, so any indexed read throws.
     */
    public static final int[] attrSet89 = {};

    /**
     * Empty: length 0, so any indexed read throws.
     */
    public static final int[] attrSet90 = {};

    /**
     * Empty: length 0, so any indexed read throws.
     */
    public static final int[] attrSet91 = {};

    /**
     * Twelve IDs at positions 0 to 11, all from the larger range, with a run from 2130969562 to
     * 2130969565 at positions 6 to 9.
     */
    public static final int[] attrSet92 = {
            2130968969,
            2130969018,
            2130969144,
            2130969244,
            2130969479,
            2130969551,
            2130969562,
            2130969563,
            2130969564,
            2130969565,
            2130969713,
            2130969951
    };

    /**
     * Twenty-one IDs. From 2130969953 onward each element is written with a leading comma, which
     * Java reads the same as a trailing one, so the length is unchanged. See attrSet88 for where
     * the two arrays part.
     */
    public static final int[] attrSet93 = {
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968969,
            2130969144,
            2130969477,
            2130969479,
            2130969951
            ,2130969953
            ,2130969980
            ,2130969981
            ,2130969982
            ,2130969983
            ,2130969984
    };

    /**
     * Thirteen IDs. The blank line inside the initializer adds no element, so 2130969955 follows
     * 2130969527 directly, at position 7.
     */
    public static final int[] attrSet94 = {
            2130969144,
            2130969479,
            2130969480,
            2130969481,
            2130969524,
            2130969526,
            2130969527,

            2130969955,
            2130969956,
            2130969957,
            2130969974,
            2130969975,
            2130969976
    };

    /**
     * Seventy-six IDs at positions 0 to 75: nine small values, then larger ones. These include an
     * unbroken stretch from 2130969262 to 2130969295.
     */
    public static final int[] attrSet95 = {
            16842948,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843701,
            16843702,
            2130968683,
            2130968684,
            2130968685,
            2130968803,
            2130968926,
            2130968927,
            2130969150,
            2130969262,
            2130969263,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969278,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969288,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
            2130969294,
            2130969295,
            2130969297,
            2130969298,
            2130969299,
            2130969300,
            2130969301,
            2130969302,
            2130969303,
            2130969304,
            2130969305,
            2130969306,
            2130969307,
            2130969309,
            2130969310,
            2130969311,
            2130969312,
            2130969313,
            2130969314,
            2130969315,
            2130969316,
            2130969317,
            2130969320,
            2130969325,
            2130969418,
            2130969422,
            2130969443,
            2130969447
    };

    /**
     * Two consecutive IDs.
     */
    public static final int[] attrSet96 = {
            2130969148,
            2130969149
    };

    /**
     * Nine IDs: five small values, then four larger.
     */
    public static final int[] attrSet97 = {
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130969000,
            2130969005,
            2130969423,
            2130969691
    };

    /**
     * Four IDs, all from the smaller range, starting with attrSet02's value.
     */
    public static final int[] attrSet98 = {
            16842931,
            16842996,
            16842997,
            16843137
    };

    /**
     * Two IDs. 2130969202 fills the gap in attrSet40.
     */
    public static final int[] attrSet99 = {
            2130969198,
            2130969202
    };

    /**
     * Two consecutive IDs.
     */
    public static final int[] attrSet100 = {
            16843436,
            16843437
    };

    /**
     * Three IDs, at positions 0 to 2.
     */
    public static final int[] attrSet101 = {
            2130968842,
            2130969189,
            2130969190
    };

    /**
     * Seventeen consecutive IDs, 2130969354 to 2130969370. Position i holds 2130969354 plus i, so
     * position 16 is the last.
     */
    public static final int[] attrSet102 = {
            2130969354,
            2130969355,
            2130969356,
            2130969357,
            2130969358,
            2130969359,
            2130969360,
            2130969361,
            2130969362,
            2130969363,
            2130969364,
            2130969365,
            2130969366,
            2130969367,
            2130969368,
            2130969369,
            2130969370
    };

    /**
     * Four consecutive IDs, 2130968647 to 2130968650.
     */
    public static final int[] attrSet103 = {
            2130968647,
            2130968648,
            2130968649,
            2130968650
    };

    /**
     * Six consecutive IDs, 2130969376 to 2130969381.
     */
    public static final int[] attrSet104 = {
            2130969376,
            2130969377,
            2130969378,
            2130969379,
            2130969380,
            2130969381
    };

    /**
     * Three IDs: one small value, then two consecutive larger ones.
     */
    public static final int[] attrSet105 = {
            16843296,
            2130969708,
            2130969709
    };

    /**
     * Twenty-one IDs at positions 0 to 20. The four consecutive values 16843191 to 16843194 sit at
     * positions 1 to 4, and the same four open attrSet109.
     */
    public static final int[] attrSet106 = {
            16842964,
            16843191,
            16843192,
            16843193,
            16843194,
            16843237,
            2130968654,
            2130968655,
            2130968954,
            2130969042,
            2130969174,
            2130969176,
            2130969179,
            2130969181,
            2130969184,
            2130969185,
            2130969636,
            2130969682,
            2130969685,
            2130969757,
            2130969758
    };

    /**
     * Three IDs. The last two are shared with attrSet38, at other positions there.
     */
    public static final int[] attrSet107 = {
            2130968812,
            2130969679,
            2130969712
    };

    /**
     * Ten IDs: one small value, then nine larger, ending with the consecutive 2130969996 to
     * 2130969998.
     */
    public static final int[] attrSet108 = {
            16843277,
            2130968982,
            2130968983,
            2130968984,
            2130968985,
            2130969492,
            2130969619,
            2130969996,
            2130969997,
            2130969998
    };

    /**
     * Ten IDs. The first four match positions 1 to 4 of attrSet106, so a position here is one less
     * than the same value's position there.
     */
    public static final int[] attrSet109 = {
            16843191,
            16843192,
            16843193,
            16843194,
            2130969214,
            2130969226,
            2130969227,
            2130969234,
            2130969235,
            2130969239
    };

    /**
     * Thirteen IDs, including 2130969751, the value missing from attrSet12's run.
     */
    public static final int[] attrSet110 = {
            16843237,
            2130968741,
            2130968814,
            2130968816,
            2130968817,
            2130968818,
            2130968819,
            2130969636,
            2130969682,
            2130969685,
            2130969751,
            2130969757,
            2130969758
    };

    /**
     * Three IDs. attrSet113 is this array without its middle value, and attrSet175 holds only the
     * last. So 2130969963 is at position 2 here, 1 in attrSet113 and 0 in attrSet175.
     */
    public static final int[] attrSet111 = {
            2130968734,
            2130968802,
            2130969963
    };

    /**
     * Five IDs, at positions 0 to 4.
     */
    public static final int[] attrSet112 = {
            2130969001,
            2130969003,
            2130969004,
            2130969006,
            2130969252
    };

    /**
     * Two IDs, the first and last of attrSet111.
     */
    public static final int[] attrSet113 = {
            2130968734,
            2130969963
    };

    /**
     * Two IDs that also appear together, in this order, in attrSet27, attrSet37, attrSet69,
     * attrSet106, attrSet110, attrSet134, attrSet156 and attrSet181, at other positions in each.
     */
    public static final int[] attrSet114 = {
            2130969682,
            2130969685
    };

    /**
     * Three IDs. The last two match the last two of attrSet116, while the first differs.
     */
    public static final int[] attrSet115 = {
            16843958,
            16844159,
            2130969329
    };

    /**
     * Three IDs. The first also opens attrSet17 and attrSet18.
     */
    public static final int[] attrSet116 = {
            16842804,
            16844159,
            2130969329
    };

    /**
     * Two IDs, at positions 0 and 1.
     */
    public static final int[] attrSet117 = {
            2130968859,
            2130969245
    };

    /**
     * Five IDs, at positions 0 to 4.
     */
    public static final int[] attrSet118 = {
            2130969350,
            2130969352,
            2130969486,
            2130969766,
            2130969902
    };

    /**
     * Five IDs. The first two match the first two of attrSet31.
     */
    public static final int[] attrSet119 = {
            16843071,
            16843072,
            2130969084,
            2130969085,
            2130969427
    };

    /**
     * Six small-range IDs. The first five also occur in attrSet121, but 16843232 does not, so this
     * array is not a prefix of that one.
     */
    public static final int[] attrSet120 = {
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232
    };

    /**
     * Twenty-three IDs at positions 0 to 22. It holds 2130968591, 2130968611 and 2130968613,
     * values that attrSet19's runs leave out.
     */
    public static final int[] attrSet121 = {
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130968591,
            2130968611,
            2130968613,
            2130968623,
            2130968930,
            2130969184,
            2130969185,
            2130969522,
            2130969689,
            2130969933
    };

    /**
     * Nine IDs. The six consecutive values 16843052 to 16843057 occupy positions 1 to 6.
     */
    public static final int[] attrSet122 = {
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130969587,
            2130969759
    };

    /**
     * Six consecutive IDs, 2130969448 to 2130969453.
     */
    public static final int[] attrSet123 = {
            2130969448,
            2130969449,
            2130969450,
            2130969451,
            2130969452,
            2130969453
    };

    /**
     * Ten IDs at positions 0 to 9, all from the larger range.
     */
    public static final int[] attrSet124 = {
            2130968625,
            2130968626,
            2130969018,
            2130969476,
            2130969478,
            2130969551,
            2130969611,
            2130969612,
            2130969613,
            2130969951
    };

    /**
     * Eight consecutive IDs, 2130969466 to 2130969473.
     */
    public static final int[] attrSet125 = {
            2130969466,
            2130969467,
            2130969468,
            2130969469,
            2130969470,
            2130969471,
            2130969472,
            2130969473
    };

    /**
     * Two IDs, at positions 0 and 1.
     */
    public static final int[] attrSet126 = {
            2130969525,
            2130969528
    };

    /**
     * Twenty-five IDs at positions 0 to 24: nine small values, then sixteen larger ones.
     */
    public static final int[] attrSet127 = {
            16842901,
            16842902,
            16842903,
            16842904,
            16842927,
            16843087,
            16843108,
            16843692,
            16844085,
            2130968699,
            2130968700,
            2130969660,
            2130969850,
            2130969851,
            2130969852,
            2130969853,
            2130969854,
            2130969869,
            2130969870,
            2130969871,
            2130969872,
            2130969875,
            2130969876,
            2130969877,
            2130969878
    };

    /**
     * Six IDs, at positions 0 to 5.
     */
    public static final int[] attrSet128 = {
            2130968630,
            2130968968,
            2130969254,
            2130969454,
            2130969477,
            2130969693
    };

    /**
     * Two IDs, at positions 0 and 1.
     */
    public static final int[] attrSet129 = {
            2130968987,
            2130969255
    };

    /**
     * Three consecutive IDs, 2130969809 to 2130969811.
     */
    public static final int[] attrSet130 = {
            2130969809,
            2130969810,
            2130969811
    };

    /**
     * Five IDs: three small values, then two larger.
     */
    public static final int[] attrSet131 = {
            16843093,
            16843097,
            16843173,
            2130969371,
            2130969682
    };

    /**
     * Fourteen IDs at positions 0 to 13, all from the larger range.
     */
    public static final int[] attrSet132 = {
            2130968654,
            2130969042,
            2130969211,
            2130969212,
            2130969218,
            2130969219,
            2130969223,
            2130969224,
            2130969225,
            2130969237,
            2130969238,
            2130969239,
            2130969250,
            2130969440
    };

    /**
     * Five IDs, at positions 0 to 4.
     */
    public static final int[] attrSet133 = {
            2130969153,
            2130969221,
            2130969441,
            2130969534,
            2130969540
    };

    /**
     * Thirty-five IDs at positions 0 to 34: four small values, then thirty-one larger ones. The
     * attrSet114 pair sits at positions 28 and 29, with five more entries after it.
     */
    public static final int[] attrSet134 = {
            16842931,
            16842964,
            16842973,
            16843039,
            2130968704,
            2130969003,
            2130969004,
            2130969029,
            2130969042,
            2130969153,
            2130969212,
            2130969215,
            2130969217,
            2130969218,
            2130969219,
            2130969220,
            2130969225,
            2130969226,
            2130969227,
            2130969228,
            2130969229,
            2130969230,
            2130969231,
            2130969232,
            2130969236,
            2130969239,
            2130969241,
            2130969440,
            2130969682,
            2130969685,
            2130969760,
            2130969761,
            2130969762,
            2130969763,
            2130969934
    };

    /**
     * Twenty-eight consecutive IDs, 2130969493 to 2130969520. Position i holds 2130969493 plus i,
     * so 27 is the last valid position.
     */
    public static final int[] attrSet135 = {
            2130969493,
            2130969494,
            2130969495,
            2130969496,
            2130969497,
            2130969498,
            2130969499,
            2130969500,
            2130969501,
            2130969502,
            2130969503,
            2130969504,
            2130969505,
            2130969506,
            2130969507,
            2130969508,
            2130969509,
            2130969510,
            2130969511,
            2130969512,
            2130969513,
            2130969514,
            2130969515,
            2130969516,
            2130969517,
            2130969518,
            2130969519,
            2130969520
    };

/**
 * Two IDs. This array and the ones after it are written with less indentation, but they are still
 * members of this class, because its closing brace comes after the last array.
 */
public static final int[] attrSet136 = {
        2130968856,
        2130969808 };

/**
 * Nineteen IDs. The closing brace shares a line with the last value, which does not change the
 * length.
 */
public static final int[] attrSet137 = {
        2130968636,
        2130969015,
        2130969016,
        2130969017,
        2130969328,
        2130969414,
        2130969421,
        2130969482,
        2130969490,
        2130969530,
        2130969637,
        2130969731,
        2130969732,
        2130969733,
        2130969734,
        2130969735,
        2130969936,
        2130969937,
        2130969938 };

/**
 * Eighteen IDs. The sixteen consecutive values 2130969595 to 2130969610 fill positions 0 to 15,
 * followed by 2130969746 and 2130969747 at 16 and 17.
 */
public static final int[] attrSet138 = {
        2130969595,
        2130969596,
        2130969597,
        2130969598,
        2130969599,
        2130969600,
        2130969601,
        2130969602,
        2130969603,
        2130969604,
        2130969605,
        2130969606,
        2130969607,
        2130969608,
        2130969609,
        2130969610,
        2130969746,
        2130969747 };

/**
 * Twenty-five IDs. attrSet169 is this list with three values added (2130968628, 2130969703 and
 * 2130969705), so from position 2 onward each shared value sits at least one place later there.
 * The space before the semicolon has no effect.
 */
public static final int[] attrSet139 = {
        2130968615,
        2130968616,
        2130968681,
        2130968682,
        2130968721,
        2130968947,
        2130969099,
        2130969576,
        2130969577,
        2130969632,
        2130969635,
        2130969665,
        2130969666,
        2130969667,
        2130969668,
        2130969669,
        2130969698,
        2130969699,
        2130969700,
        2130969701,
        2130969702,
        2130969704,
        2130969898,
        2130969939,
        2130969960
} ;

/**
 * Thirty-three IDs. attrSet170 holds all of them plus 2130968628, 2130968681, 2130969703 and
 * 2130969705, so the two arrays agree only at positions 0 and 1.
 */
public static final int[] attrSet140 = {
        2130968615,
        2130968616,
        2130968644,
        2130968682,
        2130968721,
        2130968947,
        2130968990,
        2130969099,
        2130969163,
        2130969164,
        2130969243,
        2130969576,
        2130969577,
        2130969578,
        2130969632,
        2130969633,
        2130969635,
        2130969665,
        2130969666,
        2130969667,
        2130969668,
        2130969669,
        2130969697,
        2130969702,
        2130969704,
        2130969707,
        2130969774,
        2130969898,
        2130969939,
        2130969960,
        2130969964,
        2130969965,
        2130969966
};

/**
 * Three IDs: two small values, then one larger.
 */
public static final int[] attrSet141 = {
        16843126,
        16843465,
        2130969531};

    /**
     * Single ID, so only position 0 is valid.
     */
    public static final int[] attrSet142 = {
            2130969748 };

/**
 * Five IDs, each of which also appears in attrSet47.
 */
public static final int[] attrSet143 = {
        16842972,
        16843551,
        2130969296,
        2130969477,
        2130969977 };

/**
 * Single ID, which is also position 1 of attrSet42.
 */
public static final int[] attrSet144 = {
        2130969404
 };

/**
 * Two IDs, at positions 0 and 1.
 */
public static final int[] attrSet145 = {
        2130969445,
        2130969969 };

    /**
     * Two IDs, at positions 0 and 1.
     */
    public static final int[] attrSet146 = {
        2130969533,
        2130969539 };

/**
 * Twelve IDs: three small values, then nine larger, with a run from 2130969094 to 2130969098 at
 * positions 3 to 7.
 */
public static final int[] attrSet147 = {
        16842948,
        16842987,
        16842993,
        2130969094,
        2130969095,
        2130969096,
        2130969097,
        2130969098,
        2130969256,
        2130969634,
        2130969726,
        2130969738 };

/**
 * Single ID, so only position 0 is valid.
 */
public static final int[] attrSet148 = {
        2130968960};

    /**
     * Five IDs, with a run from 2130969557 to 2130969559 at positions 2 to 4.
     */
    public static final int[] attrSet149 = {
        2130969553,
        2130969554,
        2130969557,
        2130969558,
        2130969559 };

/**
 * Single ID, so only position 0 is valid.
 */
public static final int[] attrSet150 = {
        2130968998 };

/**
 * Single ID, so only position 0 is valid.
 */
public static final int[] attrSet151 = {
        2130969206 };

    /**
     * Single ID, the value skipped by attrSet27's run from 2130968688 to 2130968696.
     */
    public static final int[] attrSet152 = {
        2130968693};

    /**
     * Single ID, so only position 0 is valid.
     */
    public static final int[] attrSet153 = {
        2130969589};

/**
 * Seventeen IDs: four small values, then thirteen larger. The closing brace sits on its own line.
 */
public static final int[] attrSet154 = {
        16842970,
        16843039,
        16843296,
        16843364,
        2130968861,
        2130968921,
        2130968988,
        2130969147,
        2130969186,
        2130969253,
        2130969614,
        2130969615,
        2130969670,
        2130969671,
        2130969764,
        2130969773,
        2130969978
        };

/**
 * Ten IDs running from 2130968949 to 2130968959 but skipping 2130968954. Through position 4 a
 * value is 2130968949 plus its position; from position 5 on, add one more, so position 5 holds
 * 2130968955.
 */
public static final int[] attrSet155 = {
        2130968949,
        2130968950,
        2130968951,
        2130968952,
        2130968953,
        2130968955,
        2130968956,
        2130968957,
        2130968958,
        2130968959 };

    /**
     * Eleven IDs. The seven consecutive values 2130968937 to 2130968943 sit at positions 0 to 6,
     * followed by the attrSet114 pair and two more.
     */
    public static final int[] attrSet156 = {
        2130968937,
        2130968938,
        2130968939,
        2130968940,
        2130968941,
        2130968942,
        2130968943,
        2130969682,
        2130969685,
        2130969757,
        2130969758 };

    /**
     * Single ID, so only position 0 is valid.
     */
    public static final int[] attrSet157 = {
        2130969716};

/**
 * Three IDs, at positions 0 to 2.
 */
public static final int[] attrSet158 = {
        2130968731,
        2130968911,
        2130969661 };

/**
 * Twenty-two IDs at positions 0 to 21: five small values, then seventeen larger.
 */
public static final int[] attrSet159 = {
        16842766,
        16842788,
        16843078,
        16843486,
        16843487,
        2130969151,
        2130969152,
        2130969248,
        2130969249,
        2130969882,
        2130969883,
        2130969884,
        2130969885,
        2130969886,
        2130969890,
        2130969891,
        2130969892,
        2130969896,
        2130969941,
        2130969942,
        2130969943,
        2130969945 };

    /**
     * Three consecutive IDs, 2130969717 to 2130969719. attrSet81 continues the run from
     * 2130969720.
     */
    public static final int[] attrSet160 = {
        2130969717,
        2130969718,
        2130969719 };

/**
 * Eight IDs, including 2130968612, which attrSet19's runs leave out.
 */
public static final int[] attrSet161 = {
        16843039,
        2130968612,
        2130968627,
        2130968651,
        2130968654,
        2130968655,
        2130969042,
        2130969415 };

/**
 * Five IDs: four small values, then one larger.
 */
public static final int[] attrSet162 = {
        16842930,
        16843126,
        16843131,
        16843362,
        2130969582 };

    /**
     * Two IDs. The second also opens attrSet188.
     */
    public static final int[] attrSet163 = {
        16842960,
        2130968928 };

/**
 * Same six values, in the same order, as attrSet08, but held in a separate array.
 */
public static final int[] attrSet164 = {
        16843036,
        16843156,
        16843157,
        16843158,
        16843532,
        16843533 };

    /**
     * Single ID, equal to position 1 of attrSet09 and position 0 of attrSet10.
     */
    public static final int[] attrSet165 = {
        16843161 };

    /**
     * Single ID, so only position 0 is valid.
     */
    public static final int[] attrSet166 = {
        2130968989};

/**
 * Four IDs, at positions 0 to 3.
 */
public static final int[] attrSet167 = {
        2130968986,
        2130969047,
        2130969523,
        2130969594 };

/**
 * Single ID, so only position 0 is valid.
 */
public static final int[] attrSet168 = {
        2130969714};

/**
 * Twenty-eight IDs at positions 0 to 27, so an index of 27 reaches its last entry. It holds every
 * value of attrSet139 and of attrSet61.
 */
public static final int[] attrSet169 = {
        2130968615,
        2130968616,
        2130968628,
        2130968681,
        2130968682,
        2130968721,
        2130968947,
        2130969099,
        2130969576,
        2130969577,
        2130969632,
        2130969635,
        2130969665,
        2130969666,
        2130969667,
        2130969668,
        2130969669,
        2130969698,
        2130969699,
        2130969700,
        2130969701,
        2130969702,
        2130969703,
        2130969704,
        2130969705,
        2130969898,
        2130969939,
        2130969960 };

/**
 * Thirty-seven IDs at positions 0 to 36. See attrSet140 for the four values it adds to that list.
 */
public static final int[] attrSet170 = {
        2130968615,
        2130968616,
        2130968628,
        2130968644,
        2130968681,
        2130968682,
        2130968721,
        2130968947,
        2130968990,
        2130969099,
        2130969163,
        2130969164,
        2130969243,
        2130969576,
        2130969577,
        2130969578,
        2130969632,
        2130969633,
        2130969635,
        2130969665,
        2130969666,
        2130969667,
        2130969668,
        2130969669,
        2130969697,
        2130969702,
        2130969703,
        2130969704,
        2130969705,
        2130969707,
        2130969774,
        2130969898,
        2130969939,
        2130969960,
        2130969964,
        2130969965,
        2130969966
};

/**
 * Six IDs. The first is indented differently from the rest, which does not matter to Java.
 */
public static final int[] attrSet171 = {
    2130968634 ,
        2130969542,
        2130969617,
        2130969736,
        2130969897,
        2130969999 };


/**
 * Four IDs, at positions 0 to 3.
 */
public static final int[] attrSet172 = {
        2130968997,
        2130969210,
        2130969375,
        2130969775 };

/**
 * Nineteen consecutive IDs, 2130969641 to 2130969659, so position i holds 2130969641 plus i.
 */
public static final int[] attrSet173 = {
        2130969641,
        2130969642,
        2130969643,
        2130969644,
        2130969645,
        2130969646,
        2130969647,
        2130969648,
        2130969649,
        2130969650,
        2130969651,
        2130969652,
        2130969653,
        2130969654,
        2130969655,
        2130969656,
        2130969657,
        2130969658,
        2130969659 };


/**
 * Fourteen IDs: three small values, then eleven larger.
 */
public static final int[] attrSet174 = {
        16843044,
        16843045,
        16843074,
        2130969694,
        2130969730,
        2130969776,
        2130969777,
        2130969779,
        2130969887,
        2130969888,
        2130969889,
        2130969940,
        2130969947,
        2130969948 };

    /**
     * Single ID, the same value that ends attrSet111 and attrSet113.
     */
    public static final int[] attrSet175 = {
        2130969963};

/**
 * Three small-range IDs.
 */
public static final int[] attrSet176 = {
        16842754,
        16842994,
        16843087 };

/**
 * Twenty-six IDs. The consecutive values 2130969780 to 2130969801 fill positions 0 to 21, then
 * 2130969803, 2130969805, 2130969806 and 2130969807 fill 22 to 25. The start-plus-position rule
 * therefore holds only through position 21.
 */
public static final int[] attrSet177 = {
        2130969780,
        2130969781,
        2130969782,
        2130969783,
        2130969784,
        2130969785,
        2130969786,
        2130969787,
        2130969788,
        2130969789,
        2130969790,
        2130969791,
        2130969792,
        2130969793,
        2130969794,
        2130969795,
        2130969796,
        2130969797,
        2130969798,
        2130969799,
        2130969800,
        2130969801,
        2130969803,
        2130969805,
        2130969806,
        2130969807 };

    /**
     * Sixteen IDs: twelve small values, then the four that also end attrSet18.
     */
    public static final int[] attrSet178 = {
        16842901,
        16842902,
        16842903,
        16842904,
        16842906,
        16842907,
        16843105,
        16843106,
        16843107,
        16843108,
        16843692,
        16844165,
        2130969131,
        2130969140,
        2130969812,
        2130969867 };

    /**
     * Fourteen IDs. The first three, 16842901 to 16842903, also open attrSet178 and attrSet127.
     */
    public static final int[] attrSet179 = {
        16842901,
        16842902,
        16842903,
        16843087,
        16843105,
        16843106,
        16843107,
        16843108,
        16843692,
        2130968699,
        2130968700,
        2130969858,
        2130969869,
        2130969870 };

    /**
     * Single ID, so only position 0 is valid.
     */
    public static final int[] attrSet180 = {
        2130969862};

/**
 * Sixty-seven IDs at positions 0 to 66: seven small values, then sixty larger ones. These include
 * the runs 2130968709 to 2130968719 at positions 7 to 17 and 2130968961 to 2130968966 at positions
 * 18 to 23.
 */
public static final int[] attrSet181 = {
        16842766,
        16842906,
        16843039,
        16843071,
        16843088,
        16843095,
        16843098,
        2130968709,
        2130968710,
        2130968711,
        2130968712,
        2130968713,
        2130968714,
        2130968715,
        2130968716,
        2130968717,
        2130968718,
        2130968719,
        2130968961,
        2130968962,
        2130968963,
        2130968964,
        2130968965,
        2130968966,
        2130969050,
        2130969051,
        2130969052,
        2130969053,
        2130969054,
        2130969055,
        2130969059,
        2130969060,
        2130969061,
        2130969062,
        2130969063,
        2130969064,
        2130969065,
        2130969068,
        2130969155,
        2130969156,
        2130969157,
        2130969158,
        2130969165,
        2130969166,
        2130969167,
        2130969168,
        2130969546,
        2130969547,
        2130969548,
        2130969549,
        2130969550,
        2130969568,
        2130969569,
        2130969570,
        2130969584,
        2130969585,
        2130969586,
        2130969682,
        2130969685,
        2130969741,
        2130969742,
        2130969743,
        2130969744,
        2130969745,
        2130969770,
        2130969771,
        2130969772 };

/**
 * Three IDs. No blank line separates this from the next declaration, which has no effect.
 */
public static final int[] attrSet182 = {
        16842804,
        2130969056,
        2130969057};
    /**
     * Seven IDs, with a run from 2130969920 to 2130969924 at positions 1 to 5.
     */
    public static final int[] attrSet183 = {
        2130969874,
        2130969920,
        2130969921,
        2130969922,
        2130969923,
        2130969924,
        2130969959};

/**
 * Thirty IDs at positions 0 to 29. The run 2130968931 to 2130968936 sits at positions 5 to 10 and
 * also appears in attrSet01.
 */
public static final int[] attrSet184 = {
        16842927,
        16843072,
        2130968728,
        2130968869,
        2130968870,
        2130968931,
        2130968932,
        2130968933,
        2130968934,
        2130968935,
        2130968936,
        2130969349,
        2130969351,
        2130969416,
        2130969440,
        2130969484,
        2130969485,
        2130969582,
        2130969765,
        2130969767,
        2130969768,
        2130969901,
        2130969905,
        2130969906,
        2130969907,
        2130969908,
        2130969909,
        2130969910,
        2130969912,
        2130969913 };

/**
 * Eight IDs: seven small values, then one larger.
 */
public static final int[] attrSet185 = {
        16842804,
        16842904,
        16842965,
        16842998,
        16843071,
        16843072,
        16843087,
        2130968654 };

/**
 * Twelve IDs. 16843552 to 16843560 fill positions 0 to 8; in attrSet87 the same values sit at 1 to
 * 9, because that array also starts with 16843551.
 */
public static final int[] attrSet186 = {
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130969949 };

/**
 * Eleven IDs: one small value, then ten larger.
 */
public static final int[] attrSet187 = {
        16842960,
        2130968643,
        2130968924,
        2130968925,
        2130969033,
        2130969255,
        2130969474,
        2130969551,
        2130969739,
        2130969950,
        2130969952 };

/**
 * Five IDs. The first, 2130968928, also ends attrSet163.
 */
public static final int[] attrSet188 = {
        2130968928,
        2130969628,
        2130969629,
        2130969630,
        2130969631 };

/**
 * Five IDs: two small values, then three larger.
 */
public static final int[] attrSet189 = {
        16842752,
        16842970,
        2130969535,
        2130969538,
        2130969879 };

/**
 * Three IDs: one small value, then two consecutive larger ones.
 */
public static final int[] attrSet190 = {
        16842964,
        2130968654,
        2130968655 };

/**
 * Single ID, so only position 0 is valid.
 */
public static final int[] attrSet191 = {
        2130968844 };

/**
 * Two consecutive IDs.
 */
public static final int[] attrSet192 = {
        2130969331,
        2130969332};

    /**
     * Twelve IDs, with the runs 2130969673 to 2130969675 and 2130969915 to 2130969919.
     */
    public static final int[] attrSet193 = {
        2130968705,
        2130969590,
        2130969673,
        2130969674,
        2130969675,
        2130969696,
        2130969915,
        2130969916,
        2130969917,
        2130969918,
        2130969919,
        2130969935 };

/**
 * Single ID. The missing space before the equals sign has no effect.
 */
public static final int[] attrSet194= {
        16842948 };

/**
 * Three small-range IDs, the last two consecutive.
 */
public static final int[] attrSet195 = {
        16842960,
        16842994,
        16842995 };

/**
 * Fifteen IDs: one small value, then fourteen larger, at positions 0 to 14.
 */
public static final int[] attrSet196 = {
        16842960,
        2130968576,
        2130968577,
        2130968855,
        2130969033,
        2130969187,
        2130969188,
        2130969474,
        2130969479,
        2130969529,
        2130969551,
        2130969681,
        2130969950,
        2130969961,
        2130969973 };

/**
 * Three IDs, the last two consecutive.
 */
public static final int[] attrSet197 = {
        2130969541,
        2130969967,
        2130969968 };

/**
 * Six consecutive IDs, 2130969009 to 2130969014.
 */
public static final int[] attrSet198 = {
        2130969009,
        2130969010,
        2130969011,
        2130969012,
        2130969013,
        2130969014  };

/**
 * Single ID, which also appears in attrSet48.
 */
public static final int[] attrSet199 = {
        2130968923 };

/**
 * Four consecutive IDs, 2130969572 to 2130969575. This is the last array in the class.
 */
public static final int[] attrSet200 = {
        2130969572,
        2130969573,
        2130969574,
        2130969575 };

    // the names callers read, from the app's R
    public static final int[] BasketPartScoreView = org.lorletix.cytrituu.R.styleable.BasketPartScoreView;
    public static final int BasketPartScoreView_title = org.lorletix.cytrituu.R.styleable.BasketPartScoreView_title;
    public static final int[] CallContainerView = org.lorletix.cytrituu.R.styleable.CallContainerView;
    public static final int CallContainerView_icon = org.lorletix.cytrituu.R.styleable.CallContainerView_icon;
    public static final int CallContainerView_title = org.lorletix.cytrituu.R.styleable.CallContainerView_title;
    public static final int[] ContactTypeVew = org.lorletix.cytrituu.R.styleable.ContactTypeVew;
    public static final int ContactTypeVew_icon = org.lorletix.cytrituu.R.styleable.ContactTypeVew_icon;
    public static final int ContactTypeVew_text = org.lorletix.cytrituu.R.styleable.ContactTypeVew_text;
    public static final int ContactTypeVew_title = org.lorletix.cytrituu.R.styleable.ContactTypeVew_title;
    public static final int[] LeagueAgainstItemViewTop = org.lorletix.cytrituu.R.styleable.LeagueAgainstItemViewTop;
    public static final int LeagueAgainstItemViewTop_logoSize = org.lorletix.cytrituu.R.styleable.LeagueAgainstItemViewTop_logoSize;
    public static final int LeagueAgainstItemViewTop_valueTextSize = org.lorletix.cytrituu.R.styleable.LeagueAgainstItemViewTop_valueTextSize;
    public static final int[] RoundTopView = org.lorletix.cytrituu.R.styleable.RoundTopView;
    public static final int RoundTopView_color = org.lorletix.cytrituu.R.styleable.RoundTopView_color;
    public static final int[] RoundeVerticalPb = org.lorletix.cytrituu.R.styleable.RoundeVerticalPb;
    public static final int RoundeVerticalPb_backgroundColor = org.lorletix.cytrituu.R.styleable.RoundeVerticalPb_backgroundColor;
    public static final int RoundeVerticalPb_cornerRadius = org.lorletix.cytrituu.R.styleable.RoundeVerticalPb_cornerRadius;
    public static final int RoundeVerticalPb_max = org.lorletix.cytrituu.R.styleable.RoundeVerticalPb_max;
    public static final int RoundeVerticalPb_progress = org.lorletix.cytrituu.R.styleable.RoundeVerticalPb_progress;
    public static final int RoundeVerticalPb_progressColor = org.lorletix.cytrituu.R.styleable.RoundeVerticalPb_progressColor;
    public static final int SEARCH_CONTENT_TYPE = org.lorletix.cytrituu.R.styleable.SEARCH_CONTENT_VIEW_contentType;
    public static final int[] SEARCH_CONTENT_VIEW = org.lorletix.cytrituu.R.styleable.SEARCH_CONTENT_VIEW;
    public static final int[] ViewCallLoading = org.lorletix.cytrituu.R.styleable.ViewCallLoading;
    public static final int ViewCallLoading_radius = org.lorletix.cytrituu.R.styleable.ViewCallLoading_radius;
    public static final int[] ViewEndLine = org.lorletix.cytrituu.R.styleable.ViewEndLine;
    public static final int ViewEndLine_label = org.lorletix.cytrituu.R.styleable.ViewEndLine_label;
    public static final int ViewEndLine_topOffset = org.lorletix.cytrituu.R.styleable.ViewEndLine_topOffset;
    public static final int[] ViewUserDetails = org.lorletix.cytrituu.R.styleable.ViewUserDetails;
    public static final int ViewUserDetails_secondPadding = org.lorletix.cytrituu.R.styleable.ViewUserDetails_secondPadding;
    public static final int ViewUserDetails_showDivider = org.lorletix.cytrituu.R.styleable.ViewUserDetails_showDivider;
    public static final int ViewUserDetails_title = org.lorletix.cytrituu.R.styleable.ViewUserDetails_title;
    public static final int[] sideBar = org.lorletix.cytrituu.R.styleable.sideBar;
    public static final int sideBarTextColor = org.lorletix.cytrituu.R.styleable.sideBar_sideBarTextColor;
    public static final int[] stokeView = org.lorletix.cytrituu.R.styleable.stokeView;
    public static final int stokeViewAspectMode = org.lorletix.cytrituu.R.styleable.stokeView_stokeViewAspectMode;
    public static final int[] viewMoreGroupView = org.lorletix.cytrituu.R.styleable.viewMoreGroupView;
    public static final int viewMoreGroupViewIcon = org.lorletix.cytrituu.R.styleable.viewMoreGroupView_viewMoreGroupViewIcon;
    public static final int viewMoreGroupViewMsgCount = org.lorletix.cytrituu.R.styleable.viewMoreGroupView_viewMoreGroupViewMsgCount;
    public static final int viewMoreGroupViewMsgCountColor = org.lorletix.cytrituu.R.styleable.viewMoreGroupView_viewMoreGroupViewMsgCountColor;
    public static final int viewMoreGroupViewMsgCountSize = org.lorletix.cytrituu.R.styleable.viewMoreGroupView_viewMoreGroupViewMsgCountSize;
    public static final int viewMoreGroupViewRightIcon = org.lorletix.cytrituu.R.styleable.viewMoreGroupView_viewMoreGroupViewRightIcon;
    public static final int viewMoreGroupViewShowArrow = org.lorletix.cytrituu.R.styleable.viewMoreGroupView_viewMoreGroupViewShowArrow;
    public static final int viewMoreGroupViewShowBadge = org.lorletix.cytrituu.R.styleable.viewMoreGroupView_viewMoreGroupViewShowBadge;
    public static final int viewMoreGroupViewShowDivider = org.lorletix.cytrituu.R.styleable.viewMoreGroupView_viewMoreGroupViewShowDivider;
    public static final int viewMoreGroupViewSubtitle = org.lorletix.cytrituu.R.styleable.viewMoreGroupView_viewMoreGroupViewSubtitle;
    public static final int viewMoreGroupViewTitle = org.lorletix.cytrituu.R.styleable.viewMoreGroupView_viewMoreGroupViewTitle;
    public static final int viewMoreGroupViewTitleSize = org.lorletix.cytrituu.R.styleable.viewMoreGroupView_viewMoreGroupViewTitleSize;
}
