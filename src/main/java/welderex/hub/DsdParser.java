package welderex.hub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a package's slice description (DSD): a JSON object with the package's "size", "md5" and
 * "key", its "slices" (each with "name", "crc", "md5", "size", "ppos" (where it goes in the
 * package) and "pos" (the bytes to skip in its file)) and its "servers" (each with a "url").
 */
public final class DsdParser {

    private DsdParser() {
    }

    /** The description, with each slice and server marked as the package's; null when unreadable. */
    public static ServerSliceInfo parse(String json, String packageName, int packageType) {
        // Only an unreadable top-level object gives null; missing fields fall back to defaults
        // below.
        JSONObject object = JsonUtils.parseObject(json);
        if (object == null) {
            return null;
        }
        ServerSliceInfo info = new ServerSliceInfo();
        // optLong gives 0 for a missing or non-numeric size.
        info.totalSize = object.optLong("size");
        info.md5 = JsonUtils.getString(object, "md5");
        info.key = JsonUtils.getString(object, "key");
        info.slices = new ArrayList<>();
        JSONArray slices = JsonUtils.getJsonArray(object, "slices");
        // A missing "slices" array leaves an empty list, not null, and slices keep the array's
        // order.
        for (int i = 0; slices != null && i < slices.length(); i++) {
            JSONObject item = slices.optJSONObject(i);
            DownloadSlice slice = new DownloadSlice();
            slice.packageName = packageName;
            slice.packageType = packageType;
            slice.name = JsonUtils.getString(item, "name");
            slice.crc = JsonUtils.getString(item, "crc");
            slice.md5 = JsonUtils.getString(item, "md5");
            slice.size = item.optLong("size");
            slice.ppos = item.optLong("ppos");
            slice.pos = item.optLong("pos");
            info.slices.add(slice);
        }
        // A missing "servers" array likewise leaves an empty list.
        info.servers = new ArrayList<>();
        JSONArray servers = JsonUtils.getJsonArray(object, "servers");
        for (int i = 0; servers != null && i < servers.length(); i++) {
            ServerInfo server = new ServerInfo();
            server.packageName = packageName;
            server.packageType = packageType;
            server.url = JsonUtils.getString(servers.optJSONObject(i), "url");
            info.servers.add(server);
        }
        return info;
    }
}
