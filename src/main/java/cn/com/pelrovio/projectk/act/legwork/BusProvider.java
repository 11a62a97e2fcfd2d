package cn.com.pelrovio.projectk.act.legwork;

import com.squareup.otto.Bus;

/** The app's one otto bus (main-thread enforcer). */
public final class BusProvider {
	private static final Bus BUS = new Bus();

	private BusProvider() {
	}

	public static Bus getInstance() {
		return BUS;
	}
}
