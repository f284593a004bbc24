/*
 * Static request builders for the app's HTTP services. Every method builds a new list of
 * NameValuePairEx entries, each either a plain string field or a local file path to upload. It
 * passes that list and an endpoint URL to HttpClientUtils and returns the result unchanged. Most
 * URLs join Define.BASEURL with a service route, some use Define.BASEADDR, and a few call fixed
 * outside hosts with a key the caller supplies. The only shared state is read, never written: many
 * methods pull position, area and the selected car from the Data singleton at call time, so Data
 * must be filled first. Network and JSON failures reach the caller as the declared exceptions,
 * except in weather, where a parse failure returns null.
 */
package com.valnenix.data;

import android.util.Log;

import com.valnenix.config.Define;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.net.HttpClientUtils;
import com.valnenix.utils.net.NameValuePairEx;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * 所有服务器请求接口
 * 
 */
public class BaseDataService {

	private static final String TAG = "BaseDataService";

	/**
	 * 取新闻列表
	 * 
	 * @param count
	 *            数量（参与签名，请求中固定发送10）
	 * @param page
	 *            页数
	 * @param type
	 *            新闻类型
	 * @param column
	 *            栏目
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject getAppNewsList(int count, int page, String type,
			String column) throws NetConnectionException, JSONException {

		// Each call builds its own list, so no field carries over between requests. The order of
		// the add calls is the order in which the fields reach HttpClientUtils.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"count", new Integer(10).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"page", new Integer(page).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"type", type));
		// Define.key goes out in clear as the key field. Define.skey is never sent by itself and
		// only enters the sign input below.
		String key = Define.key;
		String skey = Define.skey;
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"key", key));
		// The sign input is plain concatenation with no separators, in the order type, count,
		// page, key, skey. For type "2", count 10 and page 3 the text begins "2103", then the two
		// keys follow. Reordering these parts or adding another one changes the sign value that is
		// sent.
		String sign = SystemUtil.Md5(type + count + page + key + skey);
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"sign", sign));
		// Starts empty so that, if encoding fails, the column field is still added with an empty
		// value rather than left out of the request.
		String columnRes = "";
		try {
			// URLEncoder percent-encodes the UTF-8 bytes, writes each space as "+" and turns a
			// literal plus into "%2B". Every "+" left after encoding therefore came from a space,
			// and the last replace restores it. Example: "a b+c" becomes "a+b%2Bc" and then "a
			// b%2Bc". The value is already escaped before HttpClientUtils sees it.
			columnRes = URLEncoder.encode(column, "utf-8").replace("*", "*")
					.replace("~", "~").replace("+", " ");
		} catch (UnsupportedEncodingException e) {
			// Every Java runtime must support UTF-8, so this branch is not expected to run. If it
			// did, only a stack trace would be printed and column would be sent empty.
			e.printStackTrace();
		}
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"column", columnRes));
		// Appends the page name and a fileType=json query to BASEURL. HttpClientUtils returns the
		// reply already parsed as a JSONObject, and nothing here catches its failures.
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "getAppNewsList.html?fileType=json", nameValuePairs);
		return jsonobj;
	
	}
	
	
	
	/**
	 * 版本升级（未实现，始终返回 null）
	 * @param type
	 * @return
	 */
	public static JSONObject getAppDownloadList(String type) {
		return null;
	}

