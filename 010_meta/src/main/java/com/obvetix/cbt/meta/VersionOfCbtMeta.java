package com.obvetix.cbt.meta;

/**
 * Carries only this annotation; the class itself defines no state or behaviour.
 */
@VersionOf(
    name = "cbt-meta",
    version = "2.5.111",
    datetime = "2019-04-03T15:09:16.049"
)
public class VersionOfCbtMeta {
    public VersionOfCbtMeta() {
    }
}
