/*
 * Gives int values to a fixed set of names, so callers can use the names in place of raw numbers.
 * Each constant is static final with a literal value, so Java copies the number into any class
 * that reads it at compile time, and a changed value reaches only callers that are recompiled.
 * Every value here is distinct, and the values rise in the case-sensitive text order of the names,
 * so declaration order and value order agree everywhere except inside the custom action block.
 */
package norviria.register;

public final class ViewIds {

    /**
     * Private and empty, so no instance can be made from outside the class, which only holds
     * constants.
     */
    private ViewIds() {
    }

    /**
     * Lowest value in the class, one below the 32 consecutive values 0x7f0a0010 to 0x7f0a002f that
     * the custom actions share.
     */
    public static final int accessibility_action_clickable_span = 0x7f0a000f;

    /**
     * The suffix numbers do not map to values in numeric order: sorting the names as text gives 0,
     * 1, 10 to 19, 2, 20 to 29, 3, 30, 31, then 4 to 9, and the values follow that order, so an id
     * cannot be found by adding a suffix number to this one.
     */
    public static final int accessibility_custom_action_0 = 0x7f0a0010;

    public static final int accessibility_custom_action_1 = 0x7f0a0011;

    public static final int accessibility_custom_action_2 = 0x7f0a001c;

    public static final int accessibility_custom_action_3 = 0x7f0a0027;

    public static final int accessibility_custom_action_4 = 0x7f0a002a;

    public static final int accessibility_custom_action_5 = 0x7f0a002b;

    public static final int accessibility_custom_action_6 = 0x7f0a002c;

    public static final int accessibility_custom_action_7 = 0x7f0a002d;

    public static final int accessibility_custom_action_8 = 0x7f0a002e;

    public static final int accessibility_custom_action_9 = 0x7f0a002f;

    /**
     * Example of the text order: _10 is 0x7f0a0012, right after _1 at 0x7f0a0011, while _2 comes
     * later at 0x7f0a001c.
     */
    public static final int accessibility_custom_action_10 = 0x7f0a0012;

    public static final int accessibility_custom_action_11 = 0x7f0a0013;

    public static final int accessibility_custom_action_12 = 0x7f0a0014;

    public static final int accessibility_custom_action_13 = 0x7f0a0015;

    public static final int accessibility_custom_action_14 = 0x7f0a0016;

    public static final int accessibility_custom_action_15 = 0x7f0a0017;

    public static final int accessibility_custom_action_16 = 0x7f0a0018;

    public static final int accessibility_custom_action_17 = 0x7f0a0019;

    public static final int accessibility_custom_action_18 = 0x7f0a001a;

    public static final int accessibility_custom_action_19 = 0x7f0a001b;

    /**
     * _20 is 0x7f0a001d, one above _2 at 0x7f0a001c, because _2 sorts just before _20 as text.
     */
    public static final int accessibility_custom_action_20 = 0x7f0a001d;

    public static final int accessibility_custom_action_21 = 0x7f0a001e;

    public static final int accessibility_custom_action_22 = 0x7f0a001f;

    public static final int accessibility_custom_action_23 = 0x7f0a0020;

    public static final int accessibility_custom_action_24 = 0x7f0a0021;

    public static final int accessibility_custom_action_25 = 0x7f0a0022;

    public static final int accessibility_custom_action_26 = 0x7f0a0023;

    public static final int accessibility_custom_action_27 = 0x7f0a0024;

    public static final int accessibility_custom_action_28 = 0x7f0a0025;

    public static final int accessibility_custom_action_29 = 0x7f0a0026;

    /**
     * _30 and _31 take 0x7f0a0028 and 0x7f0a0029, between _3 at 0x7f0a0027 and _4 at 0x7f0a002a.
     */
    public static final int accessibility_custom_action_30 = 0x7f0a0028;

    public static final int accessibility_custom_action_31 = 0x7f0a0029;

    /**
     * From here to the end of the class the values rise strictly in declaration order, though not
     * by one each time, so neighbouring names need not have neighbouring values.
     */
    public static final int action_container = 0x7f0a003a;

    public static final int action_divider = 0x7f0a003c;

    public static final int action_image = 0x7f0a003d;

    public static final int action_text = 0x7f0a0043;

    public static final int actions = 0x7f0a0044;

    public static final int always = 0x7f0a004a;

    public static final int async = 0x7f0a005a;

    public static final int blocking = 0x7f0a006d;

    public static final int bottom = 0x7f0a006e;

    public static final int bubble_button = 0x7f0a0077;

    public static final int changeSizeFirst = 0x7f0a0087;

    public static final int checked = 0x7f0a008a;

    public static final int chronometer = 0x7f0a008b;

    public static final int dark = 0x7f0a00a1;

