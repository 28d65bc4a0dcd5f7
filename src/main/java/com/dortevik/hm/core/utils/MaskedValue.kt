/*
 * Keeps a Serializable value in memory only in masked form and restores a fresh copy on demand.
 * The constructor serializes the value, fills a pad of equal length from SecureRandom and stores
 * the XOR of the two. getValue XORs the stored bytes with the same pad to get back the serialized
 * form, then deserializes it. Both arrays are written only in init, so every getValue call works
 * from the same pair.
 */
package com.dortevik.hm.core.utils

import com.dortevik.hm.utils.HMLog

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.security.SecureRandom

// Holds a value serialized and XOR-ed with a random pad of the same length
class MaskedValue<T : Serializable>(value: T) {
    /**
     * Both arrays are null when serialization failed, and getValue then returns null.
     */
    private var maskedData: ByteArray?
    private var mask: ByteArray?

    private fun serialize(obj: Any): ByteArray {
        val byteStream = ByteArrayOutputStream()
        val objectStream = ObjectOutputStream(byteStream)
        objectStream.writeObject(obj)
        return byteStream.toByteArray()
    }

    private fun deserialize(data: ByteArray): Any = ObjectInputStream(ByteArrayInputStream(data)).readObject()

    /**
     * Each output byte is ba1[i] xor ba2[i]; for example 0x5A xor 0x0F gives 0x4A. The length
     * follows ba1, so ba2 must be at least as long, which holds here because the pad is sized to
     * the serialized bytes.
     */
    private fun xorBytes(ba1: ByteArray, ba2: ByteArray): ByteArray {
        val result = ByteArray(ba1.size)

        for (i in 0 until ba1.size) {
            result[i] = (ba1[i].toInt() xor ba2[i].toInt()).toByte()
        }

        return result
    }

    init {
        try {
            val plain = serialize(value)

            mask = ByteArray(plain.size)
            SecureRandom().nextBytes(mask)
            maskedData = xorBytes(plain, mask!!)
        } catch (e: IOException) {
            HMLog.debug("MaskedValue","Can't mask object")
            maskedData = null
            mask = null
        }
    }

    fun getValue() : T? {
        val maskedData = maskedData ?: return null
        val mask = mask ?: return null
        return try {
            val plain = xorBytes(maskedData, mask)
            deserialize(plain) as T
        } catch (e: IOException) {
            HMLog.debug("MaskedValue","Can't unmask object")
            null
        }
    }
}
