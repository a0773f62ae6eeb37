/*
 * Logs in a seeded user, opens the reminders list from the Me tab and checks the rows shown in it.
 * It then removes the second row with two synthetic drags: one to the left to uncover the delete
 * action, and one that stays at the same point and works as a tap.
 */
package com.eldetix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldetix.dating.AttentionActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** My start reminders; a swipe shows "删除", which removes the reminder. */
@RunWith(AppTestRunner.class)
public class AttentionTest {

	@Before
	public void setUp() throws Exception {
		Phone.boot();
	}

	/**
	 * Reads only the child views that are laid out, so it reports the visible rows in screen
	 * order.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.render_type)).getText().toString());
		}
		return names;
	}

	@Test
	public void swipeDeletesReminder() throws Exception {
		Phone.login("13800000002", "123456");
		MainActivity main = Phone.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		Phone.settle();
		main.findViewById(R.id.index_mine).performClick();
		Phone.settle();
		main.findViewById(R.id.layout_render).performClick();
		AttentionActivity reminders = Phone.next(main);
		Phone.settle();
		ListView list = reminders.findViewById(R.id.attention_list);
		assertEquals(Arrays.asList("青花瓷器专场", "玉器铜器专场", "紫砂茶器专场"), names(list));
		// The middle row, 玉器铜器专场, is shown as expired.
		assertEquals("已过期", ((TextView) list.getChildAt(1).findViewById(R.id.render_available)).getText());

		// 左滑第二行露出“删除”，点它
		View row = list.getChildAt(1);
		// Aims at the vertical middle of the second row, 10 px in from the list's right edge.
		float y = row.getTop() + row.getHeight() / 2f, right = list.getWidth() - 10;
		// A 200 px drag to the left slides the row open to show 删除.
		Phone.drag(list, right, y, right - 200, y);
		// A drag that starts and ends at the same point acts as a tap on the uncovered 删除.
		Phone.drag(list, right, y, right, y);
		Phone.settle();
		// Only the second reminder is gone, and the other two keep their order.
		assertEquals(Arrays.asList("青花瓷器专场", "紫砂茶器专场"), names(list));
	}
}
