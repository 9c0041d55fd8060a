/*
 * Converts between raw bytes and the standard Base64 alphabet (A–Z, a–z, 0–9, '+', '/') with '='
 * padding, working on byte arrays both ways. A static block fills a 64-symbol encode table and a
 * reverse table indexed by ASCII code before either method runs. encode packs each 3 input bytes
 * into a 24-bit block and emits four 6-bit symbols. decode reverses this, four symbols to three
 * bytes, and trims the output for trailing padding. No line breaks are written or accepted.
 */
package tv.huan.msgbox.utils;

/**
 * 编码/解码 工具<br>
 * 
 */
public final class Base64 {
    /**
     * 编码表
     */
    private static final byte[] ENCODE_TABLE = new byte[64];

    /**
     * 解码表
     */
    private static final byte[] DECODE_TABLE = new byte[128];

    // 构建编码表和解码表
    static {
        int index = 0;
        for (char i = 'A'; i <= 'Z'; i++) {
            ENCODE_TABLE[index++] = (byte) i;
        }
        for (char i = 'a'; i <= 'z'; i++) {
            ENCODE_TABLE[index++] = (byte) i;
        }
        for (char i = '0'; i <= '9'; i++) {
            ENCODE_TABLE[index++] = (byte) i;
        }
        ENCODE_TABLE[index++] = '+';
        ENCODE_TABLE[index++] = '/';

        // Reverse table: a symbol's ASCII code indexes its 6-bit value, e.g. 'B' (66) maps to 1;
        // entries for bytes outside the alphabet, including '=', stay 0, so such characters decode
        // as zero bits.
        for (int i = 0; i < ENCODE_TABLE.length; i++) {
            DECODE_TABLE[ENCODE_TABLE[i]] = (byte) i;
        }
    }

    /**
     * 禁止外部创建对象
     */
    private Base64() {
    }

    /**
     * Base64 编码
     * 
     * @param data
     *            字节数组
     * @return 编码后的字节数组
     */
    public static byte[] encode(byte[] data) {
        if (data == null) {
            return null;
        }
        // Output has four symbols per started 3-byte group, padding included: 5 input bytes give
        // 1*4 + 4 = 8, and an empty array gives 0.
        int len = (data.length / 3) * 4;
        if (data.length % 3 != 0) {
            len += 4;
        }
        byte[] result = new byte[len];
        int source = 0;
        int target = 0;
        int block;
        for (int i = 0; i < data.length / 3; i++) {
            block = (data[source++] & 0xFF) << 16;
            block |= (data[source++] & 0xFF) << 8;
            block |= data[source++] & 0xFF;
            result[target++] = ENCODE_TABLE[(block >> 18) & 0x3F];
            result[target++] = ENCODE_TABLE[(block >> 12) & 0x3F];
            result[target++] = ENCODE_TABLE[(block >> 6) & 0x3F];
            result[target++] = ENCODE_TABLE[block & 0x3F];
        }
        block = 0;
        // Packs the 0, 1 or 2 leftover bytes into the low bits of block for the switch below.
        while (source < data.length) {
            block <<= 8;
            block |= data[source++] & 0xFF;
        }

        switch (data.length % 3) {
        case 0:
            break;

        case 1:
            // One leftover byte is shifted into the top 8 of 24 bits, so only two symbols carry
            // data; e.g. 0x4D gives indices 19 and 16, which is "TQ==".
            block <<= 8;
            block <<= 8;
            result[target++] = ENCODE_TABLE[(block >> 18) & 0x3F];
            result[target++] = ENCODE_TABLE[(block >> 12) & 0x3F];
            result[target++] = '=';
            result[target++] = '=';
            break;

        case 2:
            // Two leftover bytes fill the top 16 bits, giving three data symbols and one '='.
            block <<= 8;
            result[target++] = ENCODE_TABLE[(block >> 18) & 0x3F];
            result[target++] = ENCODE_TABLE[(block >> 12) & 0x3F];
            result[target++] = ENCODE_TABLE[(block >> 6) & 0x3F];
            result[target++] = '=';
            break;
        }
        return result;
    }

    /**
     * Base64 解码
     * 
     * @param data
     *            字节数组
     * @return 解码后的字节数组
     */
    public static byte[] decode(byte[] data) {
        // Null input yields null and empty input an empty array, as in encode; any other length
        // that is not a multiple of 4 is rejected.
        if (data == null) {
            return null;
        }
        if (data.length == 0) {
            return new byte[0];
        }
        if (data.length % 4 != 0) {
            throw new IllegalArgumentException("数据不完整，长度为： " + data.length);
        }

        int len = data.length / 4;
        int count = data.length;
        // 跳过末尾的填充字符
        while (data[count - 1] == '=') {
            if (--count == 0) {
                return new byte[0];
            }
        }
        // Output size is the unpadded symbol count minus one per group: "TQ==" gives count 2 and
        // len 1, so one byte, and a full unpadded group of 4 gives 3.
        byte[] result = new byte[count - len];
        int source = 0;
        int target = 0;
        int block;
        // Stops before the last group, so that group, which may hold padding, is handled by the
        // steps below.
        while (source + 4 < data.length) {
            block = DECODE_TABLE[data[source++]] << 6;
            block = (block + DECODE_TABLE[data[source++]]) << 6;
            block = (block + DECODE_TABLE[data[source++]]) << 6;
            block += DECODE_TABLE[data[source++]];
            result[target++] = (byte) ((block >> 16) & 0xFF);
            result[target++] = (byte) ((block >> 8) & 0xFF);
            result[target++] = (byte) (block & 0xFF);
        }
        block = 0;
        count = 0;
        while (source < data.length) {
            block <<= 6;
            block += DECODE_TABLE[data[source++]];
            count++;
        }
        while (count < 4) {
            block <<= 6;
            count++;
        }
        result[target++] = (byte) ((block >> 16) & 0xFF);
        if (data[source - 2] != '=') {
            result[target++] = (byte) ((block >> 8) & 0xFF);
        }
        if (data[source - 1] != '=') {
            result[target++] = (byte) (block & 0xFF);
        }
        return result;
    }
}
