/*
 * Encrypts and decrypts text with an additive cipher over character codes 0 to 255, wrapped in
 * Base64. EncryptData shifts each character by the matching character of a fixed seven-character
 * key repeated along the text, then writes a key-length digit, the shifted text and the key
 * itself. DecryptData reads the key back from the tail of its input and subtracts it.
 */
package com.norsano.starperu.starperuapp.utilities;

import android.util.Base64;

import java.util.Arrays;

public class CryptoFramework {

    /**
     * Characters with codes above 255 are not in the alphabet, so binarySearch returns a negative
     * index and the matrix lookup throws. A null argument throws at length().
     */
    public static String EncryptData(String mData){

        int nLarge = mData.length();
        //Creación de password
        int[] xVal = new int[nLarge];
        int[] xKeyC = new int[nLarge];


        char[] mChar = new char[nLarge];
        StringBuilder mKey = new StringBuilder();
        StringBuilder mStrValue = new StringBuilder();

        //Clave de encriptación
        for(int i = 0; i < mData.length();i++)
            mChar[i] = mData.charAt(i);
        int nPwd = 0;
        String xTemp = "4!*³½þ%";
        // Repeats the key string to the text's length: nPwd cycles from 0 to 6, once for each of
        // its seven characters.
        for(int i = 0; i < nLarge; i++){
            mKey.append(xTemp.charAt(nPwd));
            nPwd++;
            if(nPwd>6)
                nPwd = 0;}

        //Creación de Alfabeto
        char[] mAlfa = createAlphabet();
        String mStr = new String(mAlfa);
        //Creación de la matriz
        int[][] mBack = createCryptoMatrix();


        for(int i = 0; i < nLarge;i++)
            xVal[i] = Arrays.binarySearch(mAlfa, mChar[i]);
        for(int i = 0;i < nLarge;i++)
            xKeyC[i] = Arrays.binarySearch(mAlfa, mKey.charAt(i));

        // The leading 7 is the count DecryptData uses to find the key appended at the end, so it
        // has to equal the key's length.
        mStrValue.append(String.valueOf(7));
        // Each output code is (data + key) mod 256, read from the matrix: data code 200 with key
        // code 100 gives 44.
        for(int i = 0; i < mData.length();i++)
            mStrValue.append(mAlfa[mBack[xVal[i]][xKeyC[i]]]);

        mStrValue.append(xTemp);

        String _mReturn = new String(mStrValue);
        // Base64.DEFAULT inserts a line break every 76 characters, and removing them leaves the
        // result on one line.
        _mReturn = android.util.Base64.encodeToString(_mReturn.getBytes(), Base64.DEFAULT).replace("\n","");
        return _mReturn;
    }

    public static String DecryptData(String mData_){

        byte[] deco = Base64.decode(mData_, android.util.Base64.DEFAULT);
        String texto = new String(deco);
        char[] mTemp = texto.toCharArray();

        StringBuilder mKey_ = new StringBuilder();
        StringBuilder mKeyXor = new StringBuilder();
        StringBuilder mStrValue = new StringBuilder();



        //Creación de Alfabeto
        char[] mAlfa = createAlphabet();

        // El primer caracter indica la longitud de la clave al final del texto
        int xLength = Integer.parseInt(String.valueOf(mTemp[0]));

        // Only one character is parsed as the key length, so lengths of 0 to 9 can be expressed.
        // The key is the last xLength characters, and the body lies between the digit and the key.
        for(int i = (mTemp.length - xLength);i<mTemp.length;i++){
            mKey_.append(mTemp[i]);
        }

        char[] mTemp_ = new char[(mTemp.length - (xLength+1))];

        for(int i = 0; i < mTemp_.length; i++){
            mTemp_[i] = mTemp[i+1];
        }

        int nPwd = 0;
        for(int i = 0; i < mTemp_.length; i++){
            mKeyXor.append(mKey_.toString().charAt(nPwd));
            nPwd++;
            if(nPwd > (mKey_.length()-1))
                nPwd = 0;
        }

        int[] xVal = new int[mTemp_.length];
        int[] xKeyC = new int[mTemp_.length];
        for(int i = 0; i < mTemp_.length; i++)
            xVal[i] = Arrays.binarySearch(mAlfa, mTemp_[i]);
        for(int i = 0;i < mTemp_.length; i++)
            xKeyC[i] = Arrays.binarySearch(mAlfa, mKeyXor.toString().charAt(i));

        // Subtracting the key code undoes the encryption sum, and a negative difference wraps by
        // adding 256: 44 - 100 = -56 becomes 200.
        for(int i = 0;i < mTemp_.length;i++){
            int xTemp = (xVal[i] - xKeyC[i]);
            if (xTemp <= 0)
                xTemp += mAlfa.length;
            mStrValue.append(mAlfa[xTemp]);
        }

        return mStrValue.toString();
    }



    /**
     * Entry i is the character with code i, so the array is sorted for binarySearch and any index
     * it finds equals the character's code.
     */
    private static char[] createAlphabet(){
        char[] mReturn = new char[256];
        byte[] mTab = new byte[256];
        for(int i = 0; i < mTab.length; i++){
            mTab[i] = (byte)i;
        }
        for (int i = 0 ; i < mTab.length; i++){
            mReturn[i] = (char)( mTab[i] & 0xFF);
        }
        return mReturn;
    }

    /**
     * Row i runs i, i+1 and so on up to 255, then wraps to 0, so cell [i][k] holds (i + k) mod
     * 256.
     */
    private static int[][] createCryptoMatrix(){
        int[][] mReturn = new int[256][256];
        int mBase = 0;

        for (int i= 0; i<256; i++){
            if(i>0)
                mBase = i;
            int k=0;
            while(k<256){
                if(mBase > 255){
                    mBase = 0;
                }
                mReturn[i][k] = mBase;
                k++;
                mBase++;
            }
        }
        return mReturn;
    }


}