	/**
	 * 上传信息接口
	 * 
	 * @param title
	 *            标题
	 * @param picture
	 *            图片地址
	 * @param content
	 *            内容
	 * @param type
	 * @param phone
	 * @param contactor
	 * @param appointdate
	 *            预约日
	 *            
	 * @return
	 */
	public static JSONObject uploadInfo(String title, String picture,
			String content, String type, String phone, String contactor,
			String appointdate) throws NetConnectionException, JSONException {

		// Fields are added in this order: optional picture file, type, phone, optional
		// appointdate, the three encoded text fields, and finally key and sign.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		// Only the exact empty string skips the picture. Any other value, null included, is added
		// as TYPE_FILE, so it is treated as the local path of a file to upload rather than as
		// text.
		if (!"".equals(picture)) {
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE,
					"picture", picture));
		}
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"type", type));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"phone", phone));
		// Same rule as picture: an empty appointdate adds no entry at all, so the request carries
		// no appointdate field instead of a blank one.
		if (!"".equals(appointdate)) {
			nameValuePairs
					.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
							"appointdate", appointdate));
		}
		// The three free-text fields share one try block. If encoding failed on content, title
		// would already be in the list while content and contactor would be missing. All three get
		// the same space-restoring treatment as column in getAppNewsList.
		try {
			String stitle = URLEncoder.encode(title, "utf-8").replace("*", "*")
					.replace("~", "~").replace("+", " ");
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
					"title", stitle));

			String scontent = URLEncoder.encode(content, "utf-8")
					.replace("*", "*").replace("~", "~").replace("+", " ");
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
					"content", scontent));

			String scontactor = URLEncoder.encode(contactor, "utf-8")
					.replace("*", "*").replace("~", "~").replace("+", " ");
			nameValuePairs
					.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
							"contactor", scontactor));
		} catch (UnsupportedEncodingException e) {
			// Only a stack trace is printed, and the method goes on to add key and sign to
			// whatever fields were already added.
			e.printStackTrace();
		}
		String key = Define.key;
		String skey = Define.skey;
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"key", key));
		// Only type and the two keys feed this signature, so title, content, phone, contactor and
		// the picture can change without changing sign. Example: type "3" signs the text "3"
		// followed by key and then skey.
		String sign = SystemUtil.Md5(type + key + skey);
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"sign", sign));
		// Uses Define.BASEADDR as the base, unlike getAppNewsList, which uses BASEURL. The two
		// uploads may therefore reach different addresses, depending on what Define holds.
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEADDR
				+ "uploadInfo.html?fileType=json", nameValuePairs);
		return jsonobj;
	}

	// 获取蔬菜价格接口
	public static String getTPVegetablePrices() throws NetConnectionException,
			JSONException {
		// No fields are sent. The empty list is passed only because requestByPostStr takes one.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		// requestByPostStr returns the body as a raw String, and no JSON parsing happens here.
		// This is the only method in the class that returns a String, so the caller must parse the
		// reply itself.
		String res = HttpClientUtils.requestByPostStr(Define.BASEADDR
				+ "getTPVegetablePrices.html", nameValuePairs);
		return res;
	}
	

	// 修改用户类型
	public static JSONObject editusertype(int type)
			throws NetConnectionException, JSONException {
		// type is sent as decimal text, for example 2 becomes "2". No key or sign field is added,
		// unlike in the two signed methods above.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"type", new Integer(type).toString()));
		// This route is a PHP script whose fun query picks the action, unlike the
		// index.php/Service/... routes used by the rest of the class.
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "user.php?fun=editusertype", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 技师列表
	 * 
	 * @param brandkey
	 *            车品牌
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject gr_technicianList(int brandkey, int sortType,
			int areakey, int subareakey, int pageStart, int pageSize)
			throws NetConnectionException, JSONException {
		// Every value is one of the six int arguments turned to text with + "". A 0 is therefore
		// sent as "0" rather than left out, and nothing is read from Data.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		// 具体品牌的ID
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"brandkey", brandkey + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"sortType", sortType + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"areakey", areakey + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"subareakey", subareakey + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageStart", pageStart + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageSize", pageSize + ""));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/gr_technicianList", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 技师详情列表
	 * 
	 * @param techniciankey
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject gr_techniciandetails(int techniciankey)
			throws NetConnectionException, JSONException {
		// Apart from techniciankey, every field is read from the Data singleton at the moment of
		// the call. Position, area and the selected car must be set there first; whatever they
		// hold, defaults included, is sent as text with no check.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"mycarkey", Data.getInstance().getSelmycarkey() + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"longitude", Data.getInstance().Latitude + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"latitude", Data.getInstance().Longitude + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"areakey", Data.getInstance().areakey + ""));

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"techniciankey", techniciankey + ""));

		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/gr_techniciandetails", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 广告列表
	 * 
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject gr_banner() throws NetConnectionException,
			JSONException {
		// Sends the same four Data-derived fields as gr_techniciandetails, but the request below
		// goes out by GET, not POST.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"longitude", Data.getInstance().Latitude + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"latitude", Data.getInstance().Longitude + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"mycarkey", Data.getInstance().getSelmycarkey() + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"areakey", Data.getInstance().areakey + ""));
		// requestByGet yields a String rather than a JSONObject, and JsonUtils.getRow converts it
		// into the object returned. This method catches nothing around that conversion.
		JSONObject jsonobj = JsonUtils.getRow(HttpClientUtils.requestByGet(
				Define.BASEURL + "index.php/Service/Main/gr_banner",
				nameValuePairs));
		return jsonobj;
	}

	/**
	 * 天气预报
	 * 
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject weather(String code) throws NetConnectionException,
			JSONException {
		// The list stays empty, because the city is written into the URL query by hand rather than
		// passed as a name-value pair.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		// The city comes from Data.cityname at call time, so the singleton's city must be set
		// before weather is called.
		String city = Data.getInstance().cityname;
		// The city is encoded with GBK, unlike the UTF-8 used elsewhere in this class, so the same
		// text yields different percent escapes here. The same space restoration follows.
		String ENCODING = "GBK";
		String strURL = "";
		try {
			strURL = URLEncoder.encode(city, ENCODING).replace("*", "*")
					.replace("~", "~").replace("+", " ");
		} catch (UnsupportedEncodingException e1) {
			// If GBK were unavailable, strURL would stay empty and the request would go out with
			// an empty city value.
			e1.printStackTrace();
		}
		// The reply is XML text, not JSON. That is why this uses requestByGet and converts
		// afterwards instead of calling requestByPost, which returns a JSONObject.
		String str = HttpClientUtils.requestByGet(
				"http://php.weather.sina.com.cn/"
						+ "xml.php?city="
						+ strURL
						+ "&password=YOUR_WEATHER_PASSWORD&day=0",
				nameValuePairs);

		// Starts as null so that a conversion failure below returns null instead of throwing.
		// Callers get either the converted document or null, and network failure still arrives as
		// NetConnectionException.
		JSONObject jsonObj = null;
		try {
			// org.json's XML.toJSONObject turns elements into nested keys, repeated sibling
			// elements into arrays and text content into values. Callers read the result by the
			// XML's own element names.
			jsonObj = XML.toJSONObject(str);
		} catch (JSONException e) {
			// The failure is logged under the tag "JSON exception" and swallowed, so this step
			// never throws the JSONException the method declares.
			Log.e("JSON exception", e.getMessage());
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * 搜索商品
	 * 
	 * @param keyword
	 * @param pageSize
	 * @param pageNum
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject gr_searchGoodsList(String keyword, int pageSize,
			int pageNum) throws NetConnectionException, JSONException {
		// Position and area from Data come first, then keyword and paging, then the selected car.
		// keyword is added as given, without the pre-encoding uploadInfo applies to its text, so
		// any escaping is left to HttpClientUtils.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		// 具体环境的ID
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"longitude", Data.getInstance().Latitude + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"latitude", Data.getInstance().Longitude + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"areakey", Data.getInstance().areakey + ""));

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"keyword", keyword));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageSize", pageSize + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageNum", pageNum + ""));

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"mycarkey", Data.getInstance().getSelmycarkey() + ""));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/gr_searchGoodsList", nameValuePairs);
		return jsonobj;
	}
	
	/**
	 * 根据商家的id获取商家所有商品的数据--最新商家商品列表
	 * @param shopkey
	 * @param pageSize
	 * @param pageNum
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	
	public static JSONObject gr_getGoodsListByShop(int shopkey,int pageSize, 
			int pageNum) throws NetConnectionException, JSONException {
		// pageSize and pageNum are sent exactly as passed, with no conversion to a start offset
		// (unlike gr_commentShow). The four Data fields are appended after them.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"shopkey", shopkey+""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageSize", pageSize + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageNum", pageNum + ""));
		// 具体环境的ID
				nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
						"longitude", Data.getInstance().Latitude + ""));
				nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
						"latitude", Data.getInstance().Longitude + ""));

				nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
						"mycarkey", Data.getInstance().getSelmycarkey() + ""));
				nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
						"areakey", Data.getInstance().areakey + ""));

		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/gr_getGoodsListByShop", nameValuePairs);
		return jsonobj;
	}
	
	/**
	 * 登陆
	 * 
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject login(String loginName, String pwd)
			throws NetConnectionException, JSONException {
		// loginName and pwd are passed through unchanged as the only two fields. No key or sign is
		// added, and the reply JSON is returned without any inspection.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"loginName", loginName));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pwd", pwd));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Member/login", nameValuePairs);
		return jsonobj;

	}

	/**
	 * 注册
	 * 
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject gr_register(String phone, String loginName,
			String pwd, String valcode) throws NetConnectionException,
			JSONException {
		// All four strings are sent exactly as given, in the order phone, loginName, pwd, valcode,
		// to the Member route rather than the Main one.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"phone", phone));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"loginName", loginName));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pwd", pwd));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"valcode", valcode));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Member/gr_register", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 获取效验码
	 * 
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject sendMessageValCode(String Phone, String ValCode)
			throws NetConnectionException, JSONException {
		// The field names are capitalised as Phone and ValCode here, unlike the lower-case names
		// elsewhere. Renaming them changes what the server receives. Adding "" turns a null
		// argument into the text "null" rather than throwing.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"Phone", Phone + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"ValCode", ValCode + ""));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Member/sendMessageValCode", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 个人信息
	 * 
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject information(int memberKey)
			throws NetConnectionException, JSONException {
		// memberKey is spelled with a capital K on the Member routes, while the Main routes use
		// memberkey. The spelling is part of the request, so it cannot be unified without changing
		// what is sent.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"memberKey", memberKey + ""));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Member/information", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 录入个人信息
	 * 
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject inputinformation(int memberKey, String sex,
			String age, String loginName) throws NetConnectionException,
			JSONException {
		// sex and age are sent as strings exactly as passed. Only memberKey is converted from int,
		// for example 7 becomes "7".
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"memberKey", memberKey + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"sex", sex));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"age", age));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"loginName", loginName));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Member/inputinformation", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 修改密码
	 * 
	 * @param memberKey
	 *            用户ID
	 * @param pwd
	 *            原密码
	 * @param newpwd
	 *            修改的新密码
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject gr_changePwd(int memberKey, String pwd,
			String newpwd) throws NetConnectionException, JSONException {
		// Sends the member id with both the old and the new password. The reply is returned
		// without inspection, so the caller decides from the JSON whether the change took effect.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"memberKey", memberKey + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pwd", pwd));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"newpwd", newpwd));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Member/gr_changePwd", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 重设密码
	 * 
	 * @param id
	 *            用户ID
	 * @param newPwd
	 *            输入的新密码
	 * @param valcode
	 *            输入的验证码
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject gr_setPwd(int id, String newPwd, String valcode)
			throws NetConnectionException, JSONException {
		// String.valueOf on the String newPwd gives back the same text, or "null" for a null
		// reference. valcode is added directly, so a null valcode stays null inside the list.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"id", String.valueOf(id)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"newPwd", String.valueOf(newPwd)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"valcode", valcode));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Member/gr_setPwd", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 电话列表
	 * 
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject gr_phonenumlist() throws NetConnectionException,
			JSONException {
		// An empty list is still passed, so the request is a POST with no fields.
		// gr_getServiceItemsList, gr_companylist, add_brand and gr_provinceAllList follow the same
		// pattern and differ only in route.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/gr_phonenumlist", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 服务项目类别
	 * 
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject gr_getServiceItemsList()
			throws NetConnectionException, JSONException {
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		JSONObject jsonobj = HttpClientUtils
				.requestByPost(Define.BASEURL
						+ "index.php/Service/Main/gr_getServiceItemsList",
						nameValuePairs);
		return jsonobj;
	}

	/**
	 * 区域
	 * 
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject gr_otherAreaList(int id)
			throws NetConnectionException, JSONException {
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"id", String.valueOf(id)));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/gr_otherAreaList", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 服务商列表
	 * 
	 * @param serviceItemKey
	 * @param areakey
	 * @param subareakey
	 * @param pageStart
	 * @param pageSize
	 * @param sortType
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject gr_serviceList(int serviceItemKey, int areakey,
			int subareakey, int pageStart, int pageSize, int sortType)
			throws NetConnectionException, JSONException {
		// Here sortType is the last parameter, whereas gr_technicianList takes it second. With six
		// int parameters a swapped position still compiles, so each call site must follow the
		// signature of the method it calls.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"serviceItemKey", String.valueOf(serviceItemKey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"areakey", String.valueOf(areakey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"subareakey", String.valueOf(subareakey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageStart", String.valueOf(pageStart)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageSize", String.valueOf(pageSize)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"sortType", String.valueOf(sortType)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"longitude", Data.getInstance().Latitude + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"latitude", Data.getInstance().Longitude + ""));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/gr_serviceList", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 服务商详情列表
	 * 
	 * @param techniciankey
	 * @param serviceItemKey
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject gr_servicedetails(int techniciankey,
			int serviceItemKey) throws NetConnectionException, JSONException {
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"techniciankey", String.valueOf(techniciankey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"serviceItemKey", String.valueOf(serviceItemKey)));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/gr_servicedetails", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 保险产品列表
	 * 
	 * @param companykey
	 *            类别ID
	 * @param areakey
	 *            城市
	 * @param subareakey
	 *            区域
	 * @param pageStart
	 *            开始
	 * @param pageSize
	 *            页面
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject gr_insuranceList(int companykey, int areakey,
			int subareakey, int pageStart, int pageSize, int sortType)
			throws NetConnectionException, JSONException {
		// Same argument shape and order as gr_serviceList, with companykey first. The same two
		// position fields are appended from Data after the six arguments.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"companykey",
				String.valueOf(companykey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"areakey", String.valueOf(areakey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"subareakey", String.valueOf(subareakey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageStart", String.valueOf(pageStart)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageSize", String.valueOf(pageSize)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"sortType", String.valueOf(sortType)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"longitude", Data.getInstance().Latitude + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"latitude", Data.getInstance().Longitude + ""));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/gr_insuranceList", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 保险详情列表
	 * 
	 * @param techniciankey
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject gr_insurancedetails(int techniciankey)
			throws NetConnectionException, JSONException {
		// Reuses the field name techniciankey for the id of the insurance entry. The field name is
		// what the server reads, whatever the argument is meant to identify.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"techniciankey", String.valueOf(techniciankey)));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/gr_insurancedetails", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 保险公司列表
	 * 
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject gr_companylist() throws NetConnectionException,
			JSONException {
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/gr_companylist", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 获取车列表
	 * 
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject gr_mycarlist(int memberkey)
			throws NetConnectionException, JSONException {
		// memberkey is sent as decimal text, and the car list comes back as the server's JSON
		// object, unchanged.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"memberkey", String.valueOf(memberkey)));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/gr_mycarlist", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 编辑车辆信息
	 * 
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject editmycar(int mycarkey, int brandkey,
			int modelkey, int termkey, int displacementkey, int memberkey,
			String platenumber, String enginenumber, String chassisnumber,
			String company, String insuretime, String buytime, String owner,
			Double kilometres) throws NetConnectionException, JSONException {
		// Every value goes through String.valueOf, so null strings become "null". The boxed Double
		// kilometres becomes text such as "12000.0", or "null" when the reference is null, so no
		// field is ever dropped from this request.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"mycarkey", String.valueOf(mycarkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"brandkey", String.valueOf(brandkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"modelkey", String.valueOf(modelkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"termkey", String.valueOf(termkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"displacementkey",
				String.valueOf(displacementkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"memberkey", String.valueOf(memberkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"platenumber", String.valueOf(platenumber)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"enginenumber", String.valueOf(enginenumber)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"chassisnumber", String.valueOf(chassisnumber)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"company", String.valueOf(company)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"insuretime", String.valueOf(insuretime)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"buytime", String.valueOf(buytime)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"owner", String.valueOf(owner)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"kilometres", String.valueOf(kilometres)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"mycarkey", mycarkey + ""));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/editmycar", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 违章查询
	 * 
	 * @param plateNumber
	 * @param engineNumber
	 * @param vehicleIdNumber
	 * @param cityName
	 * @param key
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject EasyQuery(String plateNumber, String engineNumber,
			String vehicleIdNumber, String cityName, String key)
			throws NetConnectionException, JSONException {
		// Posts to a fixed outside host rather than BASEURL. The key comes from the caller, not
		// from Define.key, no sign is computed, and the five strings are sent unchanged.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"plateNumber", plateNumber));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"engineNumber", engineNumber));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"vehicleIdNumber", vehicleIdNumber));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"cityName", cityName));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"key", key));
		JSONObject jsonobj = HttpClientUtils.requestByPost(
				"http://apis.haoservice.com/weizhang/EasyQuery", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 故障呼叫
	 * 
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject gr_maintainorder(int mycarkey, int companykey,
			String licensenumber, String username, String telphone,
			String address, String introduce, int type, List imgs, List voice)
			throws NetConnectionException, JSONException {
		// Fixed text fields go first, then one file entry per image and one per voice clip, so the
		// number of parts grows with the two lists.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"mycarkey", String.valueOf(mycarkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"companykey", String.valueOf(companykey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"licensenumber", licensenumber));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"username", username));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"telphone", telphone));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"address", address));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"introduce", introduce));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"type", String.valueOf(type)));

		// Each imgs element must be a Map holding a "file" entry; its toString() is the local path
		// uploaded as Img0, Img1 and so on. An element that is not a Map throws
		// ClassCastException, and a missing "file" entry throws NullPointerException.
		for (int i = 0; i < imgs.size(); i++) {
			Map map = (Map) imgs.get(i);
			String file = map.get("file").toString();
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE,
					"Img" + i, file));
		}
		// voice holds the paths directly, and each element's toString() becomes a file part named
		// Voice0, Voice1 and so on. Numbering starts again at 0, separately from the images, so
		// two images and one clip give Img0, Img1, Voice0. Empty lists add nothing, and a null
		// list throws on size().
		for (int i = 0; i < voice.size(); i++) {
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE,
					"Voice" + i, voice.get(i).toString()));
		}
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/gr_maintainorder", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 品牌列表
	 * 
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject gr_brandlist() throws NetConnectionException,
			JSONException {
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		// Like gr_banner, this uses GET followed by JsonUtils.getRow. Most other methods POST and
		// receive a JSONObject directly from HttpClientUtils.
		JSONObject jsonobj = JsonUtils.getRow(HttpClientUtils.requestByGet(
				Define.BASEURL + "index.php/Service/Main/gr_brandlist",
				nameValuePairs));
		return jsonobj;
	}

	/**
	 * 技师特长
	 * 
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject gr_technicianmarjorlist()
			throws NetConnectionException, JSONException {
		// Sends only the four Data-derived fields and no argument, so the request depends entirely
		// on the singleton's state when it is called.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"longitude", Data.getInstance().Latitude + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"latitude", Data.getInstance().Longitude + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"mycarkey", Data.getInstance().getSelmycarkey() + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"areakey", Data.getInstance().areakey + ""));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/gr_technicianmarjorlist",
				nameValuePairs);
		return jsonobj;
	}

	/**
	 * 获取评论列表
	 * 
	 * @return
	 */
	public static JSONObject showjscomment(int itemkey, int type,
			int pageStart, int pageSize) throws NetConnectionException,
			JSONException {
		// pageStart is sent as given, as a record offset rather than a page number. gr_commentShow
		// posts to the same showjscomment route but computes this offset from a page number.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"itemkey", String.valueOf(itemkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"type", String.valueOf(type)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageStart", String.valueOf(pageStart)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageSize", String.valueOf(pageSize)));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/showjscomment", nameValuePairs);
		return jsonobj;

	}

	/**
	 * 评论接口
	 * 
	 * @return
	 */
	public static JSONObject additemcomment(int itemkey, int memberkey,
			String content, int type, int score)
			throws NetConnectionException, JSONException {
		// Posts to additemcomment with the comment keyed by itemkey, whereas gr_commentSend posts
		// to addjscomment keyed by techniciankey. content goes through String.valueOf here, so a
		// null content is sent as "null".
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"itemkey", String.valueOf(itemkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"memberkey", String.valueOf(memberkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"content", String.valueOf(content)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"type", String.valueOf(type)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"score", String.valueOf(score)));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/additemcomment", nameValuePairs);
		return jsonobj;

	}

	/**
	 * 优惠券列表
	 * 
	 * @return
	 */
	public static JSONObject gr_giftlist(int memberkey)
			throws NetConnectionException, JSONException {
		// gr_giftlist, gr_online, getmembergiftinfo, getxcgift and getgift each send only
		// memberkey as decimal text. The route alone tells them apart, so the caller picks the
		// behaviour by choosing the method.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"memberkey", String.valueOf(memberkey)));

		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/gr_giftlist", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 在线接口
	 * 
	 * @return
	 */
	public static JSONObject gr_online(int memberkey)
			throws NetConnectionException, JSONException {
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"memberkey", String.valueOf(memberkey)));

		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/gr_online", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 会员优惠券信息
	 * 
	 * @return
	 */
	public static JSONObject getmembergiftinfo(int memberkey)
			throws NetConnectionException, JSONException {
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"memberkey", String.valueOf(memberkey)));

		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/getmembergiftinfo", nameValuePairs);
		return jsonobj;

	}

	/**
	 * 获取优惠券
	 * 
	 * @return
	 */
	public static JSONObject getxcgift(int memberkey)
			throws NetConnectionException, JSONException {
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"memberkey", String.valueOf(memberkey)));

		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/getxcgift", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 会员优惠券接口
	 * 
	 * @return
	 */
	public static JSONObject getgift(int memberkey)
			throws NetConnectionException, JSONException {
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"memberkey", String.valueOf(memberkey)));

		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/getgift", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 客服接口
	 * 
	 * @return
	 */
	public static JSONObject advisecontent(int memberkey, String content)
			throws NetConnectionException, JSONException {
		// content goes through String.valueOf, so a null message is sent as the text "null" rather
		// than left out.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"memberkey", String.valueOf(memberkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"content", String.valueOf(content)));

		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/advisecontent", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 修改会员头像
	 * 
	 * @return
	 */
	public static JSONObject uploadImg(int memberkey, String url)
			throws NetConnectionException, JSONException {
		// memberkey is always sent. The image is added as the TYPE_FILE part Img0 only when url is
		// not the empty string, so an empty url sends memberkey alone. The part name matches the
		// first image name in gr_maintainorder.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"memberkey", String.valueOf(memberkey)));
		if (!"".equals(url)) {
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE,
					"Img0", url));

		}

		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Member/gr_changememberimg", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 限行接口
	 * 
	 * @param key
	 *            App key
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject xianxing(String key)
			throws NetConnectionException, JSONException {
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"key", String.valueOf(key)));
		// Like EasyQuery, this calls a fixed outside address with a key from the caller. query
		// below adds cityId and posts to a sub-path of the same address.
		JSONObject jsonobj = HttpClientUtils.requestByPost(
				"http://apis.haoservice.com/carservice/xianxing",
				nameValuePairs);
		return jsonobj;
	}

	/**
	 * 限号查询接口
	 * 
	 * @return
	 */
	public static JSONObject query(String cityId, String key)
			throws NetConnectionException, JSONException {
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"cityId", String.valueOf(cityId)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"key", String.valueOf(key)));
		JSONObject jsonobj = HttpClientUtils.requestByPost(
				"http://apis.haoservice.com/carservice/xianxing/query",
				nameValuePairs);
		return jsonobj;
	}

	/**
	 * 订单数量
	 * 
	 * @return
	 */
	public static JSONObject gr_orderNum(int id) throws NetConnectionException,
			JSONException {
		// The order calls go to the Service/Order routes instead of Service/Main, each sending a
		// single id as decimal text.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"id", String.valueOf(id)));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Order/gr_orderNum", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 取消订单
	 * 
	 * @return
	 */
	public static JSONObject order_cancel(int id) throws NetConnectionException,
			JSONException {
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"id", String.valueOf(id)));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Order/order_cancel", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 支付完成
	 * 
	 * @return
	 */
	public static JSONObject pay_complete(int payType, String orderNum)
			throws NetConnectionException, JSONException {
		// This overload posts to pay_complete. The int-only overload below has the same method
		// name but posts to order_complete, so the argument types decide which route is hit.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"payType", String.valueOf(payType)));
		// String.valueOf leaves orderNum's text unchanged, and a null orderNum is sent as "null".
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"orderNum", String.valueOf(orderNum)));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Order/pay_complete", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 订单完成
	 * 
	 * @return
	 */
	public static JSONObject pay_complete(int id)
			throws NetConnectionException, JSONException {
		// Chosen when pay_complete is called with a single int. For example, pay_complete(42)
		// sends id "42" to the order_complete route, not the pay_complete one.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"id", String.valueOf(id)));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Order/order_complete", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 商品列表
	 * 
	 * @return
	 */
	public static JSONObject api_MainTain(int cateId, int orderType,
			int carKey, int pageNum, int pageSize)
			throws NetConnectionException, JSONException {
		// The method name does not match the route: this posts to gr_allGoodsList. pageNum is sent
		// as a page number and is not converted to an offset.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		// 具体环境的ID
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"longitude", Data.getInstance().Latitude + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"latitude", Data.getInstance().Longitude + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"mycarkey", Data.getInstance().getSelmycarkey() + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"areakey", Data.getInstance().areakey + ""));

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"cateId", String.valueOf(cateId)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"orderType",
				String.valueOf(orderType)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"carKey", String.valueOf(carKey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageNum",
				String.valueOf(pageNum)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageSize", String.valueOf(pageSize)));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/gr_allGoodsList", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 获取商品详情
	 * 
	 * @return
	 */
	public static JSONObject gr_allGoodsdetails(int itemkey)
			throws NetConnectionException, JSONException {
		// Sends itemkey together with the four Data fields, so the same itemkey can go out with
		// different position, area and car values, depending on the singleton's state.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"itemkey", String.valueOf(itemkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"longitude", Data.getInstance().Latitude + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"latitude", Data.getInstance().Longitude + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"mycarkey", Data.getInstance().getSelmycarkey() + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"areakey", Data.getInstance().areakey + ""));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/gr_allGoodsdetails", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 获取评论列表
	 * 
	 * @return
	 */
	public static JSONObject gr_commentShow(int techniciankey, int type,
			int itemkey,int pageNum,int pageSize)
			throws NetConnectionException, JSONException {
		// 页码从1开始，换算成起始条数
		int pageStart=(pageNum-1)*pageSize;
		// With the offset computed above, pageNum 3 and pageSize 10 give (3-1)*10 = 20, so records
		// from index 20 on are requested. pageNum 1 gives 0, and pageNum 0 gives -10, since
		// nothing clamps the result; very large values can overflow int.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		// Unlike showjscomment, this call also sends techniciankey along with itemkey and type, to
		// the same route.
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"techniciankey",
				String.valueOf(techniciankey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"type", String.valueOf(type)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"itemkey", String.valueOf(itemkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageStart", String.valueOf(pageStart)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageSize", String.valueOf(pageSize)));

		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/showjscomment", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 保存评论
	 * 
	 * @return
	 */
	public static JSONObject gr_commentSend(int techniciankey, int memberkey,
			String content, int type, int score)
			throws NetConnectionException, JSONException {
		// Posts to addjscomment. content is added as given, without String.valueOf, so a null
		// content stays null in the list instead of becoming "null".
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"techniciankey",
				String.valueOf(techniciankey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"memberkey", String.valueOf(memberkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"content", content));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"type", String.valueOf(type)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"score", String.valueOf(score)));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/addjscomment", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 获得品牌
	 * 
	 * @return
	 */
	public static JSONObject add_brand() throws NetConnectionException,
			JSONException {
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		// Sends an empty request to add_brand. This is the first step of the lookup chain below:
		// each later call (model, term, displacement) takes the keys picked at the levels before
		// it.
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/add_brand", nameValuePairs);
		return jsonobj;
	}

	

	/**
	 * 获得车型
	 * 
	 * @return
	 */
	public static JSONObject add_icarModel(int brandkey)
			throws NetConnectionException, JSONException {
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"brandkey", String.valueOf(brandkey)));
		// The route is add_model_1, and only brandkey is sent, so the reply depends on the brand
		// alone.
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/add_model_1", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 车系
	 * 
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject add_icarTerm(int brandkey, int modelkey)
			throws NetConnectionException, JSONException {
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"brandkey", String.valueOf(brandkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"modelkey", String.valueOf(modelkey)));
		// Needs both the brand and the model picked earlier, and sends them in that order to
		// add_term.
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/add_term", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 排量
	 * 
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject add_icarDisplacement(int brandkey, int modelkey,
			int termkey) throws NetConnectionException, JSONException {
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"brandkey", String.valueOf(brandkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"modelkey", String.valueOf(modelkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"termkey",
				String.valueOf(termkey)));
		// Needs all three earlier keys, brand, model and term, and posts them to add_displacement.
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/add_displacement", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 省列表
	 * 
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject gr_provinceAllList()
			throws NetConnectionException, JSONException {

		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/gr_provinceAllList", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 生成订单
	 * 
	 * @return
	 */
	public static JSONObject add_icarIndent(int grUserId,
			int orderPaymentTypeName, int genType, float amount,
			float reallyPay, String itemIds, int goodsId, 
			int quantity, String recipients, String phone, 
			String reservationDate, int mycarkey, String remark,
			int itemcategorykey,int membergiftkey,int orderType)
			throws NetConnectionException, JSONException {
		// The order fields are sent in a fixed order, followed by the Data position and area
		// fields. amount and reallyPay are floats turned to text by String.valueOf, so 100f is
		// sent as "100.0" and 99.5f as "99.5". String fields that are null become "null".
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"grUserId",
				String.valueOf(grUserId)));
		// orderPaymentTypeName is an int parameter and is sent as decimal text, for example 1
		// becomes "1".
		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
						"orderPaymentTypeName", String.valueOf(orderPaymentTypeName)));
		
		nameValuePairs
		.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"genType", String.valueOf(genType)));
		
		nameValuePairs
		.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"amount", String.valueOf(amount)));
		
		nameValuePairs
		.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"reallyPay", String.valueOf(reallyPay)));
		

		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
						"itemIds", String.valueOf(itemIds)));
		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
						"goodsId", String.valueOf(goodsId)));
		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
						"quantity", String.valueOf(quantity)));
		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
						"recipients", String.valueOf(recipients)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"phone", String.valueOf(phone)));
		nameValuePairs
				.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
						"reservationDate", String.valueOf(reservationDate)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"mycarkey", String.valueOf(mycarkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"remark", String.valueOf(remark)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"itemcategorykey", String.valueOf(itemcategorykey)));
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"membergiftkey", String.valueOf(membergiftkey)));
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"orderType", String.valueOf(orderType)));

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"longitude", Data.getInstance().Latitude + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"latitude", Data.getInstance().Longitude + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"mycarkey", mycarkey + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"areakey", Data.getInstance().areakey + ""));

		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Order/order_genOrder", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 订单列表
	 * 
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject add_icarOrderIndent(int id,int status,int pageNum,int pageSize)
			throws NetConnectionException, JSONException {

		// status, pageNum and pageSize are sent unchanged, with no offset conversion, and the four
		// Data fields follow. The route is gr_orderList, whatever the method name says.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"id", String.valueOf(id)));
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"status", String.valueOf(status)));
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageNum", String.valueOf(pageNum)));
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageSize", String.valueOf(pageSize)));
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"longitude", Data.getInstance().Latitude + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"latitude", Data.getInstance().Longitude + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"mycarkey", Data.getInstance().getSelmycarkey() + ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"areakey", Data.getInstance().areakey + ""));
		
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Order/gr_orderList", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 订单详情
	 * 
	 * @return
	 * @throws NetConnectionException
	 * @throws JSONException
	 */
	public static JSONObject add_icarOrderIndentDetails(int id)
			throws NetConnectionException, JSONException {

		// Sends the single id to the order_detail route. The method name does not reflect the
		// route.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"id", String.valueOf(id)));

		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Order/order_detail", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 保存车辆信息
	 * 
	 * @param brandkey
	 * @return
	 */
	public static JSONObject add_icarSave(int brandkey, int modelkey,
			int termkey, int displacementkey, int memberkey,
			String platenumber, String enginenumber, String chassisnumber,
			String company, String insuretime, String buytime, String owner,
			Double kilometres) throws NetConnectionException, JSONException {
		// Same fields as editmycar except the mycarkey argument. Instead, mycarkey is taken from
		// the Data singleton's selected car at call time, and the request goes to add_save.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"brandkey", String.valueOf(brandkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"modelkey", String.valueOf(modelkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"termkey", String.valueOf(termkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"displacementkey", String.valueOf(displacementkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"memberkey", String.valueOf(memberkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"platenumber", String.valueOf(platenumber)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"enginenumber", String.valueOf(enginenumber)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"chassisnumber", String.valueOf(chassisnumber)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"company", String.valueOf(company)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"insuretime", String.valueOf(insuretime)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"buytime", String.valueOf(buytime)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"owner", String.valueOf(owner)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"kilometres", String.valueOf(kilometres)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"mycarkey", Data.getInstance().getSelmycarkey() + ""));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/add_save", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 删除车辆
	 * 
	 * @param memberkey
	 * @param mycarkey
	 * @return
	 */
	public static JSONObject add_icarDelete(int memberkey, int mycarkey)
			throws NetConnectionException, JSONException {
		// Sends both the member and the car key to delmycar. The caller reads the outcome from the
		// returned JSON, since nothing here checks it.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"memberkey", String.valueOf(memberkey)));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"mycarkey", String.valueOf(mycarkey)));
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "index.php/Service/Main/delmycar", nameValuePairs);
		return jsonobj;
	}

}
