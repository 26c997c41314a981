/*
 * Loads memo items, drops the ones marked fully familiar, and turns the rest into display lists in
 * which header items introduce each group of word items. Grouping is by first letter, by level, or
 * by familiarity 1 to 5. Level grouping expects a list already sorted by level, so
 * sortAndGroupItems sorts with a comparator first, while getSortedItems relies on the order the
 * loader returns. The grouping methods skip items whose stat is 2 and return null on empty input,
 * and two of them clear the list they are given. The remaining static methods forward to MemoDao
 * and DaoMemo, mostly for counts taken at the server time, and manage the default category with id
 * 1000.
 */
package welderex.hub;

import cn.telleto.android.digitize.dictionary.LocalDictSearch;
import cn.telleto.android.digitize.enumeration.PlanSortFilter;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemoListHelper {

    /**
     * Loads items in the order the filter asks for, removes the fully familiar ones unless
     * ignoreFamiliar is set, and groups them without sorting again. For both familiarity filters
     * the list is loaded in key order, and the direction only changes the order of the groups.
     */
    public static List<MemoItem> getSortedItems(Map<String, Integer> familiarMap, PlanSortFilter planSortFilter, boolean isAll, boolean ignoreFamiliar) {
        List<MemoItem> items = excludeKnownItems(loadItemsForSort(planSortFilter, isAll), familiarMap, ignoreFamiliar);
        if (items == null) {
            return null;
        }

        switch (planSortFilter) {
            case SORT_BY_KEY:
            case SORT_BY_KEY_DESC:
                return groupByInitialLetter(items);
            case SORT_BY_LEVEL:
            case SORT_BY_LEVEL_DESC:
                return groupByLevel(items);
            case SORT_BY_FAMILIAR:
                return groupByFamiliarity(items, familiarMap, true);
            case SORT_BY_FAMILIAR_DESC:
                return groupByFamiliarity(items, familiarMap, false);
            default:
                return null;
        }
    }

    /**
     * Sorts and groups a list the caller already holds, and returns null when that list is empty
     * or the filter is none of the six handled values. The caller's list stays intact because the
     * sort and the clearing done by the grouping methods both act on the filtered copy.
     */
    public static List<MemoItem> sortAndGroupItems(Map<String, Integer> familiarMap, PlanSortFilter planSortFilter, List<MemoItem> items, boolean ignoreFamiliar) {
        if (!StringUtil.isEmptyList(items)) {
            new ArrayList<>();
            List<MemoItem> fixedItems = excludeKnownItems(items, familiarMap, ignoreFamiliar);
            switch (planSortFilter) {
                case SORT_BY_KEY:
                    Collections.sort(fixedItems, new MemoKeyComparator(false));
                    return groupByInitialLetter(fixedItems);
                case SORT_BY_KEY_DESC:
                    Collections.sort(fixedItems, new MemoKeyComparator(true));
                    return groupByInitialLetter(fixedItems);
                case SORT_BY_LEVEL:
                    Collections.sort(fixedItems, new MemoLevelComparator(false));
                    return groupByLevel(fixedItems);
                case SORT_BY_LEVEL_DESC:
                    Collections.sort(fixedItems, new MemoLevelComparator(true));
                    return groupByLevel(fixedItems);
                // Familiarity modes sort by key first, so items keep key order within each
                // familiarity group. The flag passed to groupByFamiliarity then decides whether
                // the groups run from 1 to 5 or from 5 to 1.
                case SORT_BY_FAMILIAR:
                    Collections.sort(fixedItems, new MemoKeyComparator(false));
                    return groupByFamiliarity(fixedItems, familiarMap, true);
                case SORT_BY_FAMILIAR_DESC:
                    Collections.sort(fixedItems, new MemoKeyComparator(false));
                    return groupByFamiliarity(fixedItems, familiarMap, false);
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when DaoMemo has no history uwids. Otherwise it returns one
     * looked-up item per uwid, in the set's iteration order.
     */
    public static List<MemoItem> loadAllMemoItems() {
        Set<String> uwidList = DaoMemo.getHistoryUwids();
        List<MemoItem> items = null;

        if (uwidList != null && uwidList.size() > 0) {
            items = new ArrayList<>();
            for (String uwid : uwidList) {
                items.add(LocalDictSearch.getInstance().searchByUwidForMemo(uwid));
            }
        }
        return items;
    }

    /**
     * The result comes from excludeKnownItems, which always returns a list, so unlike
     * loadMemoItemsFor this never gives null.
     */
    public static List<MemoItem> loadMemoItems(String categoryName, Map<String, Integer> familiarMap, boolean ignoreFamiliar) {
        List<MemoItem> items = new ArrayList<>(DaoMemo.loadMemoItems(categoryName).values());
        return excludeKnownItems(items, familiarMap, ignoreFamiliar);
    }

    /**
     * Same lookup as loadAllMemoItems but limited to one category's uwids, and null when that
     * category has none.
     */
    public static List<MemoItem> loadMemoItemsFor(String categoryName) {
        Set<String> uwidList = DaoMemo.getAllUwids(categoryName);
        List<MemoItem> items = null;

        if (uwidList != null && uwidList.size() > 0) {
            items = new ArrayList<>();
            for (String uwid : uwidList) {
                items.add(LocalDictSearch.getInstance().searchByUwidForMemo(uwid));
            }
        }
        return items;
    }

    /**
     * Returns the user's category with the fixed id 1000, creating and saving a new empty one when
     * none exists. An empty uid falls back to "0", the same default hasCategory uses. Null is
     * returned only when saving the new category fails.
     */
    public static MemoCategory getOrCreateCategory(String uid) {
        String categoryId = "1000";
        if (StringUtil.isEmpty(uid)) {
            uid = "0";
        }

        MemoCategory memoCategory = MemoDao.getMemoCategory(uid, categoryId);
        if (memoCategory == null) {

            memoCategory = new MemoCategory();
            memoCategory.setCategoryID(Integer.valueOf(categoryId));
            // The name and the table name are both built from the current time in milliseconds,
            // read separately for each.
            memoCategory.setCategoryName(StringUtils.Companion.md5("plan" + System.currentTimeMillis()));
            memoCategory.setAuth(uid);
            memoCategory.setVersion("0");
            memoCategory.setTime(StringUtil.getServerTime());
            memoCategory.setWordCount(0);
            memoCategory.setAddCount(0);
            memoCategory.setStat(1);
            memoCategory.setTableName("plan" + System.currentTimeMillis());
            if (!MemoDao.saveCategory(memoCategory)) {
                memoCategory = null;
            }
        }

        return memoCategory;
    }

    /**
     * Reads the index-th group of four bytes as a big-endian value, so {0, 0, 1, 2} at index 0
     * gives 258. A null array, or an index past the last complete group, gives -1.
     */
    private static long readBigEndianLong(byte[] a, int index) {
        if (a == null || index >= (a.length / 4)) {
            return -1;
        }

        return ((a[index * 4] << 24 & 0xFF000000)
                + (a[index * 4 + 1] << 16 & 0x00FF0000)
                + (a[index * 4 + 2] << 8 & 0x0000FF00)
                + (a[index * 4 + 3] & 0x000000FF))
                & 0xFFFFFFFF;
    }

    /**
     * byte[]转List<Long>
     */
    private static List<Long> toLongList(byte[] a) {
        List<Long> ret = new ArrayList<>();
        if (a == null) {
            return ret;
        }

        // Only whole groups of four bytes are read, so a 10-byte array yields two values and its
        // last two bytes are ignored.
        for (int i = 0; i < a.length / 4; i++) {
            ret.add(readBigEndianLong(a, i));
        }

        return ret;
    }

    private static Set<String> toStringSet(byte[] a) {
        Set<String> ret = new HashSet<>();
        if (a == null) {
            return ret;
        }

        // Equal values collapse in the set, so its size can be smaller than a.length / 4.
        for (int i = 0; i < a.length / 4; i++) {
            ret.add(String.valueOf(readBigEndianLong(a, i)));
        }

        return ret;
    }

    public static Map<String, String> loadKeyMap(boolean isAll) {
        return null;
    }

    /**
     * 把uwid:key转换成uwid:item
     */
    public static List<MemoItem> matchKeysToItems(Map<String, String> items, String key) {
        List<MemoItem> matchedWords = null;

        if (items != null) {
            matchedWords = new ArrayList<>();

            for (String uwid : items.keySet()) {
                if (items.get(uwid).contains(key) || key.contains(items.get(uwid))) {
                    MemoItem item = new MemoItem();
                    item.setWid(uwid);
                    item.setKey(items.get(uwid));
                    matchedWords.add(item);
                }
            }
        }

        return matchedWords;
    }

    /**
     * Case-insensitive search that lists keys starting with the search text before keys that
     * merely contain it or are contained in it. For "ca", the key "cat" comes before "scar" and
     * "c". Null items, headers, items with a null key and items with stat 2 are skipped, and a
     * null list gives null.
     */
    public static List<MemoItem> filterByKeyPrefix(List<MemoItem> items, String key) {
        List<MemoItem> matchedWords = null;

        if (items != null) {
            matchedWords = new ArrayList<>();

            List<MemoItem> firstMatched = new ArrayList<>();
            List<MemoItem> secondMatched = new ArrayList<>();

            for (MemoItem item : items) {
                if (item == null || item.isHeader() || item.getKey() == null || item.getStat() == 2) {
                    continue;
                }

                if (item.getKey().toLowerCase().startsWith(key.toLowerCase())) {
                    firstMatched.add(item);
                } else if (item.getKey().toLowerCase().contains(key.toLowerCase()) || key.toLowerCase().contains(item.getKey().toLowerCase())) {
                    secondMatched.add(item);
                }
            }

            matchedWords.addAll(firstMatched);
            matchedWords.addAll(secondMatched);
        }

        return matchedWords;
    }

    /**
     * Returns whatever MemoDao.addWordRecord reports for the item's wid and the two range uwids.
     */
    public static boolean isItemInRange(MemoItem item, String startUwid, String endUwid) {
        return MemoDao.addWordRecord(item.getWid(), startUwid, endUwid);
    }

    public static List<String> listByPrefix(final String prefix, int limit) {
        return MemoDao.getWordsByLevel(prefix, limit);
    }

    /**
     * Uses the same uid default and fixed category id 1000 as getOrCreateCategory, but creates
     * nothing.
     */
    public static boolean hasCategory(String uid) {
        if (StringUtil.isEmpty(uid)) {
            uid = "0";
        }
        return MemoDao.getMemoCategory(uid, "1000") != null;
    }

    public static Map<Integer, Set<String>> loadLevelSets(boolean isAll) {
        return null;
    }

    public static int lookupCountSimple(String uid) {
        return MemoDao.countDistinctDays(uid);
    }

    public static int lookupCount(String uid) {
        return MemoDao.countInProgressItems(uid);
    }

    @Deprecated
    public static int lookupIntOrDefault(String uid, int categoryId) {
        return MemoDao.countPlanWordsByLevel(uid, categoryId);
    }

    @Deprecated
    public static int getIntOrDefault(String uid, int categoryId) {
        return MemoDao.countFamiliarAtLevelByTime(uid, categoryId, StringUtil.getServerTime());
    }

    @Deprecated
    public static int lookupIntOrDefaultCompat(String uid, int categoryId) {
        return MemoDao.countFamiliarAtLevel(uid, categoryId);
    }

    /**
     * The second argument is not used as a category here. It is added as a number of days to the
     * server time, and that shifted time is passed to the count.
     */
    public static int getCountOrDefault(String uid, int categoryId) {
        return MemoDao.countKnownInProgressByTime(uid, DayUtil.addDays(StringUtil.getServerTime(), categoryId));
    }

    public static int getIntFromString(String uid) {

        return MemoDao.countReviewedInProgressByTime(uid, StringUtil.getServerTime());
    }

    public static List<Integer> splitToIntList(String uid) {
        return MemoDao.countFamiliarLevelsByTime(uid, StringUtil.getServerTime());
    }

    /**
     * Passes a fixed 5 as the last argument of countKnownByDays, along with the current server
     * time.
     */
    public static List<Integer> splitToIntListWithLimit(String uid) {
        return MemoDao.countKnownByDays(uid, StringUtil.getServerTime(), 5);
    }

    /**
     * Counts at a time one day after the current server time.
     */
    public static int getDefaultCount(String uid) {
        return MemoDao.countProgressWordsByTime(uid, DayUtil.addDays(StringUtil.getServerTime(), 1));
    }

    /**
     * Entries in extraKeyMap are applied after keyMap, so for a wid present in both maps the extra
     * key wins.
     */
    private static void applyKeyOverrides(List<MemoItem> items, Map<String, String> keyMap, Map<String, String> extraKeyMap) {
        for (MemoItem item : items) {
            if (keyMap != null && keyMap.size() != 0 && keyMap.containsKey(item.getWid())) {
                item.setKey(keyMap.get(item.getWid()));
            }
            if (extraKeyMap != null && extraKeyMap.size() != 0 && extraKeyMap.containsKey(item.getWid())) {
                item.setKey(extraKeyMap.get(item.getWid()));
            }
        }
    }

    /**
     * A wid is given the level of every set it appears in, so when it is in several sets the last
     * one iterated wins. extraLevelMap is applied last and overrides levelMap.
     */
    private static void applyLevelOverrides(List<MemoItem> items, Map<Integer, Set<String>> levelMap, Map<Integer, Set<String>> extraLevelMap) {
        for (MemoItem item : items) {
            if (levelMap != null && levelMap.size() != 0) {
                for (Integer level : levelMap.keySet()) {
                    if (levelMap.get(level).contains(item.getWid())) {
                        item.setLevel(level);
                    }
                }
            }
            if (extraLevelMap != null && extraLevelMap.size() != 0) {
                for (Integer level : extraLevelMap.keySet()) {
                    if (extraLevelMap.get(level).contains(item.getWid())) {
                        item.setLevel(level);
                    }
                }
            }
        }
    }

    /**
     * Always returns a new list, empty for empty input. Callers pass their ignoreFamiliar flag as
     * isAll, and when it is true every item is kept. Otherwise items whose wid maps to 5 in
     * familiarMap are dropped: with {a:5, b:3}, the items a, b, c become b, c. A null familiarMap
     * keeps every item.
     */
    private static List<MemoItem> excludeKnownItems(List<MemoItem> items, Map<String, Integer> familiarMap, boolean isAll) {
        List<MemoItem> fixedItems = new ArrayList<>();
        if (StringUtil.isEmptyList(items)) {
            return fixedItems;
        }

        if (isAll) {
            fixedItems.addAll(items);
        } else {
            Set<String> familiarWids = new HashSet<>();

            if (familiarMap != null) {
                for (String wid : familiarMap.keySet()) {
                    //5熟，排除5熟的词
                    if (familiarMap.get(wid) == 5) {
                        familiarWids.add(wid);
                    }
                }

                for (MemoItem item : items) {
                    if (!familiarWids.contains(item.getWid())) {
                        fixedItems.add(item);
                    }
                }
            } else {
                fixedItems.addAll(items);
            }
        }


        return fixedItems;
    }

    /**
     * Buckets items by their familiarMap value, defaulting to 1 and writing the value back onto
     * each item. It then emits a header plus the bucket for levels 1 to 5 in the chosen direction,
     * and values outside 1 to 5 do not appear in the output. Ascending with familiarities 1, 1, 3
     * gives header "熟悉度：1(2)", two items, header "熟悉度：3(1)", one item.
     */
    private static List<MemoItem> groupByFamiliarity(List<MemoItem> items, Map<String, Integer> familiarMap, boolean isAsc) {
        if (items == null || items.size() == 0) {
            return null;
        }

        Map<Integer, List<MemoItem>> groupItems = new HashMap<>();

        List<MemoItem> fixedItems = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            MemoItem item = items.get(i);
            if (item.getStat() == 2) {
                continue;
            }

            String wid = item.getWid();

            int familiar = 1;
            if (familiarMap != null && familiarMap.containsKey(wid)) {
                familiar = familiarMap.get(wid);
                item.setFamiliar(familiar);
            } else {
                //熟悉度默认1
                item.setFamiliar(1);
            }

            if (!groupItems.containsKey(familiar)) {
                groupItems.put(familiar, new ArrayList<>());
            }
            groupItems.get(familiar).add(item);
        }

        if (isAsc) {
            for (int i = 1; i <= 5; i++) {
                List<MemoItem> wordList = groupItems.get(i);
                if (wordList != null) {
                    MemoItem headerItem = new MemoItem();
                    headerItem.setHeader(true);
                    headerItem.setHeadContent("熟悉度：" + i + "(" + wordList.size() + ")");
                    fixedItems.add(headerItem);

                    fixedItems.addAll(wordList);
                    wordList.clear();
                }
            }
        } else {
            for (int i = 5; i >= 1; i--) {
                List<MemoItem> wordList = groupItems.get(i);
                if (wordList != null) {
                    MemoItem headerItem = new MemoItem();
                    headerItem.setHeader(true);
                    headerItem.setHeadContent("熟悉度：" + i + "(" + wordList.size() + ")");
                    fixedItems.add(headerItem);

                    fixedItems.addAll(wordList);
                    wordList.clear();
                }
            }
        }

        groupItems.clear();
        // The input list is emptied here, so callers must not reuse it after this call.
        items.clear();

        return fixedItems;
    }

    /**
     * Groups by the upper-cased first character of the trimmed key, and keys that
     * StringUtil.isEmpty accepts form a group under "". Groups keep the order in which their first
     * item appears, so a list sorted by key stays in that order. Headers read like "A ( 3 )".
     * Unlike the other grouping methods, this one does not clear the input list.
     */
    static List<MemoItem> groupByInitialLetter(List<MemoItem> items) {
        if (items == null || items.size() == 0) {
            return null;
        }
        List<MemoItem> fixedItems = new ArrayList<>();
        Map<String, List<MemoItem>> groupItems = new HashMap<>();
        List<String> initialLetters = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            MemoItem item = items.get(i);
            if (item.getStat() == 2) {
                continue;
            }

            String initialLetter = StringUtil.isEmpty(item.getKey()) ? "" : item.getKey().trim().substring(0, 1).toUpperCase();
            if (!groupItems.containsKey(initialLetter)) {
                groupItems.put(initialLetter, new ArrayList<>());
                initialLetters.add(initialLetter);
            }
            groupItems.get(initialLetter).add(item);
        }

        for (String initialLetter : initialLetters) {
            List<MemoItem> wordList = groupItems.get(initialLetter);
            if (wordList != null && wordList.size() > 0) {
                MemoItem headerItem = new MemoItem();
                headerItem.setHeader(true);
                headerItem.setHeadContent(initialLetter + " ( " + wordList.size() + " )");
                fixedItems.add(headerItem);

                fixedItems.addAll(wordList);
                wordList.clear();
            }
        }

        initialLetters.clear();
        groupItems.clear();

        return fixedItems;
    }

    /**
     * Starts a new section each time an item's level differs from the previous item's. A header is
     * added as a placeholder when a section opens and filled in only once the section's count is
     * known. For levels 2, 2, 3 the output is header, 2, 2, header, 3: the first header becomes
     * "2(2)" when level 3 starts, and the last becomes "3(1)" after the loop.
     */
    private static List<MemoItem> groupByLevel(List<MemoItem> items) {
        if (items == null || items.size() == 0) {
            return null;
        }
        List<MemoItem> fixedItems = new ArrayList<>();

        int currentLevel = 0;
        int sectionCount = 0;
        int preSectionIndex = -1;

        for (int i = 0; i < items.size(); i++) {
            MemoItem item = items.get(i);
            if (item.getStat() == 2) {
                continue;
            }

            if (currentLevel != item.getLevel()) {
                preSectionIndex = addHeaderIfNeedForLevelMode(fixedItems, currentLevel, sectionCount, preSectionIndex);
                sectionCount = 0;
            }

            currentLevel = item.getLevel();

            fixedItems.add(item);
            sectionCount++;
        }
        //补上最后一组的标题
        if (preSectionIndex != -1) {
            String header1Text = currentLevel + "(" + sectionCount + ")";
            fixedItems.get(preSectionIndex).setHeadContent(header1Text);
        }

        // As in groupByFamiliarity, the caller's list is emptied.
        items.clear();

        return fixedItems;
    }

    /**
     * Appends an empty header for the section that is starting, labels the header of the section
     * that just ended with its level and count, and returns the new header's index for the next
     * call.
     */
    private static int addHeaderIfNeedForLevelMode(List<MemoItem> originItems, int currentLevel, int sectionCount, int preSectionIndex) {
        int fixedPreSectionIndex = preSectionIndex;
        MemoItem header = new MemoItem();
        header.setHeader(true);
        originItems.add(header);

        if (preSectionIndex != -1) {
            String header1Text = currentLevel + "(" + sectionCount + ")";
            originItems.get(preSectionIndex).setHeadContent(header1Text);
        }
        fixedPreSectionIndex = originItems.size() - 1;
        return fixedPreSectionIndex;
    }

    /**
     * Both familiarity filters load in key order because familiarity is applied later by
     * groupByFamiliarity. Any other filter leaves the result null.
     */
    private static List<MemoItem> loadItemsForSort(PlanSortFilter planSortFilter, boolean isAll) {
        List<MemoItem> items = null;

        switch (planSortFilter) {
            case SORT_BY_KEY:
                items = loadSortedByKey(isAll);
                break;
            case SORT_BY_KEY_DESC:
                items = loadSortedByKeyDesc(isAll);
                break;
            case SORT_BY_LEVEL:
                items = loadSortedByLevel(isAll);
                break;
            case SORT_BY_LEVEL_DESC:
                items = loadSortedByLevelDesc(isAll);
                break;
            case SORT_BY_FAMILIAR:
            case SORT_BY_FAMILIAR_DESC:
                items = loadSortedByKey(isAll);
                break;
        }

        return items;
    }

    private static List<MemoItem> loadSortedByKey(boolean isAll) {
        return null;
    }

    private static List<MemoItem> loadSortedByKeyDesc(boolean isAll) {
        return null;
    }

    private static List<MemoItem> loadSortedByLevel(boolean isAll) {
        return null;
    }

    private static List<MemoItem> loadSortedByLevelDesc(boolean isAll) {
        return null;
    }

    private static Set<String> loadWidSet(int optionFilter, boolean isAll) {
        return null;
    }

    private static List<Long> loadLongIdsByCode(int optionFilter, boolean isAll) {
        return null;
    }

    private static List<Long> loadLongIds(String categoryName, boolean isAll) {
        return null;
    }


}
