/*
 * Turns tab-separated dictionary lines and their JSON payloads into Word, MemoItem, InsideData,
 * WordStroke objects and string maps. The line parsers split on the first two tabs. Text before
 * the first tab is the key, text between the tabs is an optional id, and the rest is a JSON
 * payload, which parseInsideDataLine hands to parseInsideData. Errors are logged and give null
 * instead of an exception, and objects whose check() fails are also returned as null.
 */
package welderex.hub;

import cn.telleto.android.digitize.dictionary.Word;
import cn.telleto.android.digitize.dictionary.WordStroke;
import cn.telleto.android.digitize.inside.InsideAssistData;
import cn.telleto.android.digitize.inside.InsideData;
import cn.telleto.android.digitize.inside.InsidePronounce;
import cn.telleto.android.digitize.memo.MemoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsideDataParser {

  /**
   * Log tag passed to Logger.error by every catch block below.
   */
  private static final String TAG = "LocalDictParser";

  /**
   * Fills an InsideData from one JSON object and keeps the raw string via setData. Returns null
   * when JsonUtils.parseObject gives null or when the filled object fails check(), which runs only
   * after every field is set.
   */
  public static InsideData parseInsideData(String jsondata) {
    InsideData rs = null;
    JSONObject json = JsonUtils.parseObject(jsondata);
    if (json != null) {
      rs = new InsideData();
      String type = JsonUtils.getString(json, "type");
      String parentID = JsonUtils.getString(json, "parentID");
      String uwid = JsonUtils.getString(json, "uwid");
      String key = JsonUtils.getString(json, "key");
      String word = JsonUtils.getString(json, "word");
      String def = JsonUtils.getString(json, "def");
      String prev = JsonUtils.getString(json, "prev");
      String next = JsonUtils.getString(json, "next");

      List<InsidePronounce> pron;
      // The flag picks the payload layout: when set, "pron" is read as an array of pronunciation
      // objects, otherwise as an object whose values are pronunciation objects.
      if (AppConstants.pollingEnabled) {
        JSONArray jaPron = JsonUtils.getJsonArray(json, "pron");
        pron = parsePronounceArray(jaPron);
      } else {
        JSONObject jsPron = JsonUtils.getJsonObject(json, "pron");
        pron = parsePronounceMap(jsPron);
      }

      rs.setType(type);
      rs.setParentId(parentID);
      rs.setWid(uwid);
      rs.setKey(key);
      rs.setWord(word);
      rs.setDef(def);
      rs.setPrev(prev);
      rs.setNext(next);
      rs.setPronounceList(pron);
      rs.setData(jsondata);
      if (!rs.check()) {
        rs = null;
      }
    }
    return rs;
  }

  /**
   * Returns null, not an empty list, for a null array or when no entry passes check(), because the
   * list is created on the first valid entry. Any exception discards the entries gathered so far
   * and yields null.
   */
  private static List<InsidePronounce> parsePronounceArray(JSONArray jsonArray) {
    if (jsonArray == null) return null;
    List<InsidePronounce> rs = null;
    try {
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject json = JsonUtils.getObjectAt(jsonArray, i);
        InsidePronounce pron = new InsidePronounce();
        String lang = JsonUtils.getString(json, "lang");
        String scode = JsonUtils.getString(json, "scode");
        String symbol = JsonUtils.getString(json, "symbol");
        String version = JsonUtils.getString(json, "v");
        String aw = JsonUtils.getString(json, "aw");

        pron.setLang(lang);
        pron.setScode(scode);
        pron.setSymbol(symbol);
        pron.setVersion(version);
        pron.setAw(aw);
        if (pron.check()) {
          if (rs == null) rs = new ArrayList<>();
          rs.add(pron);
        }
      }
    } catch (Exception e) {
      Logger.error(TAG, e);
      rs = null;
    }
    return rs;
  }

  /**
   * Object form of the pronunciation data: each key's value is read as an object, and its "pinyin"
   * field fills the symbol slot that the array form reads from "symbol". An object with no keys
   * gives null, and a value that is not an object throws into the catch, dropping the whole list.
   */
  private static List<InsidePronounce> parsePronounceMap(JSONObject jsonObject) {
    if (jsonObject == null) return null;
    List<InsidePronounce> rs = null;
    try {
      JSONArray keys = JsonUtils.getKeys(jsonObject);
      if (keys == null || keys.length() <= 0) return null;
      for (int i = 0; i < keys.length(); i++) {
        String key = keys.getString(i);
        JSONObject json = jsonObject.getJSONObject(key);
        InsidePronounce pron = new InsidePronounce();
        String lang = JsonUtils.getString(json, "lang");
        String scode = JsonUtils.getString(json, "scode");
        String pinyin = JsonUtils.getString(json, "pinyin");
        String version = JsonUtils.getString(json, "v");
        String aw = JsonUtils.getString(json, "aw");

        pron.setLang(lang);
        pron.setScode(scode);
        pron.setSymbol(pinyin);
        pron.setVersion(version);
        pron.setAw(aw);
        if (pron.check()) {
          if (rs == null) rs = new ArrayList<>();
          rs.add(pron);
        }
      }

    } catch (Exception e) {
      Logger.error(TAG, e);
      rs = null;
    }
    return rs;
  }

  /**
   * Fills an existing Word from key TAB id TAB json. A line with fewer than two tabs returns the
   * word untouched, and a null line throws inside the try and gives null. Example: "abc\t12\t{..}"
   * has tabs at 3 and 6, so k is 3, uwid is "12" and the JSON is "{..}".
   */
  public static Word fillWord(Word word, String line) {
    if (word == null) return null;

    try {
      int tabIndex = line.indexOf('\t');
      int preTabIndex = tabIndex + 1;
      // With no first tab this search starts at 0 and also returns -1, so the check below rejects
      // the line.
      int validLineStartIndex = line.indexOf('\t', preTabIndex);
      if (validLineStartIndex != -1 && tabIndex != -1) {
        String key = line.substring(0, tabIndex);
        word.setKey(key);
        int k = validLineStartIndex - tabIndex;
        // k is 1 when the tabs are adjacent, as in "abc\t\t{..}", so an empty id is never set and
        // the word keeps its earlier uwid.
        if (k > 1) {
          String uwid = line.substring(preTabIndex, validLineStartIndex);
          word.setUwid(uwid);
        }
        String insidejson = line.substring(validLineStartIndex + 1);
        word.setInsideJsonData(insidejson);
      }
    } catch (Exception e) {
      Logger.error(TAG, e);
      word = null;
    }
    return word;
  }

  /**
   * Same split as fillWord but into a new Word, which is null when the line is null or has fewer
   * than two tabs.
   */
  public static Word parseWord(String line) {
    Word word = null;
    try {
      int tabIndex = line.indexOf('\t');
      int preTabIndex = tabIndex + 1;
      int validLineStartIndex = line.indexOf('\t', preTabIndex);
      if (validLineStartIndex != -1 && tabIndex != -1) {
        word = new Word();
        String key = line.substring(0, tabIndex);
        word.setKey(key);
        int k = validLineStartIndex - tabIndex;
        if (k > 1) {
          String uwid = line.substring(preTabIndex, validLineStartIndex);
          word.setUwid(uwid);
        }
        String insidejson = line.substring(validLineStartIndex + 1);
        word.setInsideJsonData(insidejson);
      }
    } catch (Exception e) {
      Logger.error(TAG, e);
      word = null;
    }
    return word;
  }

  /**
   * Skips the key and id columns and parses the remainder with parseInsideData. A line with fewer
   * than two tabs, or an exception, gives null.
   */
  public static InsideData parseInsideDataLine(String line) {
    InsideData innerData = null;
    try {
      int index1 = line.indexOf('\t');
      index1 = line.indexOf('\t', index1 + 1);
      if (index1 != -1 && index1 != -1) {
        String mFileLine = line.substring(index1 + 1);
        innerData = parseInsideData(mFileLine);
      }
    } catch (Exception e) {
      Logger.error(TAG, e);
    }
    return innerData;
  }

  public static InsideAssistData parseAssistData(String jsons) {
    InsideAssistData rs = null;
    return rs;
  }

  /**
   * Reads newline-terminated value TAB key lines into a map keyed by the text after the tab. For
   * example, "a\tb\nc\td\n" gives {b=a, d=c}. Parsing stops at the first line without a tab before
   * its newline, text after the last newline is ignored, and a repeated key keeps the later value.
   * Empty input gives an empty map.
   */
  public static Map<String, String> parseStringMap(String data) {
    Map<String, String> rs = new HashMap<>();
    if (StringUtil.isEmpty(data)) return rs;
    int sindex = 0;
    while (true) {
      int tab = data.indexOf("\t", sindex);
      int enter = data.indexOf("\n", sindex);
      // tab < enter keeps the tab inside the current line rather than a later one.
      if (tab != -1 && enter != -1 && tab < enter) {
        String line = data.substring(sindex, tab);
        rs.put(data.substring(tab + 1, enter), line);
        sindex = enter + 1;
      } else {
        break;
      }
    }
    return rs;
  }

  /**
   * Returns a new MemoItem built from key TAB wid TAB json, or the argument as passed when the
   * line has fewer than two tabs; an exception gives null.
   */
  public static MemoItem fillMemoItem(MemoItem item, String line) {
    try {
      int tabIndex = line.indexOf('\t');
      int preTabIndex = tabIndex + 1;
      int validLineStartIndex = line.indexOf('\t', preTabIndex);
      if (validLineStartIndex != -1 && tabIndex != -1) {
        item = new MemoItem();
        String key = line.substring(0, tabIndex);
        item.setKey(key);
        int k = validLineStartIndex - tabIndex;
        if (k > 1) {
          String wid = line.substring(preTabIndex, validLineStartIndex);
          item.setWid(wid);
        }
        String insidejson = line.substring(validLineStartIndex + 1);
        item.setData(insidejson);
      }
    } catch (Exception e) {
      Logger.error(TAG, e);
      item = null;
    }
    return item;
  }

  /**
   * Builds a MemoItem from key TAB wid TAB json, leaving wid unset when the middle column is
   * empty. Gives null for a null line or one with fewer than two tabs.
   */
  public static MemoItem parseMemoItem(String line) {
    MemoItem item = null;
    try {
      int tabIndex = line.indexOf('\t');
      int preTabIndex = tabIndex + 1;
      int validLineStartIndex = line.indexOf('\t', preTabIndex);
      if (validLineStartIndex != -1 && tabIndex != -1) {
        item = new MemoItem();
        String key = line.substring(0, tabIndex);
        item.setKey(key);
        int k = validLineStartIndex - tabIndex;
        if (k > 1) {
          String wid = line.substring(preTabIndex, validLineStartIndex);
          item.setWid(wid);
        }
        String insidejson = line.substring(validLineStartIndex + 1);
        item.setData(insidejson);
      }
    } catch (Exception e) {
      Logger.error(TAG, e);
      item = null;
    }
    return item;
  }

  /**
   * Stores everything after the second tab in the sink and returns it. With fewer than two tabs
   * the sink comes back unchanged, and an exception gives null.
   */
  public static InsideJsonSink fillInsideJson(InsideJsonSink jsonSink, String line) {
    try {
      int index1 = line.indexOf('\t');
      index1 = line.indexOf('\t', index1 + 1);
      if (index1 != -1 && index1 != -1) {
        String json = line.substring(index1 + 1);
        jsonSink.setInsideJson(json);
      }
    } catch (Exception e) {
      Logger.error(TAG, e);
      jsonSink = null;
    }
    return jsonSink;
  }

  /**
   * Builds a WordStroke for the given id from the "sorder", "pinyins" and "cvec" strings. Returns
   * null for empty input, unparsable JSON, a failed check() or any exception.
   */
  public static WordStroke parseWordStroke(String uwid, String sJson) {
    if (StringUtil.isEmpty(sJson)) return null;
    WordStroke ws = null;
    try {
      JSONObject json = JsonUtils.parseObject(sJson);
      if (json != null) {
        ws = new WordStroke();
        ws.word = uwid;
        ws.sorder = JsonUtils.getString(json, "sorder");
        ws.pinyins = JsonUtils.getString(json, "pinyins");
        ws.cvec = JsonUtils.getString(json, "cvec");
        if (!ws.check()) {
          ws = null;
        }
      }
    } catch (Exception e) {
      Logger.error(TAG, e);
      ws = null;
    }
    return ws;
  }
}
