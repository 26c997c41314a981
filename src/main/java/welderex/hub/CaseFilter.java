/*
 * Chunk template filter that changes letter case, registered as "upper" with aliases for lower,
 * capitalize and title. transformText picks a mode from the name the filter was called by. It then
 * converts with the template's Java locale when the context supplies one, or with the default
 * locale otherwise. Capitalize and title modes share capitalizeWords, and title lowercases the
 * whole text first.
 */
package welderex.hub;

import com.x5.template.Chunk;
import com.x5.template.ChunkLocale;
import com.x5.template.filters.BasicFilter;
import com.x5.template.filters.ChunkFilter;
import com.x5.template.filters.FilterArgs;

import java.util.Locale;

public class CaseFilter extends BasicFilter implements ChunkFilter {


    /**
     * Mode codes are only compared with ==, so only their distinctness matters; TITLE being 4
     * rather than 3 has no effect.
     */
    int UPPER = 0;
    int LOWER = 1;
    int CAPITALIZE = 2;
    int TITLE = 4;

    /**
     * Uppercases the first letter after each break (whitespace, '.' or apostrophe) and leaves the
     * rest, so "o'neil jr.smith" becomes "O'Neil Jr.Smith". Digits are neither letters nor breaks,
     * so "2nd" becomes "2Nd". With asTitle, "hELLO" is lowercased first and ends as "Hello";
     * without it, the result is "HELLO".
     */
    private String capitalizeWords(String s, Locale locale, boolean asTitle)
    {
        if(asTitle){
            s = locale == null ? s.toLowerCase() : s.toLowerCase(locale);
        }
        boolean prev = false;
        char[] string = s.toCharArray();
        for (int i = 0; i < string.length; ++i) {
            if (!prev && Character.isLetter(string[i])) {
                // The locale path uppercases a one-character string and keeps only its first char,
                // so a letter that expands, such as 'ß' to "SS", ends up as 'S'.
                string[i] = locale == null ? Character.toUpperCase(string[i]): Character.toString(string[i]).toUpperCase(locale).charAt(0);
                prev = true;
            } else if (Character.isWhitespace(string[i])
                    || string[i] == '.'
                    || string[i] == '\'') {
                prev = false;
            }
        }
        return String.valueOf(string);
    }


    @Override
    public String transformText(Chunk context, String str, FilterArgs args) {
        if(str == null){
            return null;
        }

        // UPPER is the result for null args, for "upper" and "uc", and for any unrecognised name.
        int op = UPPER;

        if(args != null){
            String what = args.getFilterName();

            if(what.equals("lower") || what.equals("lc")){
                op = LOWER;
            } else if(what.equals("capitalize") || what.equals("cap")){
                op = CAPITALIZE;
            } else if(what.equals("title")){
                op = TITLE;
            }
        }

        // A null context, null locale settings or null Java locale all lead to the locale-free
        // branch.
        ChunkLocale settings = context == null ? null : context.getLocale();
        Locale locale = settings == null ? null : settings.getJavaLocale();

        if(locale == null){

            if(op == UPPER){

                return str.toUpperCase();
            } else if(op == LOWER){

                return str.toLowerCase();
            } else if(op == CAPITALIZE){

                return capitalizeWords(str, null,false);
            } else if(op == TITLE){

                return capitalizeWords(str, null,true);
            }
        } else {

            if(op == UPPER){

                return str.toUpperCase(locale);
            } else if(op == LOWER){
                return str.toLowerCase(locale);
            } else if(op == CAPITALIZE){
                return capitalizeWords(str, locale,false);
            } else if(op == TITLE){
                return capitalizeWords(str, locale,true);
            }
        }

        return null;
    }
    @Override
    public String getFilterName() {
        return "upper";
    }
    @Override
    public String[] getFilterAliases() {
        return new String[]{"uc", "lower","lc","capitalize","cap","title"};
    }
}
