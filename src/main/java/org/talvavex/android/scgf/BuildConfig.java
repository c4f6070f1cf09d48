package org.talvavex.android.scgf;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
