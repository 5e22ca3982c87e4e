package com.melnotia.maimai.common.storage

/** [PreferenceStore] for Kotlin index syntax (`PrefStorage[key, default]`); without a file name the "AppConfig" file is meant. */
class PrefStorage {
    companion object {
        private const val FILE = "AppConfig"

        operator fun get(key: String, defaultValue: Any): Any? = PreferenceStore.get(FILE, key, defaultValue)

        fun put(key: String, value: Any) = PreferenceStore.put(FILE, key, value)

        fun get(file: String, key: String, defaultValue: Any): Any? = PreferenceStore.get(file, key, defaultValue)

        fun put(file: String, key: String, value: Any) = PreferenceStore.put(file, key, value)
    }
}
