/*
 * Runs the RC4 stream cipher over Base64-encoded input. Each method decodes the message and builds
 * a 256-entry permutation from a key. It then XORs every decoded byte with the generated keystream
 * and returns the bytes as chars 0–255. XOR with the same keystream is its own inverse, so one
 * routine serves to both encrypt and decrypt. Three instance methods embed fixed keys, the static
 * one takes the key from the caller, and getRandnum separately produces an 8-digit random number.
 */
package com.tortetec.util;

import Decoder.BASE64Decoder;

import android.util.Log;

import java.io.IOException;
import java.util.Random;

public class RC4 {
    /**
     * 取得8位随机数
     * @return
     */
    public int getRandnum() {
        // Builds eight random decimal digits and parses them; leading zeros vanish, so "00412345"
        // yields 412345, and the result ranges from 0 to 99,999,999, which fits in an int.
        StringBuilder builder = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 8; i++) {
            builder.append(random.nextInt(10));
        }
        return Integer.parseInt(builder.toString());
    }

    /**
     * Uses a fixed embedded key; the steps below are repeated verbatim in enRC4BaoTuzhe,
     * enRC4LuckyCam and the static enRC4LuckyCamNext, which differ only in the key and in logging.
     */
    public String enRC4Meixin(String message) {
        StringBuffer m_RC4messageS = new StringBuffer();
        String m_strSecretKey = "meixin for luckycam";
        byte[] b_value = new byte[0];
        try {
            // If decoding throws IOException, b_value stays the empty array, the keystream loop
            // does not run, and an empty string is returned.
            b_value = new BASE64Decoder().decodeBuffer(message);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // P starts as the identity permutation 0..255; key scheduling below only swaps entries, so
        // it stays a permutation throughout.
        int P[] = new int[256];
        for (int i = 0; i < 256; i++) {
            // s数组进行相应的初始化
            P[i] = i;
        }
        int j = 0;
        int keylen = m_strSecretKey.length();
        // 初始化密码s数组进行相应的换值操作，作为之后的密钥
        for (int i = 0; i < 256; i++) {
            // Key chars are added by their char code and reused cyclically via i % keylen; e.g.
            // with key "ab", i=0 gives j=(0+0+97)%256=97, so P[0] and P[97] swap.
            j = (j + P[i] + m_strSecretKey.charAt(i % keylen)) % 256;
            int temp = P[i];
            P[i] = P[j];
            P[j] = temp;
        }

        // i and j restart at 0 for keystream generation, while P keeps the shuffled state from key
        // scheduling.
        int i = 0;
        j = 0;
        for (int k = 0; k < b_value.length; k++) {
            // 取PRG中的下一个字节字节i进行俩次般送后保存，供下面加密解密使用
            i = (i + 1) % 256;
            int temp = P[i];
            j = (j + temp) % 256;
            P[i] = P[j];
            P[j] = temp;
            // temp is the old P[i], now stored at P[j], so t is (P[i]+P[j]) mod 256 after the
            // swap, and P[t] is the next keystream byte.
            int t = (temp + P[i]) % 256;

            // 数组中的每个字符与一个伪随机字节进行异或运算，加密或解密都一样，
            // 用的都是对方的密钥与本地的伪随机字节进行异或运算

            b_value[k] = (byte) ((int) b_value[k] ^ P[t]);
            // The int cast sign-extends negative bytes, but XOR with a value 0..255 and narrowing
            // back to byte keeps only the low eight bits, so the result is exact; masking with
            // 0xFF then maps it to a char 0..255, e.g. byte -1 becomes char 255.
            System.out.print((char) (b_value[k] & 0xFF));
            m_RC4messageS.append((char) (b_value[k] & 0xFF));
            Log.e("------", ((char) b_value[k]) + "");
        }
        return m_RC4messageS.toString();
    }

    /**
     * Same routine as enRC4Meixin with a different fixed key.
     */
    public String enRC4BaoTuzhe(String message) {
        StringBuffer m_RC4messageS = new StringBuffer();
        String m_strSecretKey = "baotuzhe for luckycam";
        byte[] b_value = new byte[0];
        try {
            b_value = new BASE64Decoder().decodeBuffer(message);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int P[] = new int[256];
        for (int i = 0; i < 256; i++) {
            // s数组进行相应的初始化
            P[i] = i;
        }
        int j = 0;
        int keylen = m_strSecretKey.length();
        // 初始化密码s数组进行相应的换值操作，作为之后的密钥
        for (int i = 0; i < 256; i++) {
            j = (j + P[i] + m_strSecretKey.charAt(i % keylen)) % 256;
            int temp = P[i];
            P[i] = P[j];
            P[j] = temp;
        }

        int i = 0;
        j = 0;
        for (int k = 0; k < b_value.length; k++) {
            // 取PRG中的下一个字节字节i进行俩次般送后保存，供下面加密解密使用
            i = (i + 1) % 256;
            int temp = P[i];
            j = (j + temp) % 256;
            P[i] = P[j];
            P[j] = temp;
            int t = (temp + P[i]) % 256;

            // 数组中的每个字符与一个伪随机字节进行异或运算，加密或解密都一样，
            // 用的都是对方的密钥与本地的伪随机字节进行异或运算

            b_value[k] = (byte) ((int) b_value[k] ^ P[t]);
            System.out.print((char) (b_value[k] & 0xFF));
            m_RC4messageS.append((char) (b_value[k] & 0xFF));
            Log.e("------", ((char) b_value[k]) + "");
        }
        return m_RC4messageS.toString();
    }

    /**
     * Same routine as enRC4Meixin with a different fixed key.
     */
    public String enRC4LuckyCam(String message) {
        StringBuffer m_RC4messageS = new StringBuffer();
        String m_strSecretKey = "novatek wifi app";
        byte[] b_value = new byte[0];
        try {
            b_value = new BASE64Decoder().decodeBuffer(message);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int P[] = new int[256];
        for (int i = 0; i < 256; i++) {
            // s数组进行相应的初始化
            P[i] = i;
        }
        int j = 0;
        int keylen = m_strSecretKey.length();
        // 初始化密码s数组进行相应的换值操作，作为之后的密钥
        for (int i = 0; i < 256; i++) {
            j = (j + P[i] + m_strSecretKey.charAt(i % keylen)) % 256;
            int temp = P[i];
            P[i] = P[j];
            P[j] = temp;
        }

        int i = 0;
        j = 0;
        for (int k = 0; k < b_value.length; k++) {
            // 取PRG中的下一个字节字节i进行俩次般送后保存，供下面加密解密使用
            i = (i + 1) % 256;
            int temp = P[i];
            j = (j + temp) % 256;
            P[i] = P[j];
            P[j] = temp;
            int t = (temp + P[i]) % 256;

            // 数组中的每个字符与一个伪随机字节进行异或运算，加密或解密都一样，
            // 用的都是对方的密钥与本地的伪随机字节进行异或运算

            b_value[k] = (byte) ((int) b_value[k] ^ P[t]);
            System.out.print((char) (b_value[k] & 0xFF));
            m_RC4messageS.append((char) (b_value[k] & 0xFF));
            Log.e("------", ((char) b_value[k]) + "");
        }
        return m_RC4messageS.toString();
    }

    /**
     * Static variant that takes the key from the caller; it prints each output char to standard
     * output but does not log it.
     */
    public static String enRC4LuckyCamNext(String message, String m_strSecretKey) {
        StringBuffer m_RC4messageS = new StringBuffer();
        byte[] b_value = new byte[0];
        try {
            b_value = new BASE64Decoder().decodeBuffer(message);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int P[] = new int[256];
        for (int i = 0; i < 256; i++) {
            // s数组进行相应的初始化
            P[i] = i;
        }
        int j = 0;
        // keylen is used as a modulus below, so an empty key throws ArithmeticException on the
        // first key-scheduling step.
        int keylen = m_strSecretKey.length();
        // 初始化密码s数组进行相应的换值操作，作为之后的密钥
        for (int i = 0; i < 256; i++) {
            j = (j + P[i] + m_strSecretKey.charAt(i % keylen)) % 256;
            int temp = P[i];
            P[i] = P[j];
            P[j] = temp;
        }

        int i = 0;
        j = 0;
        for (int k = 0; k < b_value.length; k++) {
            // 取PRG中的下一个字节字节i进行俩次般送后保存，供下面加密解密使用
            i = (i + 1) % 256;
            int temp = P[i];
            j = (j + temp) % 256;
            P[i] = P[j];
            P[j] = temp;
            int t = (temp + P[i]) % 256;

            // 数组中的每个字符与一个伪随机字节进行异或运算，加密或解密都一样，
            // 用的都是对方的密钥与本地的伪随机字节进行异或运算

            b_value[k] = (byte) ((int) b_value[k] ^ P[t]);
            System.out.print((char) (b_value[k] & 0xFF));
            m_RC4messageS.append((char) (b_value[k] & 0xFF));
        }
        // The result has one char per decoded byte, and each char's code equals the corresponding
        // output byte.
        return m_RC4messageS.toString();
    }
}
