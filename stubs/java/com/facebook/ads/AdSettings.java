// Stand-in for Audience Network's ad settings (the served jars fail the JVM's verifier).
package com.facebook.ads;

import java.util.Collection;

public class AdSettings {

    public static void addTestDevices(Collection<String> deviceHashes) {
    }
}
