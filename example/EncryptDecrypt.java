import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import model.T3yptor;

/**
 * Example: encrypts a text under a key given on the command line, prints the cipher bytes as hex,
 * then decrypts them with a second instance under the same key.
 * Usage: EncryptDecrypt KEY TEXT, where KEY has 16, 24 or 32 characters.
 */
public class EncryptDecrypt {

    /**
     * Runs the example on the key and text in args.
     */
    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println("Usage: EncryptDecrypt KEY TEXT (KEY of 16, 24 or 32 characters)");
            System.exit(2);
        }
        byte[] key = args[0].getBytes(StandardCharsets.UTF_8);
        byte[] cipherText = new T3yptor(key).encrypt(args[1].getBytes(StandardCharsets.UTF_8));
        System.out.println(cipherText.length + " bytes: " + HexFormat.of().formatHex(cipherText));
        byte[] plainText = new T3yptor(key).decrypt(cipherText);
        System.out.println(new String(plainText, StandardCharsets.UTF_8));
    }
}
