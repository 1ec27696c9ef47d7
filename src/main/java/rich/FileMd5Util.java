/*
 * Computes a file's MD5 digest as uppercase hex by memory-mapping the whole file read-only and
 * feeding it to MessageDigest; toHex does the byte-to-text step.
 */
package rich;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileMd5Util {

    public static String fileMd5(final File file) {
        // A missing file and any read or digest failure both yield an empty string, so callers
        // cannot tell them apart.
        if (!file.exists()) {
            return "";
        }

        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            final MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);

            return toHex(md5.digest());
        } catch (final NoSuchAlgorithmException
                    | IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                }
            }

        }

        return "";
    }

    public static String toHex(final byte[] bytes) {
        final char[] chars = new char[bytes.length << 1];

        final char[] toHex = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
                'F', };

        for (int i = 0, j = 0; i < bytes.length; i++) {
            // Java widens the byte with sign extension, so the mask is needed: byte 0xF3 becomes
            // 0xFFFFFFF3, shifting by >>> 4 gives 0x0FFFFFFF, and & 0x0F leaves 0xF.
            chars[j++] = toHex[(bytes[i] >>> 4) & 0x0F];
            chars[j++] = toHex[bytes[i] & 0x0F];
        }

        return new String(chars);
    }
}
