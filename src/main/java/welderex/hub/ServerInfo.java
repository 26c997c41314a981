package welderex.hub;

/**
 * A server that a package can be downloaded from, as stored in server_info.
 */
public class ServerInfo {
    public int id;
    public String packageName;
    public String url;
    public int packageType;

    /**
     * Requires both a package name and a URL; id and packageType are not checked.
     */
    public boolean isValid() {
        return !StringUtil.isEmpty(packageName) && !StringUtil.isEmpty(url);
    }
}
