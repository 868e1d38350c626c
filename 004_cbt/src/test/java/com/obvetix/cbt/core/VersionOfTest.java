/*
 * Checks that VersionOf stays on module classes at run time: the core module's name, version and
 * build time joined by spaces, and the meta module's name.
 */
package com.obvetix.cbt.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obvetix.cbt.meta.VersionOf;
import com.obvetix.cbt.meta.VersionOfCbtMeta;

import org.junit.jupiter.api.Test;

class VersionOfTest {

    @Test
    void modulesTellTheirVersionAtRunTime() {
        VersionOf core = VersionOfCbtCore.class.getAnnotation(VersionOf.class);
        assertEquals("cbt-core 2.5.111 2019-04-03T15:09:16.006", core.name() + " " + core.version() + " " + core.datetime());
        assertEquals("cbt-meta", VersionOfCbtMeta.class.getAnnotation(VersionOf.class).name());
    }
}
