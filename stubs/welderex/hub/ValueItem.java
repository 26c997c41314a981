// Stand-in for MPAndroidChart's data set type (not served here), under the name ValueItemList's
// copy gives it. Callers only name the type.
package welderex.hub;

public class ValueItem {
}
