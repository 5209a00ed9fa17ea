package com.belrevex.open.fastaccess.channel;

public final class R {
	public static final class layout {
	}

	public static final class id {
	}

}
