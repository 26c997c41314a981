package cn.telleto.android.digitize.inside;

/**
 * Assisting data of a dictionary entry.
 */
public class InsideAssistData {
}
