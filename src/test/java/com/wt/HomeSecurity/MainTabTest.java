package com.wt.HomeSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.wt.host.AlarmBox;
import com.wt.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(HostRunner.class)
public class MainTabTest {
	@Test
	public void startsBothTabsLinksTheBoxAndShowsFourZones() throws Exception {
		AlarmBox box = AlarmBox.pair();
		HomeSecurity home = Link.start(box);
		assertTrue(Link.got(box, 0xA5));
		GridView grid = home.findViewById(R.id.gridview);
		assertEquals(4, grid.getAdapter().getCount());
	}
}
