// Stand-in for the Baidu SDK's com.baidu.vi.VDeviceAPI (not served by any registry): there is no
// native network callback to unset.
package com.baidu.vi;

public class VDeviceAPI {
    public static void unsetNetworkChangedCallback() {
    }
}
