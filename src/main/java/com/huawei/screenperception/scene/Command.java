/*
 * Holds one queued UI command: its type string, target id, name, keywords, rect string, attribute
 * bit set, timeout and flags, along with the string constants for command types, resolvers, keys
 * and widget types, and the result codes. Every constructor delegates down to the nine-argument
 * one, which is the only place fields are first filled. CommandSender builds instances and
 * TaskQueue reads cmdType, attribute, timeout and forUpdateWidgets to pick how each command runs
 * and when the next one starts. Fields are plain mutable values with no synchronization.
 */
package com.huawei.screenperception.scene;

/**
 * A single command
 *
 */
public class Command {
    //<editor-fold desc="extra fields">

    public static final int ATTR_TYPE_2 = 2;

    public static final int ATTR_TYPE_3 = 3;

    public static final int ATTR_TYPE_4 = 4;

    public static final int ATTR_TYPE_8 = 8;

    /**
     * TaskQueue compares these type strings by equals against cmdType. Only the ten listed in
     * TaskQueue.INPUT_COMMANDS are handed to the sensor supplier. CMD_OBSERVE_ACTIVITY takes the
     * page-building path instead.
     */
    public static final String CMD_CHECK_ON = "cmdCheckOn";

    public static final String CMD_CHECK_OFF = "cmdCheckOff";

    public static final String CMD_SWITCH_ON = "cmdSwitchOn";

    public static final String CMD_SWITCH_OFF = "cmdSwitchOff";

    public static final String CMD_CLICK = "cmdClick";

    public static final String CMD_SLIDE = "cmdSlide";

    public static final String CMD_SLIDE_LEFT = "cmdSlideLeft";

    public static final String CMD_SLIDE_RIGHT = "cmdSlideRight";

    public static final String CMD_SLIDE_UP = "cmdSlideUp";

    public static final String CMD_SLIDE_DOWN = "cmdSlideDown";

    public static final String CMD_PAGE_DOWN = "cmdPageDown";

    public static final String CMD_PAGE_UP = "cmdPageUp";

    public static final String CMD_INPUT = "cmdInput";

    public static final String CMD_DELETE_INPUT = "cmdDeleteInput";

    public static final String CMD_TURN_UP_DOWN = "cmdTurnUpDown";

    public static final String CMD_LONG_CLICK = "cmdLongClick";

    public static final String CMD_LONG_LONG_CLICK = "cmdLongLongClick";

    public static final String CMD_CONTROL_NUMBER = "cmdControlNumber";

    public static final String CMD_SYSTEM = "cmdSystem";

    public static final String CMD_OBSERVE = "observe";

    /**
     * This is the one type that TaskQueue.execTask routes to page building instead of runTask.
     * CommandSender uses it both for full task runs and for widget refreshes.
     */
    public static final String CMD_OBSERVE_ACTIVITY = "observeActivity";

    /**
     * TaskQueue.notifySuccess sends no onTaskEnd when the finishing task carries this type.
     */
    public static final String CMD_OBSERVE_INPUT_METHOD = "observeInputMethod";

    public static final String CMD_CHANGE_INPUT_METHOD = "cmdChangeInputMethod";

    public static final String CMD_HIDE_INPUT_METHOD = "cmdHideInputMethod";

    public static final String CMD_RESULT = "cmdResult";

    /**
     * 基础解析器
     */
    public static final String RESOLVER_BASE = "baseResolver";

    public static final String RESOLVER_ACTIVITY = "activityResolver";

    public static final String KEY_NAME = "name";

    public static final String KEY_ID = "id";

    public static final String KEY_KEYWORDS = "keywords";

    public static final String KEY_WIDGET_RECT = "widgetRect";

    public static final String KEY_SLIDE_RECT = "slideRect";

    public static final String KEY_ACTIVITY_FLAG = "activityFlag";

    public static final String TYPE_SEARCH_BAR = "searchBar";

    public static final String TYPE_LIST_NUMBER = "listNumber";

    public static final String TYPE_EDIT_TEXT = "editText";

    public static final String TYPE_BIG_IMAGE = "bigImage";

    public static final String TYPE_NUMBER_SELECTOR_INPUT = "numberSelectorInput";

    public static final String TYPE_NUMBER_SELECTOR = "numberSelector";

    public static final int FLAG_MODE_0 = 0;

    public static final int FLAG_MODE_1 = 1;

    /**
     * TaskQueue.isBit2Set tests this bit on an observe command's attribute. When it is set,
     * buildPage fetches raw data from the sensor supplier; otherwise the page is built from an
     * empty list. CommandSender's default resolver type 2 sets exactly this bit.
     */
    public static final int FLAG_BIT_2 = 2; // 2-ContentSensor

    public static final int FLAG_BIT_4 = 4;

    public static final int FLAG_BIT_8 = 8;

    public static final int FLAG_BIT_16 = 16;
    /**
     * 通用任务点属性
     */
    public static final String KEY_CMD_ATTRIBUTE = "cmdAttribute";
    //</editor-fold>

    /**
     * instruction
     */
    private String cmdType;

    /**
     * 解析器
     */
    private String resolver;

    /**
     * Set only through constructors, since there is no setter, and shown only in toString.
     */
    private int id;

    private String name;

    private String rect;

    private String keywords;

    /**
     * Bit set that receives the int "resolver" argument of every constructor. addAttribute ORs
     * further bits in and clearAttribute resets it to 0.
     */
    private int attribute;

    /**
     * After this command finishes, TaskQueue.scheduleNextTask waits max(timeout, 10) ms before
     * running the next one. So a timeout of 0 gives 10 ms and 500 gives 500 ms.
     */
    private long timeout;

