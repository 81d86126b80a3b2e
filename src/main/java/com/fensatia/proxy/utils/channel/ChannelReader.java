package com.fensatia.proxy.utils.channel;

import org.json.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the channel data Walle writes into an APK: a JSON object ({"channel": ..., extra keys})
 * stored under id 0x71777777 in the APK Signing Block, just before the ZIP central directory.
 */
public class ChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final String CHANNEL_KEY = "channel";

    /** The channel, or null when the APK holds no channel data. */
    public static ChannelInfo read(File apk) {
        Map<String, String> map = readMetaMap(apk);
        return map == null ? null : new ChannelInfo(map.get(CHANNEL_KEY));
    }

    /** Every key of the channel data, or null when the APK holds none. */
    public static Map<String, String> readMetaMap(File apk) {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            String json = readChannelBlock(file.getChannel());
            if (json == null) {
                return null;
            }
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    private static String readChannelBlock(FileChannel channel) throws Exception {
        long size = channel.size();
        // End of central directory: its signature, then the central directory's offset at +16.
        int tail = (int) Math.min(size, 22 + 0xFFFF);
        ByteBuffer end = read(channel, size - tail, tail);
        int eocd = -1;
        for (int i = tail - 22; i >= 0; i--) {
            if (end.getInt(i) == 0x06054b50 && (end.getShort(i + 20) & 0xFFFF) == tail - 22 - i) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) {
            return null;
        }
        long centralDirectory = end.getInt(eocd + 16) & 0xFFFFFFFFL;
        if (centralDirectory < 32) {
            return null;
        }
        // Signing block footer: its size, then the magic "APK Sig Block 42".
        ByteBuffer footer = read(channel, centralDirectory - 24, 24);
        if (footer.getLong(8) != 0x20676953204b5041L || footer.getLong(16) != 0x3234206b636f6c42L) {
            return null;
        }
        long blockSize = footer.getLong(0);
        long pairsStart = centralDirectory - blockSize;
        ByteBuffer pairs = read(channel, pairsStart, (int) (blockSize - 24));
        while (pairs.remaining() >= 12) {
            long length = pairs.getLong();
            int id = pairs.getInt();
            byte[] value = new byte[(int) length - 4];
            pairs.get(value);
            if (id == CHANNEL_BLOCK_ID) {
                return new String(value, "UTF-8");
            }
        }
        return null;
    }

    private static ByteBuffer read(FileChannel channel, long position, int length) throws Exception {
        ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        channel.read(buffer, position);
        buffer.flip();
        return buffer;
    }
}
