/*
 * String helpers that append a trailing separator to a path unless one is already there; null is
 * returned unchanged.
 */
package welderex.hub;

public class PathUtils {
  public static String ensureTrailingSeparator(String path){
      if(path!=null) {
          char ch = path.charAt(path.length() - 1);
          char separator = System.getProperty("file.separator").charAt(0);
          // A backslash, a slash or the platform separator all count as already terminated;
          // otherwise the platform separator is appended.
          if (ch != '\\' && ch != '/' && ch != separator) {
              path = path + separator;
          }
      }
      return path;
  }


    public static String ensureTrailingSlash(String path){
        if(path!=null){
            char ch = path.charAt(path.length() - 1);
            if (ch != '/') {
                path = path + '/';
            }
        }
        return path;
    }
}
