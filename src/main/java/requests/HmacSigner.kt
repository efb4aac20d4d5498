package requests

import android.content.Context

import com.zallador.talsec_security.security.FullNatives

/**
 * HmacSigner signs data with a key and nonce in native code.
 */
object HmacSigner {

    /**
     * Calls FullNatives rather than Natives; key, nonce and data are passed as raw bytes.
     */
    @JvmStatic
    fun signData(context: Context, key: ByteArray, nonce: ByteArray, dataToSign: ByteArray): String {
        return FullNatives.INSTANCE.signData(context, key, nonce, dataToSign)
    }
}
