package com.welbefen.kit.internal.im.util;

/**
 * 群头像「是否需要生成」管线的原因代码。
 */
public enum GroupAvatarPipelineReason {
    /** 成员快照未变且已有落盘记录，跳过 Worker */
    SKIP_SNAPSHOT_UNCHANGED,
    SKIP_NOT_MULTI_USER,
    SKIP_EMPTY_INTERLOCUTOR_IDS,
    SKIP_NO_MEMBERS_AFTER_FILTER,
    /** 同步入口要求「仅本地缺失合成」时，本地已有文件：跳过 */
    SKIP_SYNC_PATH_NOT_MISSING_LOCAL_COMPOSITE,
    /** 快照未变或（同步且本地已有头像）：跳过 */
    SKIP_NO_REGENERATE_NEEDED,
    /** 进入 Worker 且 sync && 本地缺头像：执行合成 */
    GENERATE_SYNC_MISSING_ONLY,
    /** Worker 内非同步模式：执行合成 */
    GENERATE_NON_SYNC,
    /**
     * These constants carry no explicit code. If stored as ordinal(), inserting or reordering
     * constants shifts every later value, so store name() instead.
     */
    WORKER_SKIP_NOOP,
    WORKER_RUN_SYNC,
    SYNC_PERSIST_DONE,
    SYNC_PERSIST_SKIPPED
}
