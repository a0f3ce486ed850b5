/*
 * Resolves host names for OkHttp through a DNS manager library built from a fixed resolver list.
 * It falls back to the platform's own lookup whenever that manager is missing, returns nothing or
 * fails. The resolver set depends on DnsManager.needHttpDns(): when true, two fixed addresses are
 * tried ahead of the device resolver; otherwise the device resolver comes first, then one fixed
 * address. A separate static check reads a developer setting from shared preferences.
 */
package cn.gallelia.http.http;

import android.content.Context;

import cn.gallelia.log.AppLog;
import cn.gallelia.utils.SPUtils;

import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class HttpDns implements Dns {
    private static final String TAG = "HttpDns";

    private DnsManager dnsManager;

    public HttpDns() {
        try {
            if (DnsManager.needHttpDns()) {
                IResolver[] resolvers = new IResolver[3];
                resolvers[0] = new Resolver(InetAddress.getByName("223.5.5.5"));
                resolvers[1] = new Resolver(InetAddress.getByName("223.6.6.6"));
                resolvers[2] = AndroidDnsServer.defaultResolver();
                dnsManager = new DnsManager(NetworkInfo.normal, resolvers);
            } else {
                IResolver[] resolvers = new IResolver[2];
                resolvers[0] = AndroidDnsServer.defaultResolver();
                resolvers[1] = new Resolver(InetAddress.getByName("8.8.8.8"));
                dnsManager = new DnsManager(NetworkInfo.normal, resolvers);
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        AppLog.debug(TAG, "dns hostname: " + hostname);
        if (dnsManager == null) {
            return Dns.SYSTEM.lookup(hostname);
        }
        try {
            String[] ips = dnsManager.query(hostname);
            if (ips == null || ips.length == 0) {
                return Dns.SYSTEM.lookup(hostname);
            }
            List<InetAddress> inetAddresses = new ArrayList<>();
            for (String ip : ips) {
                // The query returns address strings, so each is parsed back into InetAddress
                // objects, and the results from all strings are merged in query order.
                inetAddresses.addAll(Arrays.asList(InetAddress.getAllByName(ip)));
            }
            return inetAddresses;
        } catch (IOException e) {
            AppLog.error(TAG, "dns error: " + e.toString());
            return Dns.SYSTEM.lookup(hostname);
        }
    }

    /**
     * Reads the stored boolean under "setting_developer_options_dns", giving false when it has
     * never been saved.
     */
    public static boolean checkDns(Context context) {
        return SPUtils.getBoolean(context.getApplicationContext(), "setting_developer_options_dns", false);
    }
}
