/* Stand-in for the WAMS ad library's manager of ad providers, which this app only receives. */
package com.wamslib.manager;

public class ProviderManager {
}
