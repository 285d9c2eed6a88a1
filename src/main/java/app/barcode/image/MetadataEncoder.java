package app.barcode.image;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class MetadataEncoder {

  private static final Charset[] ENCODINGS_TO_CHECK = {
      StandardCharsets.ISO_8859_1,
  };

  /**
   * Encode data in a JSON format that can be stored in the meta field.
   *
   * @param rawText The raw text data returned.
   * @param rawBytes The raw bytes returned.
   * @param contentType Value stored under the "ec" key, may be null.
   * @return The encoded JSON meta data, or an empty string if there is nothing to store.
   */
  public static String encodeMetadata(String rawText, byte[] rawBytes, String contentType) {
    // "c" is written only when the bytes do not match the text as UTF-8 but do as ISO-8859-1, e.g.
    // byte 0xE9 with text "é". putOpt drops a null contentType, so with neither key the result is
    // "".
    MetadataHolder metadata = new MetadataHolder();
    if (rawBytes != null && rawText != null &&
        !(new String(rawBytes, StandardCharsets.UTF_8).equals(rawText))) {
      for(Charset encoding : ENCODINGS_TO_CHECK) {
        if ((new String(rawBytes, encoding)).equals(rawText)) {
          metadata.charset=encoding;
          break;
        }
      }
    }
    metadata.engine = contentType;

    try {
      JSONObject metaJson = new JSONObject();
      metaJson.putOpt("ec", metadata.engine);
      if (metadata.charset!=null) {
        metaJson.put("c", metadata.charset.name());
      }
      if (metaJson.length()>0) {
        return metaJson.toString();
      }
    } catch (JSONException e) {
      // Shouldn't happen, eat it
    }
    return "";
  }
  
}
