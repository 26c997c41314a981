package welderex.hub;

import java.util.List;

/**
 * A package's slice description from the server: its size, check values, slices and servers.
 */
public class ServerSliceInfo {
    public long totalSize;
    public String md5;
    public String key;
    public List<DownloadSlice> slices;
    public List<ServerInfo> servers;
}
