/*
 * Computes lowercase hex SHA-256 digests for credential checks. passwordHash hashes the account
 * and password joined by a colon, and challengeResponse hashes a given hash and a challenge value
 * joined the same way; both go through getSha256.
 */
package jp.co.ralletia.amm.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CalcHash {
    
    public static String passwordHash(String password, String account) {
        return getSha256(account + ":" + password);
    }

    public static String challengeResponse(String phash, String chvalue) {
        return getSha256(phash + ":" + chvalue);
    }
    
    /**
     * The string is encoded with the platform default charset. Each of the 32 digest bytes becomes
     * exactly two hex digits, because %02x formats a negative byte as its unsigned value, so the
     * result is always 64 characters.
     */
    private static String getSha256(String target){
        MessageDigest md = null;
        StringBuilder buf = new StringBuilder();
        try{
            md = MessageDigest.getInstance("SHA-256");
            md.update(target.getBytes());
            byte[] digest = md.digest();

            for (int i = 0; i < digest.length; i++) {
                buf.append(String.format("%02x", digest[i]));
            }
        }catch(NoSuchAlgorithmException e){
            // SHA-256 is a required algorithm on every Java platform, so the checked exception is
            // only rethrown unchecked.
            throw new RuntimeException(e);
        }
        return buf.toString();
    }

    /**
     * Prints the password hashes of four fixed account and password pairs to standard output.
     */
    public static void main(String[] args) {
        System.out.println(passwordHash("p@ssw0rd", "user1@example.com"));
        System.out.println(passwordHash("test", "user2@example.com"));
        System.out.println(passwordHash("testtest", "user3@example.com"));
        System.out.println(passwordHash("testtest", "admin"));
    }
}
