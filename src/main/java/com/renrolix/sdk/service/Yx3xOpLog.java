package com.renrolix.sdk.service;

import com.renrolix.sdk.LogUtil;

/**
 * Logs the user's operations on the SDK's pages, by page and control.
 */
public class Yx3xOpLog {
    private static final Yx3xOpLog instance = new Yx3xOpLog();

    /** Main page: one-key, login, register, user agreement. */
    public enum OPPosition_MP {
        mbsg, mblg, mbr, mbua
    }

    /** Real-name page: close, auth, id-code input, name input. */
    public enum OPPosition_RN {
        ibcl, ibau, itic, itn
    }

    public static Yx3xOpLog getInstance() {
        return instance;
    }

    public void log(Enum<?> position) {
        LogUtil.debug("op " + position.getDeclaringClass().getSimpleName() + "." + position.name());
    }
}
