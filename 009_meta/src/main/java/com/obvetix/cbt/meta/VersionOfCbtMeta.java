/*
 * Carries the module name, version and build time as VersionOf annotation values on a class with
 * no state.
 */
package com.obvetix.cbt.meta;

@VersionOf(
    name = "cbt-meta",
    version = "2.5.111-clientco-1-SNAPSHOT",
    datetime = "2026-03-30T11:28:19.873"
)
public class VersionOfCbtMeta {
    public VersionOfCbtMeta() {
    }
}
