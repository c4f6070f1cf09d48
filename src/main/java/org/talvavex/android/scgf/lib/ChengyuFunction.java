/*
 * Lazily creates a single shared instance that keeps the first Context passed to it and that
 * context's package name; later contexts are ignored. function_2 returns value unchanged, whatever
 * id is.
 */
package org.talvavex.android.scgf.lib;

import android.content.Context;

public class ChengyuFunction {
    private static ChengyuFunction instance;
    private Context context;
    private String packageName = "";
    private String fallbackString = null;
    private ChengyuFunction(Context context) {
        this.context = context;
        packageName = context.getPackageName();
    }
    public static ChengyuFunction getInstance(Context context) {
        if (instance == null) {
            instance = new ChengyuFunction(context);
        }
        return instance;
    }

    public String function_2(int id, String value)
            throws Exception
    {
        return value;
    }

}
