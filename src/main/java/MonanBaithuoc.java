/*
 * Runs the form-based screens of a MIDlet whose start screen is a HerbMenuCanvas: a two-way search
 * between illnesses and foods, help pages, a data-entry form, an SMS send form and a registration
 * flow. Each static show method takes the screen to return to, builds a fresh Form, stores it in
 * mainForm or registerForm and makes this instance its command listener. The two commandAction
 * methods dispatch by object identity on the shared Command and Form fields, run lookups through
 * the remedy tables, check registration codes against HerbMenuCanvas.checksum, and start task
 * threads that end in sendSms. State lives in static fields shared by all these methods and
 * refreshed from HerbMenuCanvas at the top of each show method, and most visible text passes
 * through removeDiacritics.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class MonanBaithuoc extends MIDlet implements CommandListener,
		ItemCommandListener {
	/**
	 * Set by the constructor; every static method uses it for Display lookups and as the command
	 * listener, so none of them can run before the MIDlet is constructed.
	 */
	private static MonanBaithuoc instance;
	/**
	 * Shown by startApp; the forms return to whatever screen their show method was given, not to
	 * this field directly.
	 */
	private static HerbMenuCanvas mainScreen = new HerbMenuCanvas();
	/**
	 * Local copy of HerbMenuCanvas.registered, refreshed by the show methods; a successful
	 * registration writes HerbMenuCanvas.registered, not just this copy.
	 */
	private static boolean registered = false;
	/**
	 * Set only after all parts of a message were sent, and read after the connection closes to
	 * decide whether an SMS registration succeeded.
	 */
	private static boolean smsSent = false;
	/**
	 * Wrong registration codes entered; mirrored in HerbMenuCanvas.styleIndex so the count
	 * survives rebuilding the form, and five or more locks code entry.
	 */
	private static int wrongAttempts = 0;
	private static Command backCommand, okCommand, sendCommand, saveCommand,
			sendSmsCommand, sendIdCommand;
	/**
	 * The current search, help or data-entry form; the back and alert handling use null here to
	 * fall back to registerForm.
	 */
	private static Form mainForm = null;
	private static Form registerForm = null;
	private static Form sendForm;
	/**
	 * Screen restored when the user backs out of mainForm or registerForm.
	 */
	private static Displayable previousScreen = null;
	private static TextField contentField;
	private static TextField usageField;
	/**
	 * Last search result; the SMS button sends its text, so it must be non-null before the send
	 * button is pressed, which showSearchForm ensures.
	 */
	private static StringBuffer resultBuffer;
	private static TextField searchField;
	static TextField inputField;
	static int charCount = 0;
	static int idKey = 0;
	/**
	 * True keeps Vietnamese diacritics; false makes removeDiacritics strip them. Copied from
	 * HerbMenuCanvas.vietnameseMode by each show method.
	 */
	public static boolean accented = true;
	private static ItemCommandListener itemListener;
	static StringItem countItem;
	/**
	 * With charCount at 0 this starts as "0/1"; later it holds either the characters and SMS parts
	 * or the remaining code attempts.
	 */
	static String countText = charCount + "" + "/" + (1 + charCount / 64);
	static String confirmCode = "ANBENH";
	static String serviceNumber = "xxxx";
	private static String defaultNumber = "0900000001";
	/**
	 * The alert currently shown; back handling compares the displayed screen against it to return
	 * to the form beneath.
	 */
	private static Alert resultAlert;

	public MonanBaithuoc() {
		instance = this;
	}

	@Override
	public void startApp() {
		// Must be set before any show method runs, since the send buttons register this listener
		// for their item commands.
		itemListener = this;
		Display.getDisplay(this).setCurrent(mainScreen);
	}

	/**
	 * Builds one of three forms: a licence notice when registered, an SMS-registration prompt when
	 * num is -1, otherwise a code-entry form. The licence check comes first, so num matters only
	 * for unregistered users. The result is used by showRegisterForm and answered by
	 * commandAction(Command, Displayable).
	 */
	private static Form buildRegisterForm(int num) {
		registered = HerbMenuCanvas.registered;
		String regDateStr = "+Bạn xác định có đúng ngày hôm nay là: "
				+ HerbMenuCanvas.day + "/" + HerbMenuCanvas.month + "/"
				+ HerbMenuCanvas.year + "?";

		backCommand = new Command(removeDiacritics("Trở về", accented),
				Command.EXIT, 2);

		if (registered) {
			Form form = new Form(removeDiacritics(
					"Bản quyền sử dụng", accented));

			String txt = removeDiacritics(
					"+Bạn đã đăng ký sử dụng:\n- Có quyền tra 100% dữ liệu.\n"
							+ "-Thời hạn là mãi mãi!\n Cám ơn Bạn đã sử dụng ứng dụng này!\n"
							+ "+Tác giả: Trần Văn An\n-Quận Mẫu, Tỉnh Mẫu\n-Mobile 0900000000.", accented);

			form.append(txt);

			form.addCommand(backCommand);
			form.setCommandListener(instance);

			return form;
		} else {
			if (num == -1) {

				String str = "+Bạn nhấn nút <Đăng ký> để gửi một tin nhắn tới "
						+ serviceNumber
						+ ", giá 15000 đồng để đăng ký sử dụng.\n"
						+ " Thời hạn sử dụng là mãi mãi.";
				str = removeDiacritics(str, accented);
				okCommand = new Command(removeDiacritics(
						"Đăng ký", accented), Command.OK, 1);
				Form form = new Form(removeDiacritics("Đăng ký sử dụng",
						accented));

				form.append(str);

				form.addCommand(okCommand);
				form.addCommand(backCommand);
				form.setCommandListener(instance);

				return form;
			}
		}
		StringBuffer sbGuide = new StringBuffer();
		// Both values come from HerbMenuCanvas, so the shown ID key and the attempt count are the
		// canvas's, not ones computed here.
		idKey = HerbMenuCanvas.seed;
		wrongAttempts = HerbMenuCanvas.styleIndex;
		okCommand = new Command(removeDiacritics("OK", accented),
				Command.OK, 1);
		inputField = new TextField(removeDiacritics("Nhập số đăng ký: ", accented), "",
				6, TextField.NUMERIC);
		// Remaining attempts, clamped at zero; for example 2 wrong entries give "3." and 7 give
		// "0.".
		int numb;
		if ((numb = (5 - wrongAttempts)) < 0)
			numb = 0;
		countText = numb + "" + ".";
		countItem = new StringItem(removeDiacritics(
				"Số lần được nhập: ", accented), countText);

		Form form = new Form(removeDiacritics("Đăng ký sử dụng", accented),
				new Item[] { inputField, countItem });

		// The send button reuses the static sendItem shared with showSearchForm, so building this
		// form replaces the search form's button object.
		if (wrongAttempts < 5) {
			sendIdCommand = new Command(removeDiacritics("Gửi tin",
							accented), Command.ITEM, 1);
			sendItem = new StringItem(removeDiacritics(
					"Gửi IDkey ... ",
					accented), removeDiacritics(
					"Tới Tác giả", accented),
					StringItem.BUTTON);

			sendItem.setDefaultCommand(sendIdCommand);
			sendItem.setItemCommandListener(itemListener);

			sendItem.setLayout(StringItem.LAYOUT_LEFT
					| StringItem.LAYOUT_SHRINK);

			sbGuide.append(removeDiacritics(regDateStr, accented));

		}

		if (wrongAttempts < 5) {

			String txt = removeDiacritics(
					"\n+Số IDkey của Bạn là: "
							+ idKey
							+ "\n+Hãy nhập số đăng ký rồi nhấn nút OK.\n"
							+ "+Bạn chỉ cần đăng ký một lần rồi dùng mãi mãi!\n"
							+ "+Bạn có thể gửi số IDkey bằng tin nhắn trực tiếp từ nút <Gửi IDkey... tới Tác giả> ngay dưới đây để nhận số đăng ký!",
					accented);

			sbGuide.append(txt);

			form.addCommand(okCommand);
		}

		if (wrongAttempts >= 5) {
			String txt = removeDiacritics("+Bạn đã nhập sai "
					+ wrongAttempts
					+ " lần.\n+Muốn dùng tiếp xin vui lòng cài lại ứng dụng!", accented);
			sbGuide.append(txt);
		}

		// Guide text goes after the field and counter given to the constructor, then the button,
		// so the button is the last item when present.
		form.append(sbGuide.toString());
		if (wrongAttempts < 5)
			form.append(sendItem);
		form.addCommand(backCommand);

		form.setCommandListener(instance);
		return form;
	}

	/**
	 * Picks the SMS-registration form when the canvas year is below the threshold in the code,
	 * otherwise the code-entry form; the same year test in commandAction decides what OK does.
	 */
	public static void showRegisterForm(Displayable prev) {
		accented = HerbMenuCanvas.vietnameseMode;
		registered = HerbMenuCanvas.registered;
		previousScreen = prev;
		if (HerbMenuCanvas.year < 2012) {
			registerForm = buildRegisterForm(-1);
		} else {
			registerForm = buildRegisterForm(0);
		}
		Display.getDisplay(instance).setCurrent(registerForm);
	}

	/**
	 * The Ghi command only returns in commandAction, so this form collects input but keeps
	 * nothing.
	 */
	public static void showNewDataForm(Displayable prev) {
		accented = HerbMenuCanvas.vietnameseMode;
		backCommand = new Command(removeDiacritics("Trở về", accented),
				Command.EXIT, 2);

		previousScreen = prev;
		String src = "Trị bệnh => Thức ăn";
		String promptStr1 = "Nhập tên bệnh:";
		String promptStr2 = "Nhập tên thức ăn:";
		String usageStr = "Cách dùng:";

		saveCommand = new Command("Ghi", Command.OK, 1);

		contentField = new TextField(removeDiacritics(promptStr2, accented), "",
				120, TextField.ANY);
		usageField = new TextField(removeDiacritics(usageStr, accented), "", 200,
				TextField.ANY);
		searchField = new TextField(removeDiacritics(promptStr1, accented), "", 120,
				TextField.ANY);

		Form form = new Form(removeDiacritics("Nhập dữ liệu mới " + src, accented));

		form.append(searchField);
		form.append(contentField);
		form.append(usageField);
		String txt = "Chức năng này sẽ được tác giả nâng cấp trong tương lai gần!";
		txt = removeDiacritics(txt, accented);
		form.append(txt);
		form.addCommand(saveCommand);
		form.addCommand(backCommand);

		form.setCommandListener(instance);
		mainForm = form;
		Display.getDisplay(instance).setCurrent(mainForm);
	}

	/**
	 * Page 0 gets the usage-guide title and any other page the introduction title, while only page
	 * 1 gets the introduction text, so a page such as 2 shows the guide under the introduction
	 * title.
	 */
	public static void showHelpForm(Displayable prev, int page) {
		accented = HerbMenuCanvas.vietnameseMode;
		backCommand = new Command(removeDiacritics("Trở về", accented),
				Command.EXIT, 2);
		previousScreen = prev;
		String str;

		str = "Giới thiệu";
		registered = HerbMenuCanvas.registered;

		if (page == 0) {
			str = "Hướng dẫn sử dụng";
		}

		Form form = new Form(removeDiacritics(str, accented));
		StringBuffer sb = new StringBuffer();
		// 1 shows the introduction, anything else the usage guide
		if (page == 1) {
			sb.append(" Đây là ứng dụng MÓN ĂN BÀI THUỐC có khả năng tra cứu nhanh chóng những món ăn bài thuốc dựa theo các tài liệu có uy tín.\n");
			sb.append(" Người dùng có thể tra từ bệnh để tìm các món ăn hỗ trợ chữa bệnh, hoặc ngược lại từ món ăn sẽ hỗ trợ cho bệnh nào, nhận biết những món ăn, cách làm và công dụng của nó.\n");
			sb.append(" Ứng dụng này rất hữu ích cho người nội trợ hằng mong xây tổ ấm gia đình hay những ai tự biết quan tâm đến sức khỏe của mình.\n Tác giả: Trần Văn An.");
			sb.append("\n Mobile: 0900000000.");

		} else {
			sb.append("+ Chọn ý muốn tra cứu bằng cách nhấn nút <Bệnh->Thức ăn> để tra từ bệnh để tìm thức ăn. Nhấn nút <Thức ăn-> Bệnh> để tra từ thức ăn cho bệnh.");
			sb.append(" Sau đó nhấn phím số 1 để tra cứu.\n");

			sb.append("+ Dùng phím số 0 để thay đổi màu nền, khi Menu hiện thì thay đổi nền Menu.\n");

			sb.append("+ Khi Menu hiện ra dùng phím Trái/Phải hoặc 7-8-9 để thay đổi vị trí Menu.\n");

			sb.append("+ Chỉ cần nhập tên thức ăn hay tên bệnh gợi nhớ rồi nhấn nút <Tra> là sẽ cho ra kết quả!\n");

			if (!registered) {
				sb.append("+ Bạn chưa đăng ký sử dụng nên chỉ dùng được khoảng 30% nội dung!\n");
			} else {
				sb.append("+ Bạn đã đăng ký sử dụng và dùng được 100% nội dung!\n");

			}

		}

		form.append(removeDiacritics(sb.toString(), accented));

		form.addCommand(backCommand);
		form.setCommandListener(instance);
		mainForm = form;
		Display.getDisplay(instance).setCurrent(mainForm);
	}

	private static StringItem sendItem;

	/**
	 * Search mode 1 searches illness to food and every other value food to illness. Items are
	 * appended as field, button, spacer and text, putting the result text at index 3, which
	 * commandAction relies on when it replaces that item.
	 */
	public static void showSearchForm(Displayable prev) {
		accented = HerbMenuCanvas.vietnameseMode;
		registered = HerbMenuCanvas.registered;
		sendItem = new StringItem(removeDiacritics("Gửi tin ", accented),
				removeDiacritics("SMS", accented), StringItem.BUTTON);
		sendSmsCommand = new Command(removeDiacritics("Gửi tin", accented), Command.ITEM, 1);

		sendItem.setDefaultCommand(sendSmsCommand);
		sendItem.setItemCommandListener(itemListener);

		sendItem.setLayout(StringItem.LAYOUT_LEFT
				| StringItem.LAYOUT_SHRINK);
		previousScreen = prev;
		String src;
		if (HerbMenuCanvas.searchMode != 1)
			src = "Thức ăn -> Trị bệnh";
		else
			src = "Trị bệnh -> Thức ăn";
		String promptStr = "Nhập tên thức ăn";
		if (HerbMenuCanvas.searchMode == 1)
			promptStr = "Nhập tên bệnh";

		okCommand = new Command("Tra", Command.OK,
				1);
		backCommand = new Command(removeDiacritics("Trở về", accented), Command.EXIT, 2);

		searchField = new TextField(removeDiacritics(promptStr, accented), "", 40, TextField.ANY);
		resultBuffer = new StringBuffer();

		// When the canvas marks its data invalid, a warning replaces the hint and the Tra command
		// is never added, so no search can run.
		if (HerbMenuCanvas.valid) {
			resultBuffer.append(removeDiacritics("Chỉ cần nhập tên gợi nhớ, càng gần đúng càng tốt (nên dùng chữ thường) rồi nhấn <Tra>...",
							accented));
		} else
			resultBuffer.append(removeDiacritics("Có thể Bạn đang dùng một bản copy không hợp lệ từ điện thoại khác hoặc/ và thẻ nhớ của Bạn có lỗi không truy cập được dữ liệu...",
							accented));

		Spacer sp = new Spacer(15, 15);

		Form form = new Form(removeDiacritics("Tra cứu " + src, accented));

		form.append(searchField);
		form.append(sendItem);
		form.append(sp);
		form.append(resultBuffer.toString());

		if (HerbMenuCanvas.valid)
			form.addCommand(okCommand);
		form.addCommand(backCommand);

		form.setCommandListener(instance);

		mainForm = form;
		Display.getDisplay(instance).setCurrent(mainForm);
	}

	/**
	 * Handles the button commands: the SMS button opens a send form prefilled with the current
	 * result, the ID-key button starts SendIdKeyTask, and back returns to previousScreen.
	 */
	public void commandAction(Command comm, Item item) {
		if (comm == sendSmsCommand) {
			// open the form for sending the current result by SMS

			String sendStr = resultBuffer.toString();
			if (sendStr.length() == 0) {
				sendStr = "Khuyến nghị Bạn sử dụng Món ăn bài thuốc!\nTác giả: Trần Văn An"
						+ "\nMobile: 0900000000";
			}
			sendStr = removeDiacritics(sendStr, accented);

			sendCommand = new Command(removeDiacritics(
					"Gửi", accented), Command.OK, 1);
			inputField = new TextField(removeDiacritics("Số ĐT đến: ", accented),
					defaultNumber, 15, TextField.PHONENUMBER);
			// The content field's maximum size equals the prefilled text length, so the message
			// cannot grow past it.
			contentField = new TextField("", sendStr, sendStr.length(), TextField.ANY);

			charCount = sendStr.length();

			// Parts are counted at 160 characters without diacritics and 70 with them; for example
			// 150 accented characters give 1 + 149 / 70 = 3.
			if (!accented) {
				countText = "" + charCount + "/" + (1 + (charCount - 1) / 160);
			} else {
				countText = "" + charCount + "/" + (1 + (charCount - 1) / 70);
			}

			countItem = new StringItem(removeDiacritics("Nội dung gửi: ", accented),
					countText);

			Form form = new Form(removeDiacritics("Gửi tin nhắn", accented), new Item[] {
					inputField, countItem, contentField });
			form.setItemStateListener(new ItemStateWatcher());
			form.addCommand(sendCommand);
			form.addCommand(backCommand);

			form.setCommandListener(instance);
			sendForm = form;
			Display.getDisplay(instance).setCurrent(sendForm);
		}

		else if (comm == sendIdCommand) {
			// send the ID key to the author
			Thread runner = new Thread(new SendIdKeyTask(this));
			runner.start();

		} else if (comm == backCommand) {
			Display.getDisplay(this).setCurrent(previousScreen);
		}
	}

	/**
	 * Handles form and alert commands. Commands are matched by identity, so a form's back command
	 * must be the same object as the current backCommand field; each show method creates a fresh
	 * one and buildAlert attaches the field's current value.
	 */
	public void commandAction(Command comm, Displayable disp) {

		try {
			// Alerts can report DISMISS_COMMAND instead of the attached back command, so both lead
			// back.
			if (comm == backCommand || comm == Alert.DISMISS_COMMAND) {
				if (disp == sendForm || disp == resultAlert) {
					resultAlert = null;
					sendForm = null;
					if (mainForm != null) {
						mainForm.setCommandListener(instance);
						Display.getDisplay(this).setCurrent(mainForm);
					} else if (registerForm != null) {
						registerForm.setCommandListener(instance);
						Display.getDisplay(this).setCurrent(registerForm);
					}
					return;
				} else if (disp == mainForm || disp == registerForm) {
					registerForm = null;
					mainForm = null;
					Display.getDisplay(this).setCurrent(previousScreen);
					return;
				}
			} else if (comm == saveCommand) {
				// saving new data is not implemented
				return;
			}

			else if (comm == okCommand) {
				// OK on the search form searches; OK on the registration form either starts SMS
				// registration or checks an entered code.
				if (disp == mainForm) {
					if (searchField.getString().trim().length() == 0) {
						// Item 3 is the text after field, button and spacer, so the warning
						// replaces the previous message instead of piling up.
						mainForm.delete(3);

						String str = "Bạn nên nhập nội dung cần tìm!";
						str = removeDiacritics(str, accented);
						mainForm.append(str);
						return;
					}
					String ts = searchField.getString();

					// upper-case letters with diacritics and their lower-case forms
					String vSource = "ÁÀẢÃẠÂẤẦẨẪẬĂẮẰẲẴẶÉÈẺẼẸÊẾỀỂỄỆƯỨỪỬỮỰÔỐỒỔỖỘƠỚỜỞỠỢÝỲỶỸỴÍÌỈĨỊĐ";
					String vDest = "áàảãạâấầẩẫậăắằẳẵặéèẻẽẹêếềểễệưứừửữựôốồổỗộơớờởỡợýỳỷỹỵíìỉĩịđ";

					String s = "";

					// Each character is lowered on its own: listed accented capitals map by
					// matching index into vDest, and all others go through String.toLowerCase.
					for (int i = 0; i < ts.length(); i++) {
						char c = ts.charAt(i);
						int index;
						if ((index = vSource.indexOf(c)) >= 0) {
							s += vDest.charAt(index);
						} else {
							s += ("" + c).toLowerCase();
						}

					}

					searchField.setString(s);
					resultBuffer = new StringBuffer();

					// Mode 0 concatenates results from two lookup classes and other modes from two
					// others; when both return empty strings the not-found message is used.
					if (HerbMenuCanvas.searchMode == 0) {
						resultBuffer
								.append(RemedyLookup
										.lookupRemedy(searchField.getString()
												.trim())
										+ HerbalRemedyTable
												.lookupRemedy(searchField
														.getString().trim()));
					} else {
						resultBuffer.append(RemedyTable.lookupRemedy(searchField
								.getString().trim())
								+ RemedyFinder.findRemedy(searchField
										.getString().trim()));

					}

					if (resultBuffer.length() == 0) {
						resultBuffer
								.append(removeDiacritics("Nội dung <"
										+ s + "> không tìm thấy",
										accented));
					}

					mainForm.delete(3);
					mainForm.append(resultBuffer.toString());

				} else if (disp == registerForm) {
					String inputStr;

					// Below the year threshold OK starts the SMS registration task, but does
					// nothing while serviceNumber still equals its initial value.
					if (HerbMenuCanvas.year < 2012) {
						if (serviceNumber.equals("xxxx"))
							return;
						Thread runner = new Thread(
								new RegisterTask(this));
						runner.start();
						return;
					}
					// An empty field is treated as "1" so parseInt has a number; a value that
					// still fails to parse lands in the catch below as a generic error alert.
					if ((inputStr = inputField.getString()).length() == 0) {
						inputStr = "1";
					}

					boolean equal = (Integer.parseInt(inputStr) == HerbMenuCanvas.checksum);

					if (equal) {
						HerbMenuCanvas.registered = true;
						registerForm = null;

						Display.getDisplay(this).setCurrent(previousScreen);

						return;
					}

					// The count is written back to the canvas so buildRegisterForm reads the same
					// value next time the form is built.
					wrongAttempts++;

					HerbMenuCanvas.styleIndex = wrongAttempts;

					int numb;
					if ((numb = (5 - wrongAttempts)) < 0)
						numb = 0;
					countText = numb + "\n";
					countItem.setText(countText);

					// On the fifth wrong code the form is emptied from the last item down and left
					// with only a reinstall message and its back command.
					if (wrongAttempts >= 5) {
						registerForm.removeCommand(okCommand);
						if (sendCommand != null)
							registerForm.removeCommand(sendCommand);

						for (int k = registerForm.size() - 1; k >= 0; k--) {
							registerForm.delete(k);
						}
						String txt1 = "+Bạn nhập sai " + wrongAttempts
								+ " lần.\n" + "+Muốn dùng tiếp Bạn vui lòng cài lại "
								+ "ứng dụng!";
						registerForm.append(removeDiacritics(txt1, accented));
					}
					Alert alt = buildAlert("Bạn nhập số đăng ký sai!");

					resultAlert = alt;
					Display.getDisplay(instance).setCurrent(alt);

					return;
				}

			} else if (comm == sendCommand) {
				if (disp == sendForm) {
					Thread runner = new Thread(new SendSmsTask(this));
					runner.start();

				}
			}

		}

		catch (Exception e) {
			// Any failure in these handlers ends in a retry alert; dismissing it goes through the
			// back branch above.
			e.printStackTrace();
			resultAlert = buildAlert("Có lỗi, Bạn hãy thử lại!");
			Display.getDisplay(this).setCurrent(resultAlert);
		}

	}

	/**
	 * Accepts strings longer than three characters made of digits with an optional leading plus;
	 * "+84" alone fails on length and "+84123" passes.
	 */
	private static boolean isPhoneNumber(String s) {
		char[] ca = s.toCharArray();

		int length = ca.length;

		if (length <= 3)
			return false;
		int i = 0;
		if (ca[0] == '+') {
			i++;
		}
		for (; i < ca.length; i++) {
			if (!Character.isDigit(ca[i]))
				return false;
		}
		return true;
	}

	/**
	 * Every alert stays until dismissed and carries the current backCommand, so the back branch of
	 * commandAction can recognise it.
	 */
	private static Alert buildAlert(String content) {
		Alert alt = new Alert(removeDiacritics("Kết quả gửi tin nhắn", accented),
				removeDiacritics(content, accented),
				null, AlertType.ALARM);
		alt.addCommand(backCommand);
		alt.setCommandListener(instance);
		alt.setTimeout(Alert.FOREVER);
		return alt;
	}

	/**
	 * The parameter shadows the accented field; with true the text comes back unchanged, with
	 * false each listed lower- or upper-case accented letter becomes its base letter and other
	 * characters stay.
	 */
	public static String removeDiacritics(String text, boolean accented) {
		if (accented)
			return text;
		char[][] diacritics = { { 'á', 'a' }, { 'à', 'a' }, { 'ả', 'a' },
				{ 'ã', 'a' }, { 'ạ', 'a' }, { 'ă', 'a' }, { 'ắ', 'a' },
				{ 'ằ', 'a' }, { 'ẳ', 'a' }, { 'ẵ', 'a' }, { 'ặ', 'a' },
				{ 'â', 'a' }, { 'ấ', 'a' }, { 'ầ', 'a' }, { 'ẩ', 'a' },
				{ 'ẫ', 'a' }, { 'ậ', 'a' }, { 'é', 'e' }, { 'è', 'e' },
				{ 'ẻ', 'e' }, { 'ẽ', 'e' }, { 'ẹ', 'e' }, { 'ê', 'e' },
				{ 'ế', 'e' }, { 'ề', 'e' }, { 'ể', 'e' }, { 'ễ', 'e' },
				{ 'ệ', 'e' }, { 'ú', 'u' }, { 'ù', 'u' }, { 'ủ', 'u' },
				{ 'ũ', 'u' }, { 'ụ', 'u' }, { 'ư', 'u' }, { 'ứ', 'u' },
				{ 'ừ', 'u' }, { 'ử', 'u' }, { 'ữ', 'u' }, { 'ự', 'u' },
				{ 'í', 'i' }, { 'ì', 'i' }, { 'ỉ', 'i' }, { 'ĩ', 'i' },
				{ 'ị', 'i' }, { 'ó', 'o' }, { 'ò', 'o' }, { 'ỏ', 'o' },
				{ 'õ', 'o' }, { 'ọ', 'o' }, { 'ô', 'o' }, { 'ố', 'o' },
				{ 'ồ', 'o' }, { 'ổ', 'o' }, { 'ỗ', 'o' }, { 'ộ', 'o' },
				{ 'ơ', 'o' }, { 'ớ', 'o' }, { 'ờ', 'o' }, { 'ở', 'o' },
				{ 'ỡ', 'o' }, { 'ợ', 'o' }, { 'ý', 'y' }, { 'ỳ', 'y' },
				{ 'ỷ', 'y' }, { 'ỹ', 'y' }, { 'ỵ', 'y' }, { 'đ', 'd' },
				{ 'Á', 'A' }, { 'À', 'A' }, { 'Ả', 'A' }, { 'Ã', 'A' },
				{ 'Ạ', 'A' }, { 'Ă', 'A' }, { 'Ắ', 'A' }, { 'Ằ', 'A' },
				{ 'Ẳ', 'A' }, { 'Ẵ', 'A' }, { 'Ặ', 'A' }, { 'Â', 'A' },
				{ 'Ấ', 'A' }, { 'Ầ', 'A' }, { 'Ẩ', 'A' }, { 'Ẫ', 'A' },
				{ 'Ậ', 'A' }, { 'É', 'E' }, { 'È', 'E' }, { 'Ẻ', 'E' },
				{ 'Ẽ', 'E' }, { 'Ẹ', 'E' }, { 'Ê', 'E' }, { 'Ế', 'E' },
				{ 'Ề', 'E' }, { 'Ể', 'E' }, { 'Ễ', 'E' }, { 'Ệ', 'E' },
				{ 'Ú', 'U' }, { 'Ù', 'U' }, { 'Ủ', 'U' }, { 'Ũ', 'U' },
				{ 'Ụ', 'U' }, { 'Ư', 'U' }, { 'Ứ', 'U' }, { 'Ừ', 'U' },
				{ 'Ử', 'U' }, { 'Ữ', 'U' }, { 'Ự', 'U' }, { 'Í', 'I' },
				{ 'Ì', 'I' }, { 'Ỉ', 'I' }, { 'Ĩ', 'I' }, { 'Ị', 'I' },
				{ 'Ó', 'O' }, { 'Ò', 'O' }, { 'Ỏ', 'O' }, { 'Õ', 'O' },
				{ 'Ọ', 'O' }, { 'Ô', 'O' }, { 'Ố', 'O' }, { 'Ồ', 'O' },
				{ 'Ổ', 'O' }, { 'Ỗ', 'O' }, { 'Ộ', 'O' }, { 'Ơ', 'O' },
				{ 'Ớ', 'O' }, { 'Ờ', 'O' }, { 'Ở', 'O' }, { 'Ỡ', 'O' },
				{ 'Ợ', 'O' }, { 'Ý', 'Y' }, { 'Ỳ', 'Y' }, { 'Ỷ', 'Y' },
				{ 'Ỹ', 'Y' }, { 'Ỵ', 'Y' }, { 'Đ', 'D' } };

		// One replace per table entry, so the whole text is scanned once for each pair.
		for (int i = 0; i < diacritics.length; i++)
			text = text.replace(diacritics[i][0], diacritics[i][1]);
		return text;

	}

	public void pauseApp() {
	}

	/**
	 * Saving the data from AppStore here keeps it on both unconditional and requested shutdown.
	 */
	public void destroyApp(boolean unconditional) {
		AppStore.save(AppStore.getData());
	}

	/**
	 * destroyApp must run before notifyDestroyed so the data is saved while the MIDlet is still
	 * alive.
	 */
	public static void exit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	/**
	 * Converts the number to international form, sends msg in one or more parts over an sms
	 * connection, and shows an alert on any failure; after closing it may finish an SMS
	 * registration by updating registerForm.
	 */
	static void sendSms(String number, String msg) {
		String s = msg;
		String m = number;
		// local numbers starting with 0 get the +84 country code
		if (m.length() > 0 && m.charAt(0) == '0') {
			m = "+84" + m.substring(1);
		}

		// Only numbers that start with a plus after conversion go through; for example "84123"
		// without a plus is refused with the alert at the end.
		if (isPhoneNumber(m) && (m.charAt(0) == '+')) {

			String address = "sms://" + m;
			MessageConnection conn = null;
			try {
				conn = (MessageConnection) Connector.open(address);
				TextMessage tmsg = (TextMessage) conn.newMessage("text");

				tmsg.setAddress(address);
				int n;
				// Parts hold 465 characters without diacritics and 195 with them.
				int count = 465;
				if (accented)
					count = 195;

				// Integer division gives the part count; 400 accented characters give 1 + 399 /
				// 195 = 3 parts of 195, 195 and 10, and an empty text gives one empty part.
				n = 1 + (s.length() - 1) / count;

				int k = 0;
				// send the text in parts of at most count characters
				while (k < n) {
					if (s.length() >= count) {
						tmsg.setPayloadText(s.substring(0, count));
						s = s.substring(count);
					} else {
						tmsg.setPayloadText(s);
					}
					conn.send(tmsg);
					k++;
				}
				// Reached only after every part was sent without an exception.
				smsSent = true;
			} catch (Throwable e) {
				StringBuffer sb = new StringBuffer();
				sb.append("Không thể kết nối để gửi tin nhắn!\nBạn đã từ ");
				sb.append("chối kết nối hoặc có thể do lỗi mạng và/ hoặc "
						+ "điện thoại của Bạn!");

				Alert alt = buildAlert(sb.toString());
				resultAlert = alt;
				Display.getDisplay(instance).setCurrent(alt);
			}

			// If opening the connection failed, conn is null and this else branch shows its alert,
			// replacing the one from the catch above.
			if (conn != null) {
				try {
					conn.close();
					// The registration outcome applies only while unregistered and when s is the
					// very confirmCode object; after splitting, s holds the last part sent.
					if (registered == false && confirmCode == s) {
						registered = false;

						// registration is refused on an emulator
						if (HerbMenuCanvas.savedData[2]
								.equals("VM")) {
							registerForm
									.removeCommand(okCommand);
							registerForm.delete(0);
							String txt1 = "Không thể đăng ký trên máy ảo!";
							registerForm.append(removeDiacritics(txt1, accented));

							return;
						} else if (smsSent) {
							HerbMenuCanvas.registered = true;
							registerForm
									.removeCommand(okCommand);

							registerForm.delete(0);
							String txt1 = "Bạn đã đăng ký thành công!";
							registerForm.append(removeDiacritics(txt1, accented));
						}
						smsSent = false;

					}
				}

				catch (IOException e) {
					StringBuffer sb = new StringBuffer();
					sb.append("Không thể kết thúc cuộc gửi tin nhắn!");

					Alert alt = buildAlert(sb.toString());
					resultAlert = alt;
					Display.getDisplay(instance).setCurrent(alt);
				}
			} else {
				StringBuffer sb = new StringBuffer();
				sb.append("Không kết nối được do Bạn đã từ chối hoặc sóng yếu hoặc thiết bị của Bạn có lỗi!");

				Alert alt = buildAlert(sb.toString());
				resultAlert = alt;
				Display.getDisplay(instance).setCurrent(alt);
			}
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append("Bạn nhập số điện thoại phải có mã quốc gia bắt đầu bằng dấu + (ví dụ +84) ");
			sb.append("hoặc là số 0 (ví dụ: 098...)!\n");
			sb.append("Hãy thử lại xem sao!");

			Alert alt = buildAlert(sb.toString());
			resultAlert = alt;
			Display.getDisplay(instance).setCurrent(alt);
		}
	}

	/**
	 * Gives other classes the current search result, which the send form prefills from.
	 */
	static StringBuffer getResultBuffer() {
		return resultBuffer;
	}

	static TextField getContentField() {
		return contentField;
	}

}
