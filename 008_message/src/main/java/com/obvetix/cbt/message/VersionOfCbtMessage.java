/*
 * Empty class whose only purpose shown here is carrying the VersionOf annotation's metadata.
 */
package com.obvetix.cbt.message;

import com.obvetix.cbt.meta.VersionOf;

@VersionOf(
        name = "cbt-message",
        version = "2.5.111-acme-1-SNAPSHOT",
        datetime = "2026-03-30T11:28:19.849"
)
public class VersionOfCbtMessage {
}
