package com.melteno.lib.beans;

/**
 * A plain result sent to script through Gson: errCode 0 means success.
 */
public class CommonResult {
    public int errCode;
    public String errMsg;

    /**
     * Gson writes both fields by their names, so renaming one changes the JSON the script reads.
     */
    public CommonResult(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
}
