/*
 * Holds a fixed table of named int constants, with no methods, no mutable state and no call order
 * to respect; other code reads a field by name and passes its number on. Every field is a static
 * final int set from a literal, so it is a compile-time constant that javac copies into each class
 * that reads it. A changed value therefore only reaches those classes once they are recompiled
 * too. Because they are constants, they also work as case labels in a switch statement.
 */
package app.base;

/**
 * Resource identifiers.
 */
public final class DrawableIds {
    /**
     * Sorted by value, the names run a through z, then A through Z, then a0 through z0, A0 through
     * Z0 and finally a1 through z1, each step strictly increasing; drawableA at 2131624034 sits
     * directly after drawablez at 2131624033.
     */
    public static final int drawableA = 2131624034;

    public static final int drawableA0 = 2131624145;

    /**
     * The numbers are not contiguous, so one id cannot be worked out from another: drawableB + 1
     * is 2131624036, yet drawableC is 2131624044.
     */
    public static final int drawableB = 2131624035;

    public static final int drawableB0 = 2131624146;

    public static final int drawableC = 2131624044;

    public static final int drawableC0 = 2131624147;

    public static final int drawableD = 2131624045;

    public static final int drawableD0 = 2131624148;

    public static final int drawableE = 2131624046;

    public static final int drawableE0 = 2131624149;

    public static final int drawableF = 2131624050;

    public static final int drawableF0 = 2131624150;

    public static final int drawableG = 2131624052;

    public static final int drawableG0 = 2131624154;

    public static final int drawableH = 2131624057;

    public static final int drawableH0 = 2131624158;

    public static final int drawableI = 2131624059;

    public static final int drawableI0 = 2131624160;

    public static final int drawableJ = 2131624061;

    public static final int drawableJ0 = 2131624161;

    public static final int drawableK = 2131624063;

    public static final int drawableK0 = 2131624163;

    public static final int drawableL = 2131624064;

    /**
     * Gaps can be large inside one series: drawableK0 is 2131624163, while drawableL0 jumps to
     * 2131624211, 48 higher.
     */
    public static final int drawableL0 = 2131624211;

    public static final int drawableM = 2131624065;

    public static final int drawableM0 = 2131624212;

    public static final int drawableN = 2131624066;

    public static final int drawableN0 = 2131624213;

    public static final int drawableO = 2131624067;

    public static final int drawableO0 = 2131624214;

    public static final int drawableP = 2131624068;

    public static final int drawableP0 = 2131624221;

    public static final int drawableQ = 2131624069;

    public static final int drawableQ0 = 2131624225;

    public static final int drawableR = 2131624070;

    public static final int drawableR0 = 2131624226;

    public static final int drawableS = 2131624071;

    public static final int drawableS0 = 2131624228;

    public static final int drawableT = 2131624072;

    public static final int drawableT0 = 2131624229;

    public static final int drawableU = 2131624073;

    public static final int drawableU0 = 2131624230;

    public static final int drawableV = 2131624074;

    public static final int drawableV0 = 2131624231;

    public static final int drawableW = 2131624075;

    public static final int drawableW0 = 2131624236;

    public static final int drawableX = 2131624079;

    public static final int drawableX0 = 2131624239;

    public static final int drawableY = 2131624082;

    public static final int drawableY0 = 2131624241;

    /**
     * drawableZ ends the plain uppercase series at 2131624083, exactly one below drawablea0, so
     * the plain uppercase names and the lowercase 0 names meet with no gap.
     */
    public static final int drawableZ = 2131624083;

    /**
     * drawableZ0 at 2131624242 is directly followed by drawablea1 at 2131624243, the same kind of
     * seam between the uppercase 0 series and the lowercase 1 series.
     */
    public static final int drawableZ0 = 2131624242;

    /**
     * drawablea holds the smallest number in the table, 2131623940; the plain lowercase names run
     * from here to drawablez, which is 93 higher, before the uppercase names take over.
     */
    public static final int drawablea = 2131623940;

    /**
     * Each lowercase letter has three fields (the plain name, a 0 form and a 1 form), while
     * uppercase letters have only the plain and 0 forms, so only lowercase names reach into the
     * highest range.
     */
    public static final int drawablea0 = 2131624084;

