package com.huawei.screenperception.scene;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {
    static final int MIN_READ_RESULT = -1;

    private static final int DEFAULT_BUFFER_SIZE = 4096;

    /**
     * Checks run in this order, so a missing path raises FileNotFoundException, while a directory
     * or an unreadable file raises a plain IOException with its own message.
     */
    static FileInputStream openExistingFile(File file) throws IOException {
        if (!file.exists()) {
            throw new FileNotFoundException("File '" + file + "' does not exist");
        }
        if (file.isDirectory()) {
            throw new IOException("File '" + file + "' exists but is a directory");
        }
        if (!file.canRead()) {
            throw new IOException("File '" + file + "' cannot be read");
        }
        return new FileInputStream(file);
    }

    private static long copyStream(InputStream src, OutputStream des) throws IOException {
        return copyStreamWithBufferSize(src, des, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Reads src to its end without closing it, so the caller still owns the stream.
     */
    static byte[] readAllBytes(InputStream src) throws IOException {
        try (ByteArrayOutputStream bao = new ByteArrayOutputStream()) {
            copyStreamToInt(src, bao);
            return bao.toByteArray();
        }
    }

    /**
     * Returns -1 instead of a wrapped int once more than Integer.MAX_VALUE bytes were copied.
     */
    private static int copyStreamToInt(InputStream src, OutputStream des) throws IOException {
        long count = copyStream(src, des);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    private static long copyStreamWithBufferSize(
            InputStream src, OutputStream des, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        return copyStreamWithBuffer(src, des, buffer);
    }

    private static long copyStreamWithBuffer(
            InputStream src, OutputStream des, byte[] buffer) throws IOException {
        long count = 0;
        int n;
        // Stops only at end of stream, and only the n bytes read each time are written, not the
        // whole buffer.
        while (MIN_READ_RESULT != (n = src.read(buffer))) {
            des.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
}
