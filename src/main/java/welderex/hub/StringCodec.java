/*
 * Declares six operations, each taking one String and returning either a byte array or a String.
 */
package welderex.hub;

public interface StringCodec {
    byte[] encodeBytes(String data);

    String encodeString(String data);

    byte[] decodeBytes(String str);

    String decodeString(String str);

    String normalize(String data);

    byte[] toBytes(String data);
}
