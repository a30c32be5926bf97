/*
 * Keeps an account name and a derived form of its password. setLoginPwd draws a new 16-byte random
 * salt and stores "salt:hash". isLoginPwd splits that string, rehashes the given password with the
 * stored salt and compares the two encodings.
 */
package com.selvolio.chainup.bean;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The account last used to log in, kept by LoginManager, with its password kept only as a salted PBKDF2
 * hash ("salt:hash", Base64), never readable.
 */
public class LoginInfo {
    private String account;
    private String loginPwd;

    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getLoginPwd() { return loginPwd; }

    public void setLoginPwd(String loginPwd) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        // Since the salt is new on each call, storing the same password twice gives different
        // strings; a null password stores null.
        this.loginPwd = loginPwd == null ? null : encode(salt) + ":" + hash(loginPwd, salt);
    }

    /** Whether [pwd] is the password last stored. */
    public boolean isLoginPwd(String pwd) {
        if (loginPwd == null || pwd == null || !loginPwd.contains(":")) return false;
        // Base64 never contains ':', so the split gives exactly the salt and the hash.
        String[] parts = loginPwd.split(":");
        // MessageDigest.isEqual compares all the bytes no matter where they first differ.
        return MessageDigest.isEqual(parts[1].getBytes(), hash(pwd, Base64.decode(parts[0], Base64.NO_WRAP)).getBytes());
    }

    private static String hash(String pwd, byte[] salt) {
        try {
            // 10000 iterations with a 256-bit key give 32 bytes, which encode to 44 Base64
            // characters.
            PBEKeySpec spec = new PBEKeySpec(pwd.toCharArray(), salt, 10000, 256);
            return encode(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(byte[] bytes) { return Base64.encodeToString(bytes, Base64.NO_WRAP); }
}