    public static final int drawablea1 = 2131624243;

    public static final int drawableb = 2131623947;

    public static final int drawableb0 = 2131624085;

    public static final int drawableb1 = 2131624244;

    public static final int drawablec = 2131623948;

    public static final int drawablec0 = 2131624086;

    public static final int drawablec1 = 2131624245;

    public static final int drawabled = 2131623949;

    public static final int drawabled0 = 2131624089;

    public static final int drawabled1 = 2131624246;

    public static final int drawablee = 2131623950;

    public static final int drawablee0 = 2131624091;

    public static final int drawablee1 = 2131624247;

    public static final int drawablef = 2131623971;

    public static final int drawablef0 = 2131624095;

    public static final int drawablef1 = 2131624249;

    public static final int drawableg = 2131623972;

    public static final int drawableg0 = 2131624097;

    public static final int drawableg1 = 2131624256;

    public static final int drawableh = 2131623975;

    public static final int drawableh0 = 2131624108;

    public static final int drawableh1 = 2131624257;

    public static final int drawablei = 2131623993;

    public static final int drawablei0 = 2131624111;

    public static final int drawablei1 = 2131624258;

    public static final int drawablej = 2131623996;

    public static final int drawablej0 = 2131624112;

    public static final int drawablej1 = 2131624289;

    public static final int drawablek = 2131623997;

    public static final int drawablek0 = 2131624116;

    public static final int drawablek1 = 2131624290;

    public static final int drawablel = 2131623998;

    public static final int drawablel0 = 2131624128;

    public static final int drawablel1 = 2131624292;

    public static final int drawablem = 2131624000;

    public static final int drawablem0 = 2131624131;

    public static final int drawablem1 = 2131624293;

    public static final int drawablen = 2131624001;

    public static final int drawablen0 = 2131624132;

    public static final int drawablen1 = 2131624295;

    public static final int drawableo = 2131624004;

    public static final int drawableo0 = 2131624133;

    public static final int drawableo1 = 2131624296;

    public static final int drawablep = 2131624005;

    public static final int drawablep0 = 2131624134;

    public static final int drawablep1 = 2131624298;

    public static final int drawableq = 2131624006;

    public static final int drawableq0 = 2131624135;

    public static final int drawableq1 = 2131624299;

    public static final int drawabler = 2131624007;

    public static final int drawabler0 = 2131624136;

    public static final int drawabler1 = 2131624309;

    public static final int drawables = 2131624008;

    public static final int drawables0 = 2131624137;

    public static final int drawables1 = 2131624310;

    public static final int drawablet = 2131624009;

    public static final int drawablet0 = 2131624138;

    public static final int drawablet1 = 2131624311;

    public static final int drawableu = 2131624028;

    public static final int drawableu0 = 2131624139;

    public static final int drawableu1 = 2131624319;

    public static final int drawablev = 2131624029;

    public static final int drawablev0 = 2131624140;

    public static final int drawablev1 = 2131624320;

    public static final int drawablew = 2131624030;

    public static final int drawablew0 = 2131624141;

    public static final int drawablew1 = 2131624323;

    public static final int drawablex = 2131624031;

    public static final int drawablex0 = 2131624142;

    public static final int drawablex1 = 2131624324;

    public static final int drawabley = 2131624032;

    public static final int drawabley0 = 2131624143;

    public static final int drawabley1 = 2131624328;

    public static final int drawablez = 2131624033;

    public static final int drawablez0 = 2131624144;

    /**
     * drawablez1 at 2131624329 is the largest value here, so every id in the table falls between
     * 2131623940 and 2131624329, a span of 389 with only 130 names in it.
     */
    public static final int drawablez1 = 2131624329;

