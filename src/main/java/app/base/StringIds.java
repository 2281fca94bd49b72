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

    // the names callers read, from the app's R
    public static final int A = org.lorletix.cytrituu.R.string.A;
    public static final int L = org.lorletix.cytrituu.R.string.L;
    public static final int U = org.lorletix.cytrituu.R.string.U;
    public static final int X = org.lorletix.cytrituu.R.string.X;
    public static final int Y = org.lorletix.cytrituu.R.string.Y;
    public static final int Z0 = org.lorletix.cytrituu.R.string.Z0;
    public static final int addFriendHint = org.lorletix.cytrituu.R.string.addFriendHint;
    public static final int captcha_switch_to_image = org.lorletix.cytrituu.R.string.captcha_switch_to_image;
    public static final int confirm = org.lorletix.cytrituu.R.string.confirm;
    public static final int confirmDefault = org.lorletix.cytrituu.R.string.confirmDefault;
    public static final int confirmFiltered = org.lorletix.cytrituu.R.string.confirmFiltered;
    public static final int countdown_suffix = org.lorletix.cytrituu.R.string.countdown_suffix;
    public static final int current_phone = org.lorletix.cytrituu.R.string.current_phone;
    public static final int current_phone_prefix = org.lorletix.cytrituu.R.string.current_phone_prefix;
    public static final int dialog_confirm = org.lorletix.cytrituu.R.string.dialog_confirm;
    public static final int e = org.lorletix.cytrituu.R.string.e;
    public static final int fileLabel = org.lorletix.cytrituu.R.string.fileLabel;
    public static final int firstTabTitle = org.lorletix.cytrituu.R.string.firstTabTitle;
    public static final int footballTextLiveModel = org.lorletix.cytrituu.R.string.footballTextLiveModel;
    public static final int friendRequestMsg = org.lorletix.cytrituu.R.string.friendRequestMsg;
    public static final int groupAtTitle = org.lorletix.cytrituu.R.string.groupAtTitle;
    public static final int hint_confirm_pwd = org.lorletix.cytrituu.R.string.hint_confirm_pwd;
    public static final int hint_input_confirm_pwd = org.lorletix.cytrituu.R.string.hint_input_confirm_pwd;
    public static final int hint_input_pwd = org.lorletix.cytrituu.R.string.hint_input_pwd;
    public static final int hint_new_pwd = org.lorletix.cytrituu.R.string.hint_new_pwd;
    public static final int hint_old_pwd = org.lorletix.cytrituu.R.string.hint_old_pwd;
    public static final int hotTitle = org.lorletix.cytrituu.R.string.hotTitle;
    public static final int hotTitleType2 = org.lorletix.cytrituu.R.string.hotTitleType2;
    public static final int input_new_pwd = org.lorletix.cytrituu.R.string.input_new_pwd;
    public static final int input_new_pwd_again = org.lorletix.cytrituu.R.string.input_new_pwd_again;
    public static final int multi_select = org.lorletix.cytrituu.R.string.multi_select;
    public static final int next_level_points = org.lorletix.cytrituu.R.string.next_level_points;
    public static final int notice3101 = org.lorletix.cytrituu.R.string.notice3101;
    public static final int notice3102 = org.lorletix.cytrituu.R.string.notice3102;
    public static final int pwd_length_error = org.lorletix.cytrituu.R.string.pwd_length_error;
    public static final int pwd_max_length = org.lorletix.cytrituu.R.string.pwd_max_length;
    public static final int pwd_max_length_tip = org.lorletix.cytrituu.R.string.pwd_max_length_tip;
    public static final int q = org.lorletix.cytrituu.R.string.q;
    public static final int room_snap_label = org.lorletix.cytrituu.R.string.room_snap_label;
    public static final int roundFirst = org.lorletix.cytrituu.R.string.roundFirst;
    public static final int roundSecond = org.lorletix.cytrituu.R.string.roundSecond;
    public static final int scoreDiff = org.lorletix.cytrituu.R.string.scoreDiff;
    public static final int scoreHeaderFirst = org.lorletix.cytrituu.R.string.scoreHeaderFirst;
    public static final int scoreHeaderSecond = org.lorletix.cytrituu.R.string.scoreHeaderSecond;
    public static final int searchEmptyUserRegex = org.lorletix.cytrituu.R.string.searchEmptyUserRegex;
    public static final int search_empty_content = org.lorletix.cytrituu.R.string.search_empty_content;
    public static final int search_empty_user_regex = org.lorletix.cytrituu.R.string.search_empty_user_regex;
    public static final int secondTabTitle = org.lorletix.cytrituu.R.string.secondTabTitle;
    public static final int select_friend = org.lorletix.cytrituu.R.string.select_friend;
    public static final int select_group = org.lorletix.cytrituu.R.string.select_group;
    public static final int selected_msg_count = org.lorletix.cytrituu.R.string.selected_msg_count;
    public static final int send = org.lorletix.cytrituu.R.string.send;
    public static final int statsHeaderFirst = org.lorletix.cytrituu.R.string.statsHeaderFirst;
    public static final int statsHeaderSecond = org.lorletix.cytrituu.R.string.statsHeaderSecond;
    public static final int string_add_member = org.lorletix.cytrituu.R.string.string_add_member;
    public static final int string_add_tag = org.lorletix.cytrituu.R.string.string_add_tag;
    public static final int string_analyst = org.lorletix.cytrituu.R.string.string_analyst;
    public static final int string_anchor = org.lorletix.cytrituu.R.string.string_anchor;
    public static final int string_change_tag_name = org.lorletix.cytrituu.R.string.string_change_tag_name;
    public static final int string_chat_room = org.lorletix.cytrituu.R.string.string_chat_room;
    public static final int string_confirm = org.lorletix.cytrituu.R.string.string_confirm;
    public static final int string_confirm_unForbidden = org.lorletix.cytrituu.R.string.string_confirm_unForbidden;
    public static final int string_copy = org.lorletix.cytrituu.R.string.string_copy;
    public static final int string_create_new_tag = org.lorletix.cytrituu.R.string.string_create_new_tag;
    public static final int string_delete_tag = org.lorletix.cytrituu.R.string.string_delete_tag;
    public static final int string_input_count = org.lorletix.cytrituu.R.string.string_input_count;
    public static final int string_line_up = org.lorletix.cytrituu.R.string.string_line_up;
    public static final int string_live_date = org.lorletix.cytrituu.R.string.string_live_date;
    public static final int string_living = org.lorletix.cytrituu.R.string.string_living;
    public static final int string_max_length_14 = org.lorletix.cytrituu.R.string.string_max_length_14;
    public static final int string_odd = org.lorletix.cytrituu.R.string.string_odd;
    public static final int string_points_to_next_level = org.lorletix.cytrituu.R.string.string_points_to_next_level;
    public static final int string_privacy_chat = org.lorletix.cytrituu.R.string.string_privacy_chat;
    public static final int string_remove = org.lorletix.cytrituu.R.string.string_remove;
    public static final int string_search_empty_user = org.lorletix.cytrituu.R.string.string_search_empty_user;
    public static final int string_search_empty_user_regex = org.lorletix.cytrituu.R.string.string_search_empty_user_regex;
    public static final int string_tag_empty = org.lorletix.cytrituu.R.string.string_tag_empty;
    public static final int string_task_7day_chat_desc = org.lorletix.cytrituu.R.string.string_task_7day_chat_desc;
    public static final int string_task_7day_chat_title = org.lorletix.cytrituu.R.string.string_task_7day_chat_title;
    public static final int string_task_7day_live_desc = org.lorletix.cytrituu.R.string.string_task_7day_live_desc;
    public static final int string_task_7day_live_title = org.lorletix.cytrituu.R.string.string_task_7day_live_title;
    public static final int string_task_live_chat_desc = org.lorletix.cytrituu.R.string.string_task_live_chat_desc;
    public static final int string_task_live_chat_title = org.lorletix.cytrituu.R.string.string_task_live_chat_title;
    public static final int string_task_live_desc = org.lorletix.cytrituu.R.string.string_task_live_desc;
    public static final int string_task_live_title = org.lorletix.cytrituu.R.string.string_task_live_title;
    public static final int string_task_login_desc = org.lorletix.cytrituu.R.string.string_task_login_desc;
    public static final int string_task_login_title = org.lorletix.cytrituu.R.string.string_task_login_title;
    public static final int tabAll = org.lorletix.cytrituu.R.string.tabAll;
    public static final int tabFile = org.lorletix.cytrituu.R.string.tabFile;
    public static final int tabImage = org.lorletix.cytrituu.R.string.tabImage;
    public static final int tabText = org.lorletix.cytrituu.R.string.tabText;
    public static final int tabVoice = org.lorletix.cytrituu.R.string.tabVoice;
    public static final int title_allow_add_friend = org.lorletix.cytrituu.R.string.title_allow_add_friend;
    public static final int title_search_image = org.lorletix.cytrituu.R.string.title_search_image;
    public static final int totalScore = org.lorletix.cytrituu.R.string.totalScore;
    public static final int voiceLabel = org.lorletix.cytrituu.R.string.voiceLabel;
    public static final int x0 = org.lorletix.cytrituu.R.string.x0;
}
