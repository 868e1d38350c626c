/*
 * Empty class that exists only to carry a VersionOf annotation recording a name, version and
 * timestamp.
 */
package com.obvetix.cbt.ais;

import com.obvetix.cbt.meta.VersionOf;

@VersionOf(name = "cbt-ais", version = "2.5.111-acme-1-SNAPSHOT", datetime = "2026-03-30T11:28:19.739")
public class VersionOfCbtAis {}
