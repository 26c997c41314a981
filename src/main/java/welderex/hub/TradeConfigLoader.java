/*
 * Builds a TradeConfig from JSON. loadTradeConfig takes the cached trade.json under the data path,
 * or the bundled json/trade.json asset when the cache is missing or empty, and passes the text
 * under its "content" key to parseTradeConfig. That method copies scalar fields, turns the
 * banners, ctypes and price_notes arrays into lists, reads the freeactivate object and builds pay
 * types, dropping Google Play entries outside the "gl" channel. A null result means no usable text
 * was found.
 */
package welderex.hub;

import cn.telleto.android.digitize.app.DigitizeApplication;
import com.welderex.framework.api.WelderexAppEnvApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取交易的相关配置
 */
public class TradeConfigLoader {

    /**
     * 读取缓存的trade.json文件，如果无缓存，则读取assets中的json文件
     */
    public static TradeConfig loadTradeConfig() {
        String content = null;
        if (StringUtil.fileExists(DbPathUtil.getDataPath() + "trade.json")) {//判断是否有缓存文件
            content = DbPathUtil.readFile(DbPathUtil.getDataPath() + "trade.json");
        }

        // A cache file that exists but is empty also falls back to the asset copy.
        if (StringUtil.isEmpty(content)) {//如果无缓存，则读取assets文件夹下的默认文件
            content = StringUtil.readAssetFile(DigitizeApplication.getInstance().getApplicationContext(), "json/trade.json");
        }

        if (!StringUtil.isEmpty(content)) {
            // The JSON is parsed twice: the outer object here, then the "content" text inside
            // parseTradeConfig.
            JSONObject json = JsonUtils.parseObject(content);
            String body = JsonUtils.getString(json, "content");
            return parseTradeConfig(body);
        }
        return null;
    }

    public static TradeConfig parseTradeConfig(String result) {
        // Null or empty input returns null rather than an empty config.
        if (StringUtil.isEmpty(result)) {
            return null;
        }
        JSONObject affairs_list = JsonUtils.parseObject(result);
        TradeConfig c = new TradeConfig();

        c.setTitle(JsonUtils.getString(affairs_list, "title"));
        c.setSoftPrice(JsonUtils.getString(affairs_list, "soft_price"));
        c.setChnPrice(JsonUtils.getString(affairs_list, "chn_price"));
        c.setPrice(JsonUtils.getString(affairs_list, "price"));
        c.setSm(JsonUtils.getString(affairs_list, "sm"));
        c.setChnPriceSm(JsonUtils.getString(affairs_list, "chn_price_sm"));
        c.setValid(JsonUtils.getString(affairs_list, "valid"));
        c.setValidStr(JsonUtils.getString(affairs_list, "valid_str"));
        c.setNeedLogin(JsonUtils.getBoolean(affairs_list, "needlogin"));
        // Banners are always set, as an empty list when the array is absent. Ctypes, price notes
        // and pay types are set only when their arrays exist; otherwise TradeConfig keeps its own
        // defaults.
        List<String> banners = new ArrayList<>();
        JSONArray banners_array = JsonUtils.getJsonArray(affairs_list, "banners");
        if (banners_array != null) {
            for (int i = 0; i < banners_array.length(); i++) {
                String url = JsonUtils.getArrayString(banners_array, i);
                banners.add(url);
            }
        }
        c.setBanners(banners);


        List<String> ctypes = new ArrayList<>();
        JSONArray ctypes_array = JsonUtils.getJsonArray(affairs_list, "ctypes");
        if (ctypes_array != null) {
            for (int i = 0; i < ctypes_array.length(); i++) {
                String type = JsonUtils.getArrayString(ctypes_array, i);
                ctypes.add(type);
            }
            c.setCtypes(ctypes);
        }

        JSONArray price_notes = JsonUtils.getJsonArray(affairs_list, "price_notes");
        List<PriceNote> notes = new ArrayList<PriceNote>();
        if (price_notes != null) {
            for (int i = 0; i < price_notes.length(); i++) {
                try {
                    // getJSONObject throws JSONException for an element that is not an object; the
                    // exception is logged and that element skipped, so the notes list can be
                    // shorter than the array.
                    JSONObject price_note = price_notes.getJSONObject(i);
                    PriceNote note = new PriceNote();
                    // Only keys that are present are copied; a note with just "price" keeps its
                    // other fields unset but is still added.
                    if (price_note != null) {
                        if (price_note.has("txt")) {
                            String txt = JsonUtils.getString(price_note, "txt");
                            note.setTxt(txt);
                        }
                        if (price_note.has("price")) {
                            String price = JsonUtils.getString(price_note, "price");
                            note.setPrice(price);
                        }
                        if (price_note.has("note")) {
                            String note_txt = JsonUtils.getString(price_note, "note");
                            note.setNote(note_txt);
                        }
                    }
                    notes.add(note);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            c.setPriceNotes(notes);
        }

        //自由开通
        if (!StringUtil.isEmpty(JsonUtils.getString(affairs_list, "freeactivate"))) {
            JSONObject obj = JsonUtils.getJsonObject(affairs_list, "freeactivate");
            c.setFreeActivateChn(JsonUtils.getString(obj, "chn"));
            c.setFreeActivateDes(JsonUtils.getString(obj, "des"));
            c.setFreeActivateType(JsonUtils.getString(obj, "type"));
            c.setFreeActivateUrl(JsonUtils.getString(obj, "url"));
        }


        JSONArray payList = JsonUtils.getJsonArray(affairs_list, "paytypes");
        if (payList != null) {
            List<PayType> pay_types = new ArrayList<>();
            String channel = WelderexAppEnvApi.Companion.getChannel();
            for (int i = 0; i < payList.length(); i++) {
                JSONObject pay = JsonUtils.getObjectAt(payList, i);
                String ctype;
                //非gl渠道不显示googleplay支付
                if (!StringUtil.isEmpty(channel) && !channel.equals("gl") && pay != null && (ctype = JsonUtils.getString(pay, "ctype")) != null && ctype.equals("googleplay")) {
                    continue;
                } else {
                    // Null entries are dropped without creating a PayType.
                    if (pay != null) {
                        PayType pt = new PayType();
                        pt.setCtype(JsonUtils.getString(pay, "ctype"));
                        pt.setPaytype(JsonUtils.getString(pay, "paytype"));
                        pay_types.add(pt);
                    }
                }
            }
            c.setPayTypes(pay_types);

        }


        return c;
    }


}
