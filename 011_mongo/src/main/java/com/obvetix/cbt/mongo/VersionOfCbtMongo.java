/*
 * Empty class that only carries the module's name, version and datetime annotation.
 */
package com.obvetix.cbt.mongo;

import com.obvetix.cbt.meta.VersionOf;

@VersionOf(
		name = "cbt-mongo",
		version = "2.5.111-acme-1-SNAPSHOT",
		datetime = "2026-03-30T11:28:19.893"
		)
public class VersionOfCbtMongo {

}
