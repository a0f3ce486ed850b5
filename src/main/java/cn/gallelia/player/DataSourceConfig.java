package cn.gallelia.player;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * The data source factory AudioView2 uses for resources of one type (ExoPlayer's C.TYPE_*).
 */
public class DataSourceConfig {
    public final int type;
    public final String label;
    public final DataSource.Factory factory;

    public DataSourceConfig(int type, String label, DataSource.Factory factory) {
        this.type = type;
        this.label = label;
        this.factory = factory;
    }
}
