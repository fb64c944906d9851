package com.cytalia.serviceguard.vmfs.ds;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

/**
 * DataStore Utility for encrypting and decrypting with AES with the DataStore Key
 *
 */
public class DataStoreUtility {
    DSK dsk = new DSK();
    final String dataStoreKey = dsk.retrieveDSK();
    /**
     * Encrypt data into an AES encrypted hex representation of a string.
     * @param toEncrypt byte array to encrypt
     * @return a String representation of the data that was encrypted
     * @throws Exception if there is failure to encrypt
     */
    public String eString(byte[] toEncrypt) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(dataStoreKey.getBytes(), "AES");
        String encryptedString = "";
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            encryptedString = DatatypeConverter.printHexBinary(cipher.doFinal(toEncrypt));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return encryptedString;
    }

    /**
     * Decrypt an AES encrypted hex representation into a String.
     * @param toDecrypt String representation of data to decrypt
     * @return a String representation of the decrypted data
     * @throws Exception if decryption fails or if data cannot be unencoded based on the hex representation
     */
    public String dString(String toDecrypt) throws Exception {
        String decryptedString = "";
        try {
            SecretKeySpec keySpec = new SecretKeySpec(dataStoreKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] encoded = DatatypeConverter.parseHexBinary(toDecrypt);
            decryptedString = new String(cipher.doFinal(encoded));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return decryptedString;
    }
}
