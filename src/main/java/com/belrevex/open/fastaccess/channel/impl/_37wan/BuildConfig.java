package com.belrevex.open.fastaccess.channel.impl._37wan;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
