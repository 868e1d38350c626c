/*
 * Optional hooks around SQL template calls. Both defaults return their input unchanged, so
 * implementers override only the step they need.
 */
package com.obvetix.cbt.service;

import com.obvetix.cbt.general.TtxSession;

import java.util.List;

public interface ISqlTemplatePostProcessor {

    default List postProcessGetSqlResult(TtxSession session, List res, String tid, String oid, Object binding) {
        return res;
    }

    default Object processArgs(TtxSession session, String tid, String oid, Object args) {
        return args;
    }
}
