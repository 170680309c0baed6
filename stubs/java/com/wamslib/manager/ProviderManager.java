// Stand-in for the WAMS ad mediation library's ad provider handle; this stand-in has no providers.
package com.wamslib.manager;

public class ProviderManager {
}
