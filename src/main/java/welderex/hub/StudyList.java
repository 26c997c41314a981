package welderex.hub;

import com.welderex.framework.api.WelderexAppAccountApi;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a study list: a word or a group of words, with the ids of its parts and the parts.
 */
public class StudyList {
    private String id;
    private int type;
    private String word;
    private String parentId;
    private String uwid;
    private int number;
    private String description;
    private List<String> subIds;
    private List<StudyList> children;

    /** The list's name: its word. */
    public String getName() {
        // Null until setWord is called.
        return word;
    }

    /** How many words the list holds. */
    public int getTotalCount() {
        // Taken from number as it was set, not counted from children or subIds.
        return number;
    }

    /** How many of the list's words the logged-in user has learned. */
    public int getDoneCount() {
        // Queries LessonDao on every call for the current login user, so the count follows who is
        // logged in; a null result counts as 0.
        List<String> learned = LessonDao.getLearnedWordIds(WelderexAppAccountApi.Companion.getCurrentLoginUserUid(), id);
        return learned == null ? 0 : learned.size();
    }

    /** The list's parts. */
    public List<StudyList> getChildren() {
        return children;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setUwid(String uwid) {
        this.uwid = uwid;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubIds(List<String> subIds) {
        this.subIds = subIds;
    }

    /** The parts from their JSON texts, each read by WordParser (null where a text is no part). */
    public void setChildren(List<String> children) {
        // Replaces any earlier parts: null stays null, and an empty list gives an empty list.
        this.children = null;
        if (children != null) {
            this.children = new ArrayList<>();
            for (String child : children) {
                this.children.add(WordParser.parse(child));
            }
        }
    }
}
