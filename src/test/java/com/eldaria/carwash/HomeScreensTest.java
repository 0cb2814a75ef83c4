/*
 * Drives the appointment, notice and loading-dialog screens after a member has logged in, and
 * checks toasts, dialog lists and list rows. Each test opens one activity and takes the user
 * actions in the order the screen needs, such as choosing a company before a date.
 */
package com.eldaria.carwash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.eldaria.carwash.ahome.Activity_Appointment;
import com.eldaria.carwash.ahome.Activity_Notice;
import com.eldaria.utils.views.LoadDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeScreensTest extends AppTestSupport {

	@Test
	public void appointmentAtTheNearestCompanyIsSent() throws Exception {
		login("13800000001");
		Activity_Appointment appointment = start(Activity_Appointment.class);
		assertEquals("13800000001", text(appointment, R.id.tv_tel));
		// Submitting before a company, date or phone has been chosen must be refused, so the
		// failure toast is checked before the form is filled in.
		click(appointment.findViewById(R.id.button1));
		assertEquals("提交失败", toast());

		click(appointment.findViewById(R.id.ll_1));
		assertEquals("南湖汽车养护中心", dialog().getListView().getAdapter().getItem(0));
		chooseItem(0);
		click(appointment.findViewById(R.id.ll_2));
		// The date list must start with today, so the expected string is built from the clock with
		// the same yyyy-MM-dd pattern when the test runs.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, dialog().getListView().getAdapter().getItem(0));
		// Index 1 picks the entry after today, since index 0 was just checked to be today.
		chooseItem(1);
		click(appointment.findViewById(R.id.ll_4));
		((TextView) dialog().findViewById(R.id.ed_name)).setText("13912345678");
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		type(appointment, R.id.tv_content, "下午到店");
		click(appointment.findViewById(R.id.button1));
		assertEquals("提交成功", toast());
		assertTrue(appointment.isFinishing());
	}

	@Test
	public void noticesListTheMembersMessages() throws Exception {
		login("13800000001");
		Activity_Notice notice = start(Activity_Notice.class);
		ListView list = (ListView) notice.findViewById(R.id.lv_notice);
		// This member has two messages, and the text of row 1, the second one, is checked.
		assertEquals(2, list.getCount());
		assertEquals("您的订单已完成，欢迎评价", ((TextView) row(list, 1).findViewById(R.id.TextView02)).getText());
	}

	@Test
	public void loadingDialogShowsWhileARequestRunsAndOnlyOneAtATime() throws Exception {
		login("13800000001");
		// create() alone already starts the notice request, so the loading dialog must be showing
		// before the looper runs. settle() then lets the request finish and the dialog close.
		Robolectric.buildActivity(Activity_Notice.class).create();
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first instanceof LoadDialog && first.isShowing());
		settle();
		assertFalse(first.isShowing());

		Activity_Notice notice = Robolectric.buildActivity(Activity_Notice.class).create().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		// Starting the loading dialog again while this screen's dialog exists must leave that
		// earlier dialog closed, so at most one shows at a time. stop() then closes the newest
		// one.
		LoadDialog.start(notice);
		assertFalse(loading.isShowing());
		LoadDialog.stop();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
