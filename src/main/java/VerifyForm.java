/*
 * Builds a form that collects a zone number, server, account and phone number for verifying a
 * product, then hands them to an ItemVerifyForm request. Editing the zone swaps form slot 1
 * between two items. It holds a popup of server names from serverTable when the zone number is a
 * row index, and a free-text server field otherwise. On the verify command, readFields copies and
 * normalizes the inputs into static fields and update validates them. An error Alert is then
 * shown, or the request starts with the product chosen by setProduct. The back command calls
 * useSelected(false) on the game level and returns to the game.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public class VerifyForm extends Form
		implements ItemStateListener, CommandListener {
	GameAppBase app = null;
	ItemVerifyForm queryTask;
	ChoiceGroup serverChoice;
	Command backCommand;
	Command verifyCommand;

	TextField accountField;
	TextField phoneField;
	TextField zoneField = null;
	TextField serverField;

	public VerifyForm(GameAppBase app) {
		super("验证物品");
		serverChoice = null;
		serverField = null;
		accountField = null;
		phoneField = null;
		verifyCommand =
				new Command("验证", Command.OK, 1);
		backCommand =
				new Command("返回", Command.CANCEL, 1);
		productIndex = 0;
		productCode = "";
		productName = "";
		queryTask = null;

		this.app = app;
		queryTask = new ItemVerifyForm(app, this);
		zoneField = new TextField("区号：", "0",
				3, TextField.NUMERIC);

		// The popup starts with row 0 because the zone field defaults to "0".
		serverChoice = new ChoiceGroup("服务器：",
				Choice.POPUP,
				serverTable[0], null);
		serverField = new TextField("服务器：",
				"", 6, 0);
		accountField = new TextField("传奇世界帐号：",
				"", 14, 0);
		phoneField = new TextField("手机号：",
				"", 11, TextField.PHONENUMBER);
		setTicker( new Ticker("请输入验证物品所需的相关信息。") );
		addCommand(verifyCommand);
		addCommand(backCommand);

		setItemStateListener(this);
		setCommandListener(this);

		// Append order matters, because itemStateChanged expects the server item at index 1, right
		// after the zone field.
		append(zoneField);
		append(serverChoice);
		append(accountField);
		append(phoneField);
	}

	/**
	 * These are static, so the last values read are shared by all instances and kept between uses
	 * of the form.
	 */
	static String account = "";
	static String zone = "";
	static String server = "";
	static String phone = "";
	/**
	 * Returns an empty string when every check passes. Otherwise the names of empty fields are
	 * joined by the ideographic comma before one shared suffix. A phone message is also added when
	 * the phone is 1 to 10 characters long or does not start with "13".
	 */
	public String update() {
		StringBuffer sb = new StringBuffer();
		if(zone.length() == 0) {
			sb.append("区号");
		}
		if (server.length() == 0) {
			if (sb.length() > 0) {
				sb.append("、");
			}
			sb.append("服务器");
		}
		if(account.length() == 0) {
			if (sb.length() > 0) {
				sb.append("、");
			}
			sb.append("传奇世界帐号");
		}
		if(phone.length() == 0) {
			if (sb.length() > 0) {
				sb.append("、");
			}
			sb.append("手机号");
		}

		if (sb.length() > 0) {
			sb.append("不能为空！");
		}

		if ((phone.length() < 11 && phone.length() > 0)
				|| !phone.startsWith("13")) {
			sb.append("手机号").append("无效！");
		}
		return sb.toString();
	}

	/**
	 * Must run before update, which checks only the static copies and not the fields themselves.
	 */
	public void readFields() {
		String zoneStr = zoneField.getString();
		if(zoneStr.length() == 0) {
			zone = zoneStr;
		} else {
			int szone = 0;
			try {
				szone = Integer.parseInt(zoneStr);
			} catch (Exception ex) {
			}
			// Pads the parsed zone to three digits, so "5" becomes "005" and "42" becomes "042";
			// text that does not parse becomes "000".
			String szonestr = Integer.toString(szone);
			StringBuffer sb = new StringBuffer();
			if(szonestr.length() == 1) {
				sb.append("00");
			} else if (szonestr.length() == 2) {
				sb.append("0");
			}
			sb.append(szonestr);
			zone = sb.toString();
		}

		// Parsing the padded zone gives back the same number, e.g. "005" gives 5. A zone that
		// indexes a serverTable row therefore takes the popup's selected name, and any other zone
		// takes the typed server text.
		int rindex = -1;
		try {
			rindex = Integer.parseInt(zone);
		} catch (Exception ex) {
		}

		if (rindex >= 0 && rindex < serverTable.length) {
			server = serverTable[rindex][serverChoice.getSelectedIndex()];
		} else {
			server = serverField.getString();
		}
		account = accountField.getString();
		phone = phoneField.getString();
	}

	public int productIndex;
	public String productCode;
	public String productName;

	/**
	 * index must be a valid row of ProductTable.productTable; column 0 is read as the product code
	 * and column 1 as its name.
	 */
	public void setProduct(int index) {
		this.productIndex = index;
		productCode = ProductTable.productTable[productIndex][0];
		productName = ProductTable.productTable[productIndex][1];
	}

	public void commandAction(Command c, Displayable d) {
		if (d.equals(this)) {
			if (c.equals(verifyCommand)) {

				readFields();

				String error = update();
				// All problems are reported in one message, and the Alert returns to this form
				// when it is dismissed.
				if (error.length() > 0) {
					Alert alert = new Alert("错误", error, null, AlertType.ERROR);
					Display.getDisplay(app).setCurrent(alert, this);
					return;
				}
				queryTask.setTickerText("网络连接可能需要一定的时间，请耐心等待。");
				Display.getDisplay(app).setCurrent(queryTask);
				queryTask.startRequest(zone, server, account, phone,
						this.productCode, this.productName);
			} else if (c.equals(backCommand)) {
				app.gameScreen.level.useSelected(false);
				app.showGame();
			}
		}
	}

	/**
	 * Rows are indexed by zone number and hold that zone's server names. Rows have 1, 4 or 8
	 * names, so the popup length depends on the zone.
	 */
	static final String[][] serverTable = {
			{ "测试1", }, //0
			{ "填海", "奔月", "开天", "御风", "移山", "踏浪", "辟地", "逐日", }, //1
			{ "伏羲", "黄帝", "盘古", "神农", "炎帝", "大禹", "轩辕", "周武", }, //2
			{ "沧海", "飞瀑", "古堡", "灵鹫", "秦俑", "圣殿", "玉龙", "千佛", }, // 3
			{ "东江", "洞庭", "芙蓉", "君山", "苏仙", "桃源", "雪峰", "岳麓", }, // 4
			{ "峨嵋", "华山", "昆仑", "青城", "少林", "天山", "武当", "逍遥", }, // 5
			{ "白龙", "赤兔", "黄骠", "青松", "乌骓", "银翼", "玉追", "紫燕", }, //6
			{ "干将", "龙渊", "莫邪", "青虹", "屠龙", "倚天", "鱼肠", "越王", }, // 7
			{ "古越", "灵隐", "六和", "绿谷", "南湖", "钱塘", "烟雨", "玉泉", }, // 8
			{ "白虎", "江山", "青龙", "神州", "天地", "玄武", "正气", "朱雀", }, // 9
			{ "霸业", "龙图", "无双", "至尊", }, //10
			{ "白帝", "博望", "长坂", "赤壁", "官渡", "华容", "桃园", "新野", }, //11
			{ "白日", "冰雨", "残雪", "寒星", "辉月", "流云", "落霞", "妙风", }, //12
			{ "白山", "冰河", "长天", "黑水", "厚土", "林海", "天池", "雪原", }, //13
			{ "奔月二", "辟地二", "开天二", "踏浪二", "填海二", "移山二", "御风二", "逐日二", }, //14
			{ "丹霞", "鼎湖", "罗浮", "南澳", "五羊", "西樵", "银沙", "梅沙", }, //15
			{ "烂柯", "鹿城", "楠溪", "瓯江", "雁荡", "瑶溪", "玉海", "月湖", }, //16
			{ "碧血", "黄沙", "金戈", "铁马", }, //17
			{ "宝顶", "九龙", "神女", "巫峡", }, //18
			{ "剑胆", "琴心", "柔情", "侠骨", }, //19
			{ "苍狼", "飞狐", "风虎", "火凤", "狂狮", "神雕", "雪豹", "云龙", }, //20
			{ "姑苏", "如意", "唐门", "无量", "吴越", "西蜀", "燕云", "紫禁", }, //21
			{ "残剑", "长空", "飞雪", "无名", }, //22
			{ "凤翼", "虎踞", "龙蟠", "天翔", }, //23
			{ "瓷都", "井岗", "豫章", "庐山", }, //24
			{ "大禹", "伏羲", "黄帝", "盘古", "神农", "轩辕", "炎帝", "周武", }, //25
			{ "卧虎", "藏龙", "剑气", "碧烟", "斗转", "星移", "浮云", "玉露", }, //26
			{ "炼狱", "怒斩", "无极", "血饮", }, //27
			{ "龙纹", "骨玉", "裁决", "龙牙", }, //28
			{ "剑门", "冷月", "炎阳", "竹海", }, //29
			{ "月光", "琥珀", "红琉", "紫鸦", }, //30
			{ "惊雷", "烈火", "冥海", "凌风", }, //31
			{ "抱月", "玄冰", "雷霆", "狮吼", }, //32
			{ "长河", "孤烟", "落日", "大漠", }, //33
			{ "暴雪", "苍月", "锦玉", "仙乡", }, //34
			{ "碧海", "辰星", "古月", "青天", }, //35
			{ "无敌", "霸刀", "风流", "名剑", }, //36
			{ "南国", "密境", "苍山", "叠翠", }, //37
			{ "木兰", "黄鹤", "紫宵", "盘龙", }, //38
			{ "莫高", "雄关", "祁连", "崆峒", }, //39
			{ "幻海", "紫月", "耀阳", "赤明", }, //40
			{ "天涯", "烽火", "海角", "巨浪", }, //41
			{ "王者", "狂刀", "剑圣", "邪魂", }, //42
			{ "飞天", "定海", "凤轩", "龙山", }, //43
			{ "铁塔", "龙门", "白马", "嵩阳", }, //44
			{ "冰龙", "皓月", "极乐", "雪魂", }, //45
			{ "沧浪", "枫桥", "龙城", "紫金", }, //46
			{ "风云", "精武", "亢龙", "啸天", }, //47
			{ "楼兰", "雪莲", "龙潭", "瑶池", }, //48
			{ "撼天", "暗月", "赤焰", "冥日", }, //49
			{ "双龙", "仙都", "天风", "玉皇", }, //50
			{ "千山", "凤凰", "龙泉", "玉佛", }, //51
			{ "般若", "达摩", "金刚", "罗汉", }, //52
			{ "星海", "金沙", "秀月", "苍穹", }, //53
	};

	public void itemStateChanged(Item item) {

		// Reparses on every zone edit; "7" selects row 7 and refills the popup with its names.
		// Empty, unparsable or out-of-range text puts the free-text server field in slot 1
		// instead.
		if (item.equals(zoneField)) {

			int rindex = -1;
			try {
				rindex = Integer.parseInt(zoneField.getString());
			} catch (Exception ex) {
			}

			if (rindex >= 0 && rindex < serverTable.length) {
				serverChoice.deleteAll();
				for (int i = 0, n = serverTable[rindex].length; i < n; i++) {
					serverChoice.append(serverTable[rindex][i], null);
				}
				// Slot 1 is replaced only when it holds the other item, so a refilled popup is not
				// set over itself.
				if (!get(1).equals(serverChoice)) {
					set(1, serverChoice);
				}
			} else {
				if (!get(1).equals(serverField)) {
					set(1, serverField);
				}
			}
		}
	}
}
