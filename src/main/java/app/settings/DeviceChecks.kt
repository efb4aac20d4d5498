package app.settings

import com.zallador.talsec_security.security.Natives

/**
 * DeviceChecks provides various device integrity checks.
 */
object DeviceChecks {

    /**
     * The files that hooking and rooting tools leave, where they exist on this device.
     */
    @JvmStatic
    fun getSuspiciousPaths(): Array<String> {
        return Natives.INSTANCE.getSuspiciousPaths()
    }

    @JvmStatic
    fun getTracerPid(): Int {
        return Natives.INSTANCE.getTracerPid()
    }

    @JvmStatic
    fun isDeviceCompromised(): Boolean {
        return Natives.INSTANCE.isDeviceCompromised()
    }

    /**
     * True when one of the given APKs is not whole.
     */
    @JvmStatic
    fun isApkTampered(apks: Array<String>): Boolean {
        return Natives.INSTANCE.isApkTampered(apks)
    }
}
