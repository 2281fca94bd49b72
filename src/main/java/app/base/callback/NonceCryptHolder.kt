/*
 * Holds one shared NonceCrypt instance that both interceptors use for their x-nonce header.
 */
package app.base.callback

import noncecryptsdk.NonceCrypt

object NonceCryptHolder {
    val nonceCrypt = NonceCrypt()
}
