package cn.gallelia.framework.constants;

public class DnsConfig {

    /**
     * Any other value of c_dns keeps it off.
     */
    public static boolean isDnsEnabled() {
        // 远程配置项 c_dns 为 1 时开启
        return com.bugtags.library.a.a().a("c_dns") == 1;
    }

}
