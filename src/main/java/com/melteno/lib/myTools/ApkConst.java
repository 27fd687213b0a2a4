/*
 * Fixed sizes, offsets and signature for locating a ZIP end-of-central-directory record and its
 * comment.
 */
package com.melteno.lib.myTools;

class ApkConst {
    public static final int UINT16_MAX_VALUE = 65535;
    public static final int ZIP_EOCD_COMMENT_LENGTH_FIELD_OFFSET = 20;
    public static final int ZIP_EOCD_REC_MIN_SIZE = 22;
    public static final int ZIP_EOCD_REC_SIG = 101010256;
}
