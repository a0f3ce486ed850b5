/*
 * Reads screen sizes from the resources' display metrics, the status bar height from the system
 * dimension resource, and the first usable IPv4 address from the network interfaces.
 */
package cn.gallelia.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class PhoneUtils {
    public static int getWindowWidth(Context context) {
        // Pixels from the current display metrics, which follow the present orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        // The screen getters return the same display-metrics values as the window getters.
        return getWindowWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return getWindowHight(context);
    }

    /** The system's status bar height in px, 0 when it defines none. */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the system defines no such dimension.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    /** This device's first IPv4 address that is not a loopback one, or "" when it has none. */
    public static String getIP() {
        try {
            // Interfaces and addresses are walked in the order the system lists them, and the
            // first match wins; loopback and IPv6 addresses are skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // When the interfaces can't be read, the error is only printed and "" is returned.
            e.printStackTrace();
        }
        return "";
    }
}
