/*
 * Tests login, registration, password recovery and password change through their activities,
 * checking each validation toast and then confirming the outcome directly against the backend.
 * loginFlag posts the same login request the app makes, with the password hashed by MD5Manager, so
 * a test can prove which password the stored member now accepts. submit fills both login fields
 * and presses the button, so one activity instance can be reused for many attempts.
 */
package com.eldaria.carwash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldaria.carwash.login.Activity_Forget_Password;
import com.eldaria.carwash.login.Activity_Login;
import com.eldaria.carwash.login.Activity_Register;
import com.eldaria.carwash.login.Activity_Update_Password;
import com.eldaria.carwash.net.LocalDateManager;
import com.eldaria.utils.MD5Manager;

import org.junit.Test;

public class LoginTest extends AppTestSupport {

	/**
	 * Returns the flag field of the login response. The tests read "1" as accepted and "0" as
	 * refused.
	 */
	private static String loginFlag(String phone, String password) throws Exception {
		return post("memberLogin.shtml", "m_phone", phone, "m_password", MD5Manager.getMd5Code(password))
				.get("flag").getAsString();
	}

	private static void submit(Activity_Login login, String phone, String password) {
		type(login, R.id.ed_mobile, phone);
		type(login, R.id.ed_passwords, password);
		click(login.findViewById(R.id.btn_login));
	}

	@Test
	public void loginSavesTheUserAndTheAccountTabShowsThePhone() {
		Activity_Login login = start(Activity_Login.class);
		submit(login, "13800000001", "123456");
		assertEquals("登陆成功", toast());
		assertTrue(login.isFinishing());
		// A stored user ID of "1" shows that the logged-in member was written to local storage.
		assertEquals("1", LocalDateManager.getUserID(login));

		MainTabActivity main = start(MainTabActivity.class);
		// toFragement is static and switches the tab of the activity just started. settle then
		// lets the account fragment show the saved phone.
		MainTabActivity.toFragement(MainTabActivity.Tab4);
		settle();
		assertEquals("13800000001", text(main, R.id.tv_phone));
	}

	@Test
	public void loginChecksInputAndTheServerAnswer() {
		Activity_Login login = start(Activity_Login.class);
		// Each row holds a phone, a password and the expected toast. The rows cover an empty
		// phone, a phone that is too short, a phone not starting with 1, an empty password, a
		// five-character password, a wrong password and an unknown account.
		String[][] cases = {{"", "123456", "请输入手机号"}, {"1380000", "123456", "请输入正确的手机号"},
				{"23800000001", "123456", "请输入正确的手机号"}, {"13800000001", "", "请输入密码"},
				{"13800000001", "12345", "密码不得少于6位"}, {"13800000001", "654321", "对不起密码错误"},
				{"13900000009", "123456", "该帐号不存在,请注册后登录"}};
		for (String[] c : cases) {
			submit(login, c[0], c[1]);
			// The phone/password pair is the assertion message, so a failing row can be
			// identified.
			assertEquals(c[0] + "/" + c[1], c[2], toast());
		}
		// After only failed attempts no user ID has been stored, so the saved value is empty.
		assertEquals("", LocalDateManager.getUserID(login));
	}

	@Test
	public void registerSendsTheCodeAndCreatesTheMember() throws Exception {
		Activity_Register register = start(Activity_Register.class);
		type(register, R.id.et_register_mobile, "13900000001");
		click(register.findViewById(R.id.btn_get_validate));
		assertEquals("发送成功,请稍等", toast());
		// The code that was sent is read back from the SMS endpoint and must be six characters
		// long.
		String code = get("http://sms.carwash.example/sms.php?mobile_checks=13900000001");
		assertEquals(6, code.length());

		// A wrong code is typed on purpose. Choosing between two fixed six-character strings
		// guarantees it never equals the real code.
		type(register, R.id.et_register_validate, code.equals("000000") ? "111111" : "000000");
		type(register, R.id.et_register_password, "abcdef");
		type(register, R.id.et_register_password2, "abcdef");
		click(register.findViewById(R.id.btn_register));
		assertEquals("验证码不正确", toast());
		// Even with the right code, a confirmation that differs from the password is refused
		// before the member is created.
		type(register, R.id.et_register_validate, code);
		type(register, R.id.et_register_password2, "abcdeg");
		click(register.findViewById(R.id.btn_register));
		assertEquals("两次密码输入不正确，请确认", toast());
		type(register, R.id.et_register_password2, "abcdef");
		click(register.findViewById(R.id.btn_register));
		assertEquals("注册成功", toast());
		assertEquals(Activity_Login.class.getName(), nextStarted().getComponent().getClassName());
		// Logging in with the new password through the backend proves the member was stored.
		assertEquals("1", loginFlag("13900000001", "abcdef"));

		// Pressing register again for the same phone must be refused as a duplicate.
		click(register.findViewById(R.id.btn_register));
		assertEquals("该用户已存在", toast());
	}

	@Test
	public void forgottenPasswordIsReplaced() throws Exception {
		Activity_Forget_Password forget = start(Activity_Forget_Password.class);
		type(forget, R.id.et_register_mobile, "13800000005");
		click(forget.findViewById(R.id.btn_get_validate));
		type(forget, R.id.et_register_validate, get("http://sms.example/sms.php?mobile_checks=13800000005"));
		type(forget, R.id.et_register_password, "654321");
		click(forget.findViewById(R.id.btn_register));
		// An empty confirmation field is refused with its own message.
		assertEquals("请再次输入密码", toast());
		type(forget, R.id.et_register_password2, "654321");
		click(forget.findViewById(R.id.btn_register));
		assertEquals("修改成功", toast());
		// The new password must now log in and the old one must not.
		assertEquals("1", loginFlag("13800000005", "654321"));
		assertEquals("0", loginFlag("13800000005", "123456"));
	}

	@Test
	public void changedPasswordIsNeededToLogIn() throws Exception {
		login("13800000004");
		Activity_Update_Password update = start(Activity_Update_Password.class);
		type(update, R.id.et_register_password, "000000");
		type(update, R.id.et_register_password2, "888888");
		type(update, R.id.et_register_password3, "888888");
		click(update.findViewById(R.id.btn_register));
		// A wrong current password is refused even though both new entries match.
		assertEquals("修改失败", toast());
		type(update, R.id.et_register_password3, "888889");
		click(update.findViewById(R.id.btn_register));
		// New entries that differ give a separate message from a wrong current password.
		assertEquals("两次密码输入不正确，请确认", toast());

		// The right current password with matching new entries succeeds and closes the screen.
		type(update, R.id.et_register_password, "123456");
		type(update, R.id.et_register_password3, "888888");
		click(update.findViewById(R.id.btn_register));
		assertEquals("修改成功", toast());
		assertTrue(update.isFinishing());
		assertEquals("1", loginFlag("13800000004", "888888"));
		assertEquals("0", loginFlag("13800000004", "123456"));
	}
}
