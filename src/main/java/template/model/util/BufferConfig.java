/*
 * A shared singleton holding a mutable buffer size, which starts at 2048.
 */
package template.model.util;

import template.model.TemplateObject;

public class BufferConfig 

    implements TemplateObject

{
    public static final BufferConfig INSTANCE = new BufferConfig();

    public int bufferSize = 2048;
}
