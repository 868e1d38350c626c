package com.obvetix.cbt.general;

/**
 * The caller's session as passed to ISqlTemplatePostProcessor; a type only.
 */
public interface TtxSession {
}
