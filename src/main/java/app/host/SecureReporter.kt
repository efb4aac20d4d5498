package app.host

import com.zallador.talsec_security.security.Natives

/**
 * SecureReporter builds report bytes from the given data in native code.
 */
object SecureReporter {

    /**
     * endpointUrl, apiKey and dir accept null; data must not be null.
     */
    @JvmStatic
    fun buildEncryptedPayload(data: String, endpointUrl: String?, apiKey: String?, dir: String?): ByteArray {
        return Natives.INSTANCE.buildEncryptedPayload(data, endpointUrl, apiKey, dir)
    }
}
