/*
 * Holds integer constants for a handwriting recognizer: bit flags that select character ranges and
 * modes, options for the English engine, buffer sizes, negative error codes and codes for the kind
 * of recognizer. The class has no methods, and callers combine the flags with bitwise OR, as the
 * charset constants here do.
 */
package com.elravo.writependemo;

/** Alphabet Code */

public class HWTest
{

    // single character mode
    public static final int ALC_SC_COMMON = 0x00000001;
    public static final int ALC_SC_RARE = 0x00000002;
    // symtem symbol
    public static final int ALC_NUMERIC = 0x00000100;
    public static final int ALC_UCALPHA = 0x00000200;
    public static final int ALC_LCALPHA = 0x00000400;
    public static final int ALC_PUNC_COMMON = 0x00000800;
    public static final int ALC_PUNC_RARE = 0x00001000;
    public static final int ALC_SYM_COMMON = 0x00002000;
    public static final int ALC_SYM_RARE = 0x00004000;
    /**
     * The value 0x7F07 covers both single-character flags and all seven flags from ALC_NUMERIC to
     * ALC_SYM_RARE, plus bit 0x4. It leaves out ALC_GESTURE and the higher mode bits.
     */
    public static final int ALC_ALL = 0x00007F07;
    // gesture
    public static final int ALC_GESTURE = 0x00008000;
    // C/S mode
    public static final int ALC_CS_CURSIVE = 0x00010000;
    // radical mode
    public static final int ALC_SC_RADICAL = 0x00200000;
    // traditional
    public static final int ALC_TC_TO_SC = 0x00400000;
    // valid languange
    public static final int ALC_VALID_CHS = 0x006dff0f;

    /** func:English Text Recognition Engine Parameter Configuartion */
    // symbol
    public static final int ENG_COM_PUNC_SYMBOL = 0x0001;
    /**
     * The English options are separate bits from 0x1 to 0x8, and ALC_VALID_LAT (0xF) is all four
     * ORed together.
     */
    public static final int ENG_EXT_PUNC_SYMBOL = 0x0002;
    // gesture
    public static final int ENG_GESTURE = 0x0004;
    // muti-character
    public static final int ENG_MULTIWORD = 0x0008;
    // valid languange
    public static final int ALC_VALID_LAT = 0x000f;

    /** Charcter Set Definition */
    public static final int CHARSET_CNDEFAULT = (ALC_SC_COMMON | ALC_SC_RARE);
    /**
     * Each charset is the OR of two flags above; for example, CHARSET_ENGLISH is 0x200 | 0x400 =
     * 0x600.
     */
    public static final int CHARSET_SYMPUNC = (ALC_PUNC_COMMON | ALC_PUNC_RARE);
    public static final int CHARSET_ENGLISH = (ALC_UCALPHA | ALC_LCALPHA);

    /**
     * This is 10 in decimal.
     */
    public static final int MAXCANDNUM = 0x000A;
    public static final int STROKEENDMARK = -1;
    /**
     * 8192 / (2 * 2) evaluates to 2048.
     */
    public static final int MAX_POINT_NUM = (8192 / (2 * 2));

    /**
     * These are sizes in bytes: 14 * 1024 = 14336, 150 * 1024 = 153600 and 600 * 1024 = 614400.
     */
    public static final int MIN_REC_RAM_SIZE = (14 * 1024);
    public static final int SINGLE_REC_RAM_SIZE = (14 * 1024);
    public static final int SENTENCE_REC_RAM_SIZE = (150 * 1024);
    public static final int ENG_REC_RAM_SIZE = (600 * 1024);

    /* errors */
    public static final int HWERR_INVALID_PARAMETER = -1;
    /**
     * All error codes are negative, and their values are not contiguous.
     */
    public static final int HWERR_NOT_ENOUGH_MEMORY = -2;
    public static final int HWERR_INVALID_DATA = -3;
    public static final int HWERR_INVALID_LANGUAGE = -5;
    public static final int HWERR_NOVALID_RESULT = -20;
    public static final int HWERR_INVALID_REC_HANDLE = -21;
    public static final int HWERR_POINTER_NOT_4BYTES_ALGN = -22;
    public static final int HWERR_INVALID_RANGE = -23;
    public static final int HWERR_INVALID_MODE = -24;

    /** INIT */
    public static final int HWRC_CHS_SINGLE = 0x00000001;
    /**
     * These kinds are plain sequential values, not bit flags. HWRC_LATIN_WORD (3) equals
     * HWRC_CHS_SINGLE | HWRC_CHS_SENTENCE, so ORing two kinds would yield a different kind.
     */
    public static final int HWRC_CHS_SENTENCE = 0x00000002;
    public static final int HWRC_LATIN_WORD = 0x00000003;

}
