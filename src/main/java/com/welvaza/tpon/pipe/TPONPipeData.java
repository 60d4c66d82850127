/*
 * Plain holder that mirrors one row of the pipe table. It has five event slots, each with an id,
 * package, command and type, plus one output slot and the plan's title, pid, uid and run state.
 */
package com.welvaza.tpon.pipe;

/**
 * プランのデータ
 */
public class TPONPipeData {
    /** Event1 ID (0:なし) */
    public int event1;
    public String event1_pkg;
    public String event1_cmd;
    public int event1_type;
    /** Event2 ID (0:なし) */
    public int event2;
    public String event2_pkg;
    public String event2_cmd;
    public int event2_type;
    /** Event3 ID (0:なし) */
    public int event3;
    public String event3_pkg;
    public String event3_cmd;
    public int event3_type;
    /** Event4 ID (0:なし) */
    public int event4;
    public String event4_pkg;
    public String event4_cmd;
    public int event4_type;
    /** Event5 ID (0:なし) */
    public int event5;
    public String event5_pkg;
    public String event5_cmd;
    public int event5_type;
    /** Output ID */
    public int output;
    public String output_pkg;
    public String output_cmd;
    /** プラン名 */
    public String title;
    /**
     * Autoincrement key of the pipe row, which is separate from the string uid.
     */
    public int pid;
    /** プランID */
    public String uid;
    /** 1:実行中 0:停止中 */
    public int event_result;
}
