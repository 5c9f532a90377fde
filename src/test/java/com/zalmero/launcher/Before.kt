/*
 * JUnit ExternalResource whose setup step calls the block; it has no teardown.
 */
package com.zalmero.launcher

import org.junit.rules.ExternalResource

/** Runs [block] before the activity under test starts (give it a lower rule order). */
class Before(private val block: () -> Unit) : ExternalResource() {
    override fun before() = block()
}
