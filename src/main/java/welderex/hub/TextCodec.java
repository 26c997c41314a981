/*
 * Interface for encoding and decoding text into either bytes or a string.
 */
package welderex.hub;

public interface TextCodec {

    byte[] encodeToBytes(String content);

    String encodeToString(String content);

    byte[] decodeToBytes(String content);

    String decodeToString(String content);


}
