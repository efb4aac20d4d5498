package app.settings

import com.zallador.talsec_security.security.Natives

/**
 * DeviceChecks provides various device integrity checks.
 */
object DeviceChecks {

    /**
     * No arguments selects this overload, although the native method name is also used elsewhere.
     */
    @JvmStatic
    fun getSuspiciousPaths(): Array<String> {
        return Natives.ᎆ㮄.㽑㮄()
    }

    @JvmStatic
    fun getTracerPid(): Int {
        return Natives.ᎆ㮄.㥭㮄()
    }

    @JvmStatic
    fun isDeviceCompromised(): Boolean {
        return Natives.ᎆ㮄.㸨㮄()
    }

    /**
     * The array argument selects this overload.
     */
    @JvmStatic
    fun isApkTampered(apks: Array<String>): Boolean {
        return Natives.ᎆ㮄.ᎆ㮄(apks)
    }
}
