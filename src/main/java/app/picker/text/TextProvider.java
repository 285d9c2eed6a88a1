/*
 * Lets an object supply its own display string through getText.
 */
package app.picker.text;

public interface TextProvider {
    /**
     * @return 字符串
     */
    String getText();
}
