/*
 * Exposes app integrity checks as static calls. Each passes its context and list straight to the
 * shared native Natives instance and returns that result unchanged. No state is kept here.
 */
package app.integrity2

import android.content.Context
import android.util.Pair

import com.zallador.talsec_security.security.Natives

import java.security.cert.X509Certificate

/**
 * AppVerifier provides checks for app-related threats.
 */
object AppVerifier {

    @JvmStatic
    fun getSigningInfo(context: Context, appHashes: Array<String>): Pair<String, X509Certificate> {
        return Natives.INSTANCE.getSigningInfo(context, appHashes)
    }

    @JvmStatic
    fun checkInstallerStore(context: Context, allowedStores: Array<String>): String? {
        return Natives.INSTANCE.checkInstallerStore(context, allowedStores)
    }

    @JvmStatic
    fun checkAllowedPackages(context: Context, allowedPkgNames: Array<String>): String {
        return Natives.INSTANCE.checkAllowedPackages(context, allowedPkgNames)
    }
}
