/*
 * Builds a StudyList from a JSON object string, copying scalar fields and two string arrays into
 * it. Any exception thrown while parsing or copying is logged under TAG and the method returns
 * null. It also returns null when JsonUtils.parseObject yields null, so callers must handle a null
 * result.
 */
package welderex.hub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WordParser {
    private final static String TAG = "n42";
    public static StudyList parse(String json) {
        StudyList list = null;
        try {
            JSONObject jsonObject = JsonUtils.parseObject(json);
            if(jsonObject != null) {
                String id = JsonUtils.getString(jsonObject , "id");
                int type = JsonUtils.getInt(jsonObject , "type");
                String word = JsonUtils.getString(jsonObject , "word");
                String parentId = JsonUtils.getString(jsonObject , "parent_id");
                String uwid = JsonUtils.getString(jsonObject , "uwid");
                int number = JsonUtils.getInt(jsonObject , "number");
                String description = JsonUtils.getString(jsonObject , "description");
                JSONArray sub_id = JsonUtils.getJsonArray(jsonObject , "sub_id");
                JSONArray child = JsonUtils.getJsonArray(jsonObject , "child");
                // Each list stays null, not empty, when JsonUtils.getJsonArray returns null for
                // its key, so the StudyList receives null rather than an empty list.
                List<String> subList = null ,
                                childList = null;
                if(sub_id != null) {
                    subList = new ArrayList<>();
                    for (int i = 0; i < sub_id.length(); i++) {
                        // An element that cannot be read as a string throws here, and the catch
                        // then returns null for the whole object.
                        String s = sub_id.getString(i);
                        subList.add(s);
                    }
                }
                if(child != null) {
                    childList = new ArrayList<>();
                    for (int i = 0; i < child.length(); i++) {
                        String s = child.getString(i);
                        childList.add(s);
                    }
                }
                // The StudyList is created only after both arrays are read, so a failure partway
                // never returns a half-filled object.
                list = new StudyList();
                list.setId(id);
                list.setType(type);
                list.setWord(word);
                list.setParentId(parentId);
                list.setUwid(uwid);
                list.setNumber(number);
                list.setDescription(description);
                list.setSubIds(subList);
                list.setChildren(childList);
            }
        } catch (Exception e) {
            // The exception stops here after logging; the caller sees only the null result.
            Logger.error(TAG , e);
        }
        return list;
    }
}
