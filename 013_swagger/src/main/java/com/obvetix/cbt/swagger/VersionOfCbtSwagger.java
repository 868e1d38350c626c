/*
 * Empty class that only carries the module's name, version and build timestamp in its VersionOf
 * annotation.
 */
package com.obvetix.cbt.swagger;

import com.obvetix.cbt.meta.VersionOf;

@VersionOf(name = "cbt-swagger", version = "2.5.111-acme-1-SNAPSHOT", datetime = "2026-03-30T11:28:19.961")
public class VersionOfCbtSwagger {
}