    /**
     * When true on an observe command, TaskQueue ends that run without calling onTaskEnd. It also
     * refuses to post a start message while the queue is already running and this command is at
     * the head.
     */
    private boolean forUpdateWidgets;

    private TaskQueue.TaskCallback callback;

    /**
     * 接口返回码
     */
    public static final int RESULT_OK = 0; // success

    public static final int RESULT_CONTINUE = 1;

    public static final int RESULT_FAILED = -1;

    /**
     * CommandSender.onTaskEnd turns this code into onPackageEntered("BACK").
     */
    public static final int RESULT_BACK = 2;

    /**
     * execTask returns this when a non-refresh observe command empties the queue. CommandSender
     * handles it like any non-failure code and reports "success".
     */
    public static final int STATUS_LAST_TASK = 3;

    public static final int MODE_SINGLE = 1;

    public static final int MODE_TWO = 2;

    /**
     * All values are null or zero, so attribute is 0, timeout is 0 (a 10 ms delay before the next
     * task) and forUpdateWidgets is false.
     */
    public Command() {
        this(null, 0, null, null, null, 0, null);
    }

    public void setCmdType(String cmdType) {
        this.cmdType = cmdType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRect(String rect) {
        this.rect = rect;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getRect() {
        return rect;
    }

    public String getKeywords() {
        return keywords;
    }

    public int getAttribute() {
        return attribute;
    }

    public boolean isForUpdateWidgets() {
        return forUpdateWidgets;
    }

    public TaskQueue.TaskCallback getCallback() {
        return callback;
    }

    public String getResolver() {
        return resolver;
    }

    public long getTimeout() {
        return timeout;
    }

    @Override
    public String toString() {
        // Resolver, timeout and callback are not included in this text.
        return "cmdType:" + cmdType
                + " |id:" + id
                + " |name:" + name
                + " |rect:" + rect
                + " |keywords:" + keywords
                + " |isForUpdateWidgets:" + forUpdateWidgets
                + " |attribute:" + attribute;
    }

    /**
     * CommandSender uses this form for observe commands. The int goes into attribute, so
     * resolverType 2 yields attribute 2 with bit 2 set.
     */
    public Command(String cmdType, String name, int resolver, boolean isForUpdateWidgets) {
        this(cmdType, 0, name, null, null, resolver, isForUpdateWidgets, null);
    }

    public void addAttribute(int tmpAttribute) {
        // OR accumulates bits: attribute 2 plus 8 gives 10, and adding 2 again leaves it at 10.
        this.attribute = (attribute | tmpAttribute);
    }

    public String getCmdType() {
        return this.cmdType;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * This setter is the only thing that fills the resolver string; no constructor writes it.
     */
    public void setResolver(String resolver) {
        this.resolver = resolver;
    }

    public Command(String cmdType, String name, String keywords, int resolver) {
        this(cmdType, 0, name, keywords, null, resolver, null);
    }

    public void setForUpdateWidgets(boolean isForUpdateWidgets) {
        this.forUpdateWidgets = isForUpdateWidgets;
    }

    public Command(String cmdType, String name, String keywords) {
        this(cmdType, 0, name, keywords, null, 0, null);
    }

    public void setCallback(TaskQueue.TaskCallback callback) {
        this.callback = callback;
    }

    public Command(String cmdType, int id, String name, String keywords) {
        this(cmdType, id, name, keywords, null, 0, null);
    }

    /**
     * Drops every bit, including one that came from a constructor's resolver argument.
     */
    public void clearAttribute() {
        this.attribute = 0;
    }

    public Command(String cmdType, int id, String name, String keywords, String rect) {
        this(cmdType, id, name, keywords, rect, 0, null);
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Only this path sets a nonzero timeout at construction; it passes attribute 0 and
     * forUpdateWidgets false.
     */
    public Command(String cmdType, int id, String name, String keywords, String rect, long timeout) {
        this(cmdType, id, name, keywords, rect, 0, false, timeout, null);
    }

    public Command(String cmdType, int id, String name, String keywords, String rect, int resolver, TaskQueue.TaskCallback callback) {
        this(cmdType, id, name, keywords, rect, resolver, false, callback);
    }

    public Command(String cmdType,
                   int id,
                   String name,
                   String keywords,
                   String rect,
                   int resolver,
                   boolean isForUpdateWidgets,
                   TaskQueue.TaskCallback callback) {
        // Delegates with a zero timeout, so the next task is scheduled after the 10 ms floor.
        this(cmdType, id, name, keywords, rect, resolver, isForUpdateWidgets, 0L, callback);
    }

    /**
     * constructor
     *
     * @param cmdType the command
     * @param id widgetId
     * @param name targetName
     * @param keywords targetKey
     * @param rect Rect
     * @param resolver mode
     * @param isForUpdateWidgets 是否是进行uiComponent更新的Task
     * @param timeout timeout
     * @param callback callback
     */
    public Command(String cmdType,
                   int id,
                   String name,
                   String keywords,
                   String rect,
                   int resolver,
                   boolean isForUpdateWidgets,
                   long timeout,
                   TaskQueue.TaskCallback callback) {
        this.cmdType = cmdType;
        this.id = id;
        this.name = name;
        this.keywords = keywords;
        this.rect = rect;
        // The int resolver parameter is stored as the attribute bit set; the resolver string field
        // stays untouched here.
        this.attribute = resolver;
        this.forUpdateWidgets = isForUpdateWidgets;
        this.timeout = timeout;
        this.callback = callback;
    }
}
