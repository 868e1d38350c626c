/*
 * Attaches cbt-core version metadata through the VersionOf annotation; no members.
 */
package com.obvetix.cbt.core;

import com.obvetix.cbt.meta.VersionOf;

@VersionOf(name = "cbt-core", version = "2.5.111", datetime = "2019-04-03T15:09:16.006")
public class VersionOfCbtCore {
}
