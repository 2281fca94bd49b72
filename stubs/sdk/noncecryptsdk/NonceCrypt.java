// Stand-in for NonceCrypt (noncecryptsdk, a private SDK with no public artifact): gives the value
// for the app's x-nonce header, here a fresh random nonce with the current time.
package noncecryptsdk;

import java.util.UUID;

public class NonceCrypt {
    public String encrypt(String input) {
        return System.currentTimeMillis() + UUID.randomUUID().toString().replace("-", "") + input;
    }
}