    // the names callers read, from the app's R
    public static final int A = org.lorletix.cytrituu.R.drawable.A;
    public static final int SECTOR_ICON = org.lorletix.cytrituu.R.drawable.SECTOR_ICON;
    public static final int bg_level_card_1 = org.lorletix.cytrituu.R.drawable.bg_level_card_1;
    public static final int bg_level_card_2 = org.lorletix.cytrituu.R.drawable.bg_level_card_2;
    public static final int bg_level_card_3 = org.lorletix.cytrituu.R.drawable.bg_level_card_3;
    public static final int bg_level_card_4 = org.lorletix.cytrituu.R.drawable.bg_level_card_4;
    public static final int bg_level_card_5 = org.lorletix.cytrituu.R.drawable.bg_level_card_5;
    public static final int bg_level_card_6 = org.lorletix.cytrituu.R.drawable.bg_level_card_6;
    public static final int bg_level_pic_1 = org.lorletix.cytrituu.R.drawable.bg_level_pic_1;
    public static final int bg_level_pic_2 = org.lorletix.cytrituu.R.drawable.bg_level_pic_2;
    public static final int bg_level_pic_3 = org.lorletix.cytrituu.R.drawable.bg_level_pic_3;
    public static final int bg_level_pic_4 = org.lorletix.cytrituu.R.drawable.bg_level_pic_4;
    public static final int bg_level_pic_5 = org.lorletix.cytrituu.R.drawable.bg_level_pic_5;
    public static final int bg_level_pic_6 = org.lorletix.cytrituu.R.drawable.bg_level_pic_6;
    public static final int defaultAvatar = org.lorletix.cytrituu.R.drawable.defaultAvatar;
    public static final int defaultGroupAvatar = org.lorletix.cytrituu.R.drawable.defaultGroupAvatar;
    public static final int defaultGroupIcon = org.lorletix.cytrituu.R.drawable.defaultGroupIcon;
    public static final int defaultTeamLogo = org.lorletix.cytrituu.R.drawable.defaultTeamLogo;
    public static final int defaultUserAvatar = org.lorletix.cytrituu.R.drawable.defaultUserAvatar;
    public static final int defaultUserIcon = org.lorletix.cytrituu.R.drawable.defaultUserIcon;
    public static final int default_avatar = org.lorletix.cytrituu.R.drawable.default_avatar;
    public static final int default_image = org.lorletix.cytrituu.R.drawable.default_image;
    public static final int hotIcon = org.lorletix.cytrituu.R.drawable.hotIcon;
    public static final int icEmojiAdd = org.lorletix.cytrituu.R.drawable.icEmojiAdd;
    public static final int icFileExcel = org.lorletix.cytrituu.R.drawable.icFileExcel;
    public static final int icFileOther = org.lorletix.cytrituu.R.drawable.icFileOther;
    public static final int icFilePdf = org.lorletix.cytrituu.R.drawable.icFilePdf;
    public static final int icFilePpt = org.lorletix.cytrituu.R.drawable.icFilePpt;
    public static final int icFileTxt = org.lorletix.cytrituu.R.drawable.icFileTxt;
    public static final int icFileWord = org.lorletix.cytrituu.R.drawable.icFileWord;
    public static final int icFileZip = org.lorletix.cytrituu.R.drawable.icFileZip;
    public static final int icLiveKind1 = org.lorletix.cytrituu.R.drawable.icLiveKind1;
    public static final int icLiveKind11 = org.lorletix.cytrituu.R.drawable.icLiveKind11;
    public static final int icLiveKind13 = org.lorletix.cytrituu.R.drawable.icLiveKind13;
    public static final int icLiveKind15 = org.lorletix.cytrituu.R.drawable.icLiveKind15;
    public static final int icLiveKind16 = org.lorletix.cytrituu.R.drawable.icLiveKind16;
    public static final int icLiveKind2 = org.lorletix.cytrituu.R.drawable.icLiveKind2;
    public static final int icLiveKind3 = org.lorletix.cytrituu.R.drawable.icLiveKind3;
    public static final int icLiveKind7 = org.lorletix.cytrituu.R.drawable.icLiveKind7;
    public static final int icLiveKind8 = org.lorletix.cytrituu.R.drawable.icLiveKind8;
    public static final int icLiveKind9 = org.lorletix.cytrituu.R.drawable.icLiveKind9;
    public static final int icLiveKindDefault = org.lorletix.cytrituu.R.drawable.icLiveKindDefault;
    public static final int ic_battle_default_oval = org.lorletix.cytrituu.R.drawable.ic_battle_default_oval;
    public static final int ic_battle_default_rect = org.lorletix.cytrituu.R.drawable.ic_battle_default_rect;
    public static final int ic_call_left = org.lorletix.cytrituu.R.drawable.ic_call_left;
    public static final int ic_call_rejected = org.lorletix.cytrituu.R.drawable.ic_call_rejected;
    public static final int ic_call_right = org.lorletix.cytrituu.R.drawable.ic_call_right;
    public static final int ic_captcha_error = org.lorletix.cytrituu.R.drawable.ic_captcha_error;
    public static final int ic_default_avatar = org.lorletix.cytrituu.R.drawable.ic_default_avatar;
    public static final int ic_file_excel = org.lorletix.cytrituu.R.drawable.ic_file_excel;
    public static final int ic_file_other = org.lorletix.cytrituu.R.drawable.ic_file_other;
    public static final int ic_file_pdf = org.lorletix.cytrituu.R.drawable.ic_file_pdf;
    public static final int ic_file_ppt = org.lorletix.cytrituu.R.drawable.ic_file_ppt;
    public static final int ic_file_txt = org.lorletix.cytrituu.R.drawable.ic_file_txt;
    public static final int ic_file_word = org.lorletix.cytrituu.R.drawable.ic_file_word;
    public static final int ic_file_zip = org.lorletix.cytrituu.R.drawable.ic_file_zip;
    public static final int ic_group_logo_default = org.lorletix.cytrituu.R.drawable.ic_group_logo_default;
    public static final int ic_notice_left = org.lorletix.cytrituu.R.drawable.ic_notice_left;
    public static final int ic_notice_right = org.lorletix.cytrituu.R.drawable.ic_notice_right;
    public static final int ic_notice_title_left = org.lorletix.cytrituu.R.drawable.ic_notice_title_left;
    public static final int ic_notice_title_right = org.lorletix.cytrituu.R.drawable.ic_notice_title_right;
    public static final int ic_room_snap = org.lorletix.cytrituu.R.drawable.ic_room_snap;
    public static final int ic_task_7day_chat = org.lorletix.cytrituu.R.drawable.ic_task_7day_chat;
    public static final int ic_task_7day_live = org.lorletix.cytrituu.R.drawable.ic_task_7day_live;
    public static final int ic_task_live = org.lorletix.cytrituu.R.drawable.ic_task_live;
    public static final int ic_task_live_chat = org.lorletix.cytrituu.R.drawable.ic_task_live_chat;
    public static final int ic_task_login = org.lorletix.cytrituu.R.drawable.ic_task_login;
    public static final int ic_team_logo_default = org.lorletix.cytrituu.R.drawable.ic_team_logo_default;
    public static final int iconExcel = org.lorletix.cytrituu.R.drawable.iconExcel;
    public static final int iconFile = org.lorletix.cytrituu.R.drawable.iconFile;
    public static final int iconFileDefault = org.lorletix.cytrituu.R.drawable.iconFileDefault;
    public static final int iconFileExcel = org.lorletix.cytrituu.R.drawable.iconFileExcel;
    public static final int iconFileOther = org.lorletix.cytrituu.R.drawable.iconFileOther;
    public static final int iconFilePdf = org.lorletix.cytrituu.R.drawable.iconFilePdf;
    public static final int iconFilePpt = org.lorletix.cytrituu.R.drawable.iconFilePpt;
    public static final int iconFileTxt = org.lorletix.cytrituu.R.drawable.iconFileTxt;
    public static final int iconFileWord = org.lorletix.cytrituu.R.drawable.iconFileWord;
    public static final int iconFileZip = org.lorletix.cytrituu.R.drawable.iconFileZip;
    public static final int iconFollow = org.lorletix.cytrituu.R.drawable.iconFollow;
    public static final int iconFollowed = org.lorletix.cytrituu.R.drawable.iconFollowed;
    public static final int iconLiveEvent = org.lorletix.cytrituu.R.drawable.iconLiveEvent;
    public static final int iconLiveKind16 = org.lorletix.cytrituu.R.drawable.iconLiveKind16;
    public static final int iconLiveKind2 = org.lorletix.cytrituu.R.drawable.iconLiveKind2;
    public static final int iconLiveKind3 = org.lorletix.cytrituu.R.drawable.iconLiveKind3;
    public static final int iconPdf = org.lorletix.cytrituu.R.drawable.iconPdf;
    public static final int iconPpt = org.lorletix.cytrituu.R.drawable.iconPpt;
    public static final int iconTxt = org.lorletix.cytrituu.R.drawable.iconTxt;
    public static final int iconVoice = org.lorletix.cytrituu.R.drawable.iconVoice;
    public static final int iconWord = org.lorletix.cytrituu.R.drawable.iconWord;
    public static final int iconZip = org.lorletix.cytrituu.R.drawable.iconZip;
    public static final int l0 = org.lorletix.cytrituu.R.drawable.l0;
    public static final int levelTaskChecked = org.lorletix.cytrituu.R.drawable.levelTaskChecked;
    public static final int levelTaskUnchecked = org.lorletix.cytrituu.R.drawable.levelTaskUnchecked;
    public static final int level_badge_1 = org.lorletix.cytrituu.R.drawable.level_badge_1;
    public static final int level_badge_2 = org.lorletix.cytrituu.R.drawable.level_badge_2;
    public static final int level_badge_3 = org.lorletix.cytrituu.R.drawable.level_badge_3;
    public static final int level_badge_4 = org.lorletix.cytrituu.R.drawable.level_badge_4;
    public static final int level_badge_5 = org.lorletix.cytrituu.R.drawable.level_badge_5;
    public static final int level_badge_6 = org.lorletix.cytrituu.R.drawable.level_badge_6;
    public static final int logoDefault = org.lorletix.cytrituu.R.drawable.logoDefault;
    public static final int logoPlaceholder = org.lorletix.cytrituu.R.drawable.logoPlaceholder;
    public static final int logoPlaceholderTypeOne = org.lorletix.cytrituu.R.drawable.logoPlaceholderTypeOne;
    public static final int logoTournament1 = org.lorletix.cytrituu.R.drawable.logoTournament1;
    public static final int logoTournament2 = org.lorletix.cytrituu.R.drawable.logoTournament2;
    public static final int pauseIcon = org.lorletix.cytrituu.R.drawable.pauseIcon;
    public static final int placeholderImage = org.lorletix.cytrituu.R.drawable.placeholderImage;
    public static final int playForeground = org.lorletix.cytrituu.R.drawable.playForeground;
    public static final int playIcon = org.lorletix.cytrituu.R.drawable.playIcon;
    public static final int playerEnlarge = org.lorletix.cytrituu.R.drawable.playerEnlarge;
    public static final int playerErrorDefault = org.lorletix.cytrituu.R.drawable.playerErrorDefault;
    public static final int playerErrorOther = org.lorletix.cytrituu.R.drawable.playerErrorOther;
    public static final int syncProgressThumb = org.lorletix.cytrituu.R.drawable.syncProgressThumb;
    public static final int tabIconAll = org.lorletix.cytrituu.R.drawable.tabIconAll;
    public static final int tabIconHot = org.lorletix.cytrituu.R.drawable.tabIconHot;
    public static final int tabIconHotType2 = org.lorletix.cytrituu.R.drawable.tabIconHotType2;
    public static final int tabIndicatorFirst = org.lorletix.cytrituu.R.drawable.tabIndicatorFirst;
    public static final int tabIndicatorSecond = org.lorletix.cytrituu.R.drawable.tabIndicatorSecond;
    public static final int teamLogoDefault = org.lorletix.cytrituu.R.drawable.teamLogoDefault;
    public static final int teamLogoPlaceholder = org.lorletix.cytrituu.R.drawable.teamLogoPlaceholder;
    public static final int teamPlaceholder = org.lorletix.cytrituu.R.drawable.teamPlaceholder;
    public static final int teamPlaceholderSecondary = org.lorletix.cytrituu.R.drawable.teamPlaceholderSecondary;
    public static final int team_logo_placeholder = org.lorletix.cytrituu.R.drawable.team_logo_placeholder;
    public static final int u = org.lorletix.cytrituu.R.drawable.u;
    public static final int v = org.lorletix.cytrituu.R.drawable.v;
    public static final int w = org.lorletix.cytrituu.R.drawable.w;
    public static final int y = org.lorletix.cytrituu.R.drawable.y;
}
