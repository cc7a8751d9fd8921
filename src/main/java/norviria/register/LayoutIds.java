/*
 * Gives int values to a fixed set of names; the values rise in the text order of the names, from
 * 0x7f0d0020 for the first to 0x7f0d0054 for the last.
 */
package norviria.register;

public final class LayoutIds {

    /**
     * Private and empty, so no instance can be made from outside the class.
     */
    private LayoutIds() {
    }

    public static final int bubblelayout = 0x7f0d0020;

    public static final int custom_dialog = 0x7f0d0030;

    public static final int dialogitem = 0x7f0d0035;

    public static final int notification_action = 0x7f0d0048;

    public static final int notification_action_tombstone = 0x7f0d0049;

    public static final int notification_template_custom_big = 0x7f0d004a;

    public static final int notification_template_icon_group = 0x7f0d004b;

    public static final int notification_template_part_chronometer = 0x7f0d004c;

    public static final int notification_template_part_time = 0x7f0d004d;

    public static final int qsurveylayout = 0x7f0d0054;
}
