/*
 * Empty class whose only content is annotation metadata: name, version and datetime.
 */
package com.obvetix.cbt.reactor;

import com.obvetix.cbt.meta.VersionOf;

/**
 * Annotation values are compile-time string constants.
 */
@VersionOf(
        name = "cbt-reactor",
        version = "2.5.111-acme-1-SNAPSHOT",
        datetime = "2026-03-30T11:28:19.945")
public class VersionOfCbtReactor {
}
