/*
 * Chunk template provider under the "android" protocol that reads each template as one whole
 * string from the app's assets, inside themeDir, which defaults to "themes".
 */
package welderex.hub;

import android.content.Context;

import com.x5.template.providers.TemplateProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class ThemeAssetLoader extends TemplateProvider {
    private Context context;
    private String themeDir = "themes";

    public ThemeAssetLoader(Context context) {
        this.context = context;
    }

    public ThemeAssetLoader(Context context, String themeDir) {
        this.context = context;
        this.themeDir = themeDir;
    }

    @Override
    public String getProtocol() {
        return "android";
    }

    @Override
    public String loadContainerDoc(String path) throws IOException {
        // Paths are resolved relative to themeDir: "main.chtml" opens "themes/main.chtml". A
        // missing asset throws IOException from open.
        path = themeDir + "/" + path;
        InputStream stream = context.getAssets().open(path);
        // The \A delimiter matches only at the start of input, so the whole stream is read as a
        // single token; an empty asset yields "".
        Scanner scanner = new Scanner(stream).useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }
}
