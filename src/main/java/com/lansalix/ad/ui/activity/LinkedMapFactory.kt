/*
 * Each invoke returns a new, empty, insertion-ordered LinkedHashMap.
 */
package com.lansalix.ad.ui.activity

object LinkedMapFactory : Function0<LinkedHashMap<Any, Any>> {
    override fun invoke(): LinkedHashMap<Any, Any> = linkedMapOf()
}
