/*
 * Decompresses a GZIP stream and returns its whole contents as one string.
 */
package com.letv.tvos.statistics.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

/**
 * 解压缩
 */
public final class GzipUtil {
    public static String readGzipString(InputStream inputStream) throws IOException {
        StringBuffer stringBuffer = null;
        InputStreamReader reader = null;
        GZIPInputStream gzipReader = null;
        // A stream without a valid GZIP header makes this constructor throw an IOException before
        // any reader is opened.
        gzipReader = new GZIPInputStream(inputStream);
        // ISO-8859-1 maps each byte to one character, so decoding never fails on any byte value.
        reader = new InputStreamReader(gzipReader, "ISO-8859-1");
        BufferedReader readerBuffer = new BufferedReader(reader);
        String line = null;
        stringBuffer = new StringBuffer();
        try {
            while ((line = readerBuffer.readLine()) != null) {
                // Each line gets "\r\n" appended, so line endings come out as CRLF and the text
                // always ends with one, even when the input had none.
                stringBuffer.append(line).append("\r\n");
            }
        } finally {
            reader.close();
            gzipReader.close();
        }
        return stringBuffer.toString();
    }
}
