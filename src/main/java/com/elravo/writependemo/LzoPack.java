/*
 * Loads the native lzo library when the class initializes, and pack forwards its four arguments to
 * a native routine and returns its int result unchanged.
 */
package com.elravo.writependemo;

public class LzoPack {

    static {
        System.loadLibrary( "lzo" );
    }

    private native static int native_lzopack( String inpath, String outpath, int level, int mode );

    public static int pack( String inpath, String outpath, int level, int mode ) {
        return native_lzopack( inpath, outpath, level, mode );
    }
}
