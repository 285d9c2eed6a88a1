package app.barcode.image;

import java.nio.charset.Charset;

/**
 * Collects the two values encodeMetadata writes as JSON keys.
 */
public class MetadataHolder {
  /** Value stored under the "ec" key */
  public String engine;
  
  /** Charset of the raw bytes when they do not decode to the text as UTF-8 */
  public Charset charset;
}
