/*
 * Ignores type: every call answers the one key from stub.properties.
 */
package stubs;

import com.calvito.wallpaper.util.Encrypt;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.Security;

/**
 * Stand-in for Encrypt's native library "random", which is not part of this project: under
 * Robolectric, getRandomString answers the stand-in key of stubs/stub.properties, which
 * WallpaperServer decrypts with. It also adds the "BC" provider that Android has and the JVM lacks.
 */
@Implements(Encrypt.class)
public class ShadowEncrypt {
    @Implementation
    protected static String getRandomString(int type) {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        return WallpaperServer.setting("key");
    }
}
