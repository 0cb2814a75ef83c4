/*
 * Tests the personal info screen: field edits through the shared input dialog with their
 * validation toasts, picking and uploading an avatar, saving to local storage and the backend,
 * logout, a saved profile without info, and the camera path that must hand the photo to a cropper.
 * edit() opens a row's dialog, types into its ed_name field and presses the positive button, which
 * is the order every edit needs.
 */
package com.eldaria.carwash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;

import com.eldaria.carwash.dmy.Activity_Personal_info;
import com.eldaria.carwash.login.Activity_Login;
import com.eldaria.carwash.net.LocalDateManager;
import com.eldaria.utils.SPUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PersonalInfoTest extends AppTestSupport {

	private static void edit(Activity a, int row, String value) {
		click(a.findViewById(row));
		((EditText) dialog().findViewById(R.id.ed_name)).setText(value);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void editedProfileAndAvatarAreUploadedAndSaved() throws Exception {
		login("13800000007");
		Activity_Personal_info info = start(Activity_Personal_info.class);
		assertEquals("孙七", text(info, R.id.tv_Qname));
		assertEquals("浙F77777", text(info, R.id.tv_carcode));

		edit(info, R.id.ll_name, "孙小七");
		// An invalid plate and a short phone each produce their own toast, which ends with a
		// space, and the field is then edited again with a valid value.
		edit(info, R.id.ll_carcode, "abc");
		assertEquals("请输入正确的车牌号 ", toast());
		// The plate is typed in lower case, and after saving, local storage must hold it in upper
		// case.
		edit(info, R.id.ll_carcode, "浙a99999");
		edit(info, R.id.ll_conectphone, "12345");
		assertEquals("请输入正确的手机号 ", toast());
		edit(info, R.id.ll_conectphone, "13912345678");
		assertEquals("13912345678", text(info, R.id.tv_phone));
		click(info.findViewById(R.id.ll_carcolor));
		// Index 3 of the color list is expected to be the color shown afterwards.
		chooseItem(3);
		assertEquals("红色", text(info, R.id.tv_carcolor));
		edit(info, R.id.ll_carmodel, "比亚迪");

		pickPhoto(info, R.id.ll_head);
		click(info.findViewById(R.id.tv_save));
		assertEquals("修改成功", toast());
		assertEquals("孙小七", LocalDateManager.getUserName(info));
		assertEquals("浙A99999", LocalDateManager.getUserCar(info));
		assertEquals("红色", LocalDateManager.getUserColor(info));
		String photo = LocalDateManager.getIconNetPath(info);
		// The saved photo path must point into the upload folder with a member7 name prefix, and
		// it must be downloadable.
		assertTrue(photo, photo.startsWith("http://api.carwash.example:8080/xc/upload/member7"));
		assertTrue(get(photo).length() > 0);
		// Logging in directly with the stored hashed password returns the member record, whose
		// model must be the edited value.
		JsonObject member = post("memberLogin.shtml", "m_phone", "13800000007", "m_password",
				"e10adc3949ba59abbe56e057f20f883e").getAsJsonObject("data").getAsJsonObject("info");
		assertEquals("比亚迪", member.get("m_model").getAsString());

		click(info.findViewById(R.id.btn_exit));
		// The negative button confirms logout, which starts the login screen and finishes this
		// one.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Activity_Login.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertTrue(info.isFinishing());
	}

	@Test
	public void savedUserWithoutInfoOpensAnEmptyForm() {
		// A saved user of {} has no info object, and the form must still open with an empty name.
		SPUtils.put(RuntimeEnvironment.getApplication(), "userinfo", "{}");
		Activity_Personal_info info = start(Activity_Personal_info.class);
		assertEquals("", text(info, R.id.tv_Qname));
	}

	@Test
	public void takenPhotoGoesToTheCropperToo() throws Exception {
		login("13800000007");
		Activity_Personal_info info = start(Activity_Personal_info.class);
		click(info.findViewById(R.id.ll_head));
		click(popup().findViewById(R.id.btn_tack_photos));
		// Taking a photo starts the camera for a result. The reply carries a 30 by 30 bitmap in
		// its data extra.
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap shot = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		// That result must be forwarded as a crop request whose data URI points to a non-empty
		// file, so the bitmap is written to disk before cropping.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue(new java.io.File(crop.getData().getPath()).length() > 0);
	}
}
