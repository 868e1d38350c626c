/*
 * An empty class that exists only to carry the VersionOf annotation's module name, version and
 * build time.
 */
package com.obvetix.cbt.events;

import com.obvetix.cbt.meta.VersionOf;

@VersionOf(name = "cbt-events", version = "2.5.111-contoso-1-SNAPSHOT",
    datetime = "2026-03-30T11:28:19.829"
)
public class VersionOfCbtEvents {
}
