/*
 * Reads the app's signing digests and a property string stored in the APK's ZIP comment.
 * getHashKey digests each signature that the package manager reports and Base64-encodes it.
 * readPropertyInComment opens the installed APK and asks findZipCommentLength for the comment
 * size, found by scanning backwards for the end-of-central-directory record. It accepts only a
 * 1024-byte comment whose first two bytes give the length of the text that follows. Only the
 * file's tail is read.
 */
package com.melteno.lib.myTools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class ApkTools {

    private static final String TAG = ApkTools.class.getName();

    /**
     * Returns one entry per signature; on either caught error the list holds only the digests made
     * before it, possibly none.
     */
    public static ArrayList<String> getHashKey(Context context) {
        ArrayList<String> signList = new ArrayList<String>();
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" names SHA-1 in the standard Java providers, giving a 20-byte digest per
                // signature.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT wraps lines and appends a newline, so each entry ends with a line
                // break.
                String sign = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                signList.add(sign);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getHashKey", "NameNotFoundException:" + e);
        } catch (NoSuchAlgorithmException e) {
            Log.e("getHashKey", "NoSuchAlgorithmException:" + e);
        }

        return signList;

    }

    /**
     * 读取v1生成的渠道包在apk末尾评论区写入的属性，
     * 使用RandomAccessFile仅读取尾部的comment块
     */
    public static String readPropertyInComment(Context context)
    throws Exception{
        String apkPath = context.getApplicationInfo().sourceDir;
        Log.v(TAG, "apk路径: " + apkPath);
        String content = "";

        //仅读取尾部评论区的数据块防止对大文件操作还占用大量内存
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(apkPath, "r")) {
            // Throws IOException when the APK is too small or has no EOCD record; the outer catch
            // logs that and the method returns "".
            long commentLength = findZipCommentLength(randomAccessFile.getChannel());

            // Only a comment of exactly 1024 bytes is parsed; 0 and every other size leave content
            // as "".
            if (commentLength == 0)
                Log.v(TAG, "评论区为空, 不是v1生成的渠道包");
            else if (commentLength != 1024)
                Log.e(TAG, "The property content length is incorrect:" + commentLength);
            else {
                // eocd的写入格式
                // 偏移位信息
                /*
                * * Relative
                 * 4 - EOCD: End of Central Directory 发现签名基准标识
                 * 2 - 磁盘号
                 * 2 - 中央目录开始的磁盘号
                 * 2 - 本磁盘上记录的中央目录数量
                 * 2 - 中央目录的总数量
                 * 4 - 中央目录的大小
                 * 4 - 相对于开始磁盘的中央目录的偏离量(Offset)
                 * 2 - Comment Length 注释长度
                 * 注释长度字节的整数，指明注释长度的字节数。如果没有注释, 注释长度值为0
                 * */
                // 评论区开头2字节为有效内容长度，其后为内容
                long commentStartIndex = randomAccessFile.length() - commentLength;
                try {
                    randomAccessFile.seek(commentStartIndex);
                    // readUnsignedShort reads the two bytes big-endian, unlike the little-endian
                    // EOCD fields, and leaves the file pointer on the first text byte.
                    int contentLength = randomAccessFile.readUnsignedShort();

                    // The text can fill at most the 1022 bytes left after the two-byte length; a
                    // larger value escapes the method, because only IOException is caught around
                    // it.
                    if (contentLength > 1022) {
                        throw new Exception("The property format in the comment area is incorrect");
                    } else {
                        Log.v(TAG, "读取Comment 有效长度:" + contentLength);
                        byte[] bytes = new byte[1022];
                        // Since the comment is the file's last 1024 bytes, 1022 bytes remain after
                        // the length field.
                        randomAccessFile.read(bytes);

                        // Only the first contentLength bytes are decoded, with the default
                        // charset; for example, length 5 keeps bytes 0 to 4 and drops the rest of
                        // the buffer.
                        content = new String(bytes, 0, contentLength);
                        Log.v(TAG,"comment 有效的评论:" + content);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "The comment seek crossed the line" + e.getMessage());
                }
            }
            Log.v(TAG, "comment commentLength: " + commentLength);
        } catch (IOException e) {
            Log.e(TAG, "comment Failed to read the apk" + e.getMessage());
        }
        Log.v(TAG, "读取完成");
        return content;
    }


    /**
     * Reads the comment length of the Zip file. The Zip comment is located after the last entry of Zip
     * file.
     *
     * @param channel that provides read framework.
     * @return comment length
     * @throws IOException if the file is too small or the EOCD record is not found
     */
    public static long findZipCommentLength(FileChannel channel) throws IOException {
        long inputLength = channel.size();
        if (inputLength < ApkConst.ZIP_EOCD_REC_MIN_SIZE) {
            throw new IOException("APK too small for ZIP End of Central Directory (EOCD) record");
        }

        // Without a comment the 22-byte EOCD record starts at size minus 22; each comment byte
        // moves it one byte earlier.
        long startOfCentralDirectory = inputLength - ApkConst.ZIP_EOCD_REC_MIN_SIZE;
        // The comment length field is 16-bit, so the record can start at most 65535 bytes before
        // that point, and never before offset 0.
        long maxCommentSize = Math.min(startOfCentralDirectory, ApkConst.UINT16_MAX_VALUE);

        // 4字节读取EOCD_REC_SIG = 0x50 4B 05 06
        for (long i = 0; i <= maxCommentSize; i++) {
            // i is the comment length this position would imply; for example, i = 1024 means the
            // record starts 1046 bytes from the end.
            long offset = startOfCentralDirectory - i;

            // 从后往前读，查看是否可匹配到"0x504B0506"，
            // 每次读取前都重新设置channel的position
            ByteBuffer bufferIntSlice = ByteBuffer.allocate(4);
            channel.position(offset);
            channel.read(bufferIntSlice);
            // The byte order is set before getInt(0), which reads absolute index 0 and so needs no
            // flip.
            bufferIntSlice.order(ByteOrder.LITTLE_ENDIAN);

            if (bufferIntSlice.getInt(0) != ApkConst.ZIP_EOCD_REC_SIG) {
                continue;
            }

            // 匹配到，读取评论区长度状态
            ByteBuffer buffer = ByteBuffer.allocate(2);
            channel.position(offset + ApkConst.ZIP_EOCD_COMMENT_LENGTH_FIELD_OFFSET);
            channel.read(buffer);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            short commentLength = buffer.getShort(0);
            // A signature match counts only when its stored comment length equals the bytes
            // actually after the record, which rejects the same four bytes appearing inside
            // comment data.
            if (commentLength == i) {
                return commentLength;
            }
        }

        // Reached when no position in the searched range gives a consistent record.
        throw new IOException("ZIP End of Central Directory (EOCD) record not found");
    }

}
