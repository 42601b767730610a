/*
 * Works as a bound reference to the mMap property of one BaseActivityMap. get reads that property
 * from the stored receiver, while name, owner and signature describe the getter getMMap, which
 * returns a GoogleMap.
 */
package com.telteza.transporter.ui.base

import kotlin.jvm.internal.PropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class MMapReference(map: BaseActivityMap) : PropertyReference0(map) {
    override fun get(): Any? {
        return (receiver as BaseActivityMap).mMap
    }

    override val name: String
        get() = "mMap"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(BaseActivityMap::class.java)
    }

    override fun getSignature(): String {
        return "getMMap()Lcom/google/android/gms/maps/GoogleMap;"
    }
}
