/*
 * Holds a uid string paired with an integer volume, both read-only once constructed.
 */
package io.agora.openacall

class VolumeInfo(val uid: String, val volume: Int)