    public static final int dialog_button = 0x7f0a00b0;

    public static final int dots = 0x7f0a00b9;

    public static final int fast = 0x7f0a00d5;

    public static final int filledRing = 0x7f0a00d6;

    public static final int floating_large = 0x7f0a00d8;

    public static final int floating_medium = 0x7f0a00d9;

    public static final int floating_small = 0x7f0a00da;

    public static final int focused_checked = 0x7f0a00db;

    public static final int focused_unchecked = 0x7f0a00dc;

    public static final int forever = 0x7f0a00de;

    public static final int head = 0x7f0a00e9;

    public static final int hover_checked = 0x7f0a00f0;

    public static final int hover_unchecked = 0x7f0a00f1;

    public static final int hwrecyclerview_visible_flag = 0x7f0a00f5;

    public static final int icon = 0x7f0a00fa;

    public static final int icon_group = 0x7f0a00fb;

    public static final int info = 0x7f0a0109;

    public static final int italic = 0x7f0a010b;

    public static final int item_touch_helper_previous_elevation = 0x7f0a010e;

    public static final int large = 0x7f0a011f;

    public static final int left = 0x7f0a0123;

    public static final int light = 0x7f0a0125;

    /**
     * line1, line3 and linear have the consecutive values 0x7f0a0127, 0x7f0a0128 and 0x7f0a0129,
     * because the text order puts these three names next to each other.
     */
    public static final int line1 = 0x7f0a0127;

    public static final int line3 = 0x7f0a0128;

    public static final int linear = 0x7f0a0129;

    public static final int medium = 0x7f0a0135;

    public static final int middle = 0x7f0a0137;

    public static final int negative = 0x7f0a013a;

    public static final int never = 0x7f0a013c;

    public static final int next_step = 0x7f0a013f;

    /**
     * noRing sorts before none because capital R has a lower character code than lowercase n, so
     * its value 0x7f0a0140 is also the lower one.
     */
    public static final int noRing = 0x7f0a0140;

    public static final int none = 0x7f0a0142;

    public static final int normal = 0x7f0a0143;

    public static final int notification_background = 0x7f0a0146;

    public static final int notification_main_column = 0x7f0a0147;

    public static final int notification_main_column_container = 0x7f0a0148;

    public static final int positive = 0x7f0a0172;

    public static final int question_head = 0x7f0a017f;

    public static final int question_layout = 0x7f0a0180;

    public static final int question_list = 0x7f0a0181;

    public static final int question_scroll = 0x7f0a0182;

    public static final int radioGroup = 0x7f0a0184;

    public static final int right = 0x7f0a018f;

    public static final int right_icon = 0x7f0a0190;

    public static final int right_side = 0x7f0a0191;

    public static final int scrollbar_question = 0x7f0a019c;

    public static final int show_tips = 0x7f0a01b6;

    public static final int slow = 0x7f0a01b9;

    public static final int small = 0x7f0a01ba;

    public static final int smallest = 0x7f0a01bb;

    /**
     * The thirteen tag constants take the unbroken run 0x7f0a01dc to 0x7f0a01e8, one apart each,
     * and text follows at 0x7f0a01e9.
     */
    public static final int tag_accessibility_actions = 0x7f0a01dc;

    public static final int tag_accessibility_clickable_spans = 0x7f0a01dd;

    public static final int tag_accessibility_heading = 0x7f0a01de;

    public static final int tag_accessibility_pane_title = 0x7f0a01df;

    public static final int tag_on_apply_window_listener = 0x7f0a01e0;

    public static final int tag_on_receive_content_listener = 0x7f0a01e1;

    public static final int tag_on_receive_content_mime_types = 0x7f0a01e2;

    public static final int tag_screen_reader_focusable = 0x7f0a01e3;

    public static final int tag_state_description = 0x7f0a01e4;

    public static final int tag_transition_group = 0x7f0a01e5;

    public static final int tag_unhandled_key_event_manager = 0x7f0a01e6;

    public static final int tag_unhandled_key_listeners = 0x7f0a01e7;

    public static final int tag_window_insets_animation_callback = 0x7f0a01e8;

    public static final int text = 0x7f0a01e9;

    public static final int text2 = 0x7f0a01ea;

    public static final int tickRing = 0x7f0a01f6;

    public static final int time = 0x7f0a01f7;

    public static final int title = 0x7f0a01fb;

    public static final int top = 0x7f0a0200;

    public static final int translucent = 0x7f0a0208;

    public static final int unchecked = 0x7f0a0211;

    public static final int view_tree_lifecycle_owner = 0x7f0a0227;

    /**
     * Highest value in the class, matching wrapFirst being last in the text order of the names.
     */
    public static final int wrapFirst = 0x7f0a0252;
}
