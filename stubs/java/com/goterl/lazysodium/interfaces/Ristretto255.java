// Stand-in for lazysodium's Ristretto255 interface (lazysodium 5.1+; the lazysodium-android
// release the registry serves, 5.0.2, predates it): only the size constant the app reads.
package com.goterl.lazysodium.interfaces;

public interface Ristretto255 {
    /** Size in bytes of an encoded ristretto255 group element. */
    int RISTRETTO255_BYTES = 32;
}
