/*
 * Shows the logged-in user's contacts in a pull-to-refresh list with a swipe menu per row, plus a
 * popup for finding an account and adding it under a remark name. Every server call is a Volley
 * GET with query parameters on one shared queue, and a reply counts as success only when its
 * "resultCode" is "Success". After a successful load, add, delete or edit, the code changes
 * contactsList in place and then calls sendData. sendData posts a Message to mHandler, which hands
 * the list to the adapter on the main thread. Paging is kept in page and totalPage, and remark
 * names travel Base64-encoded.
 */
package com.tellerio.yizhengtong.main;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.utils.CheckNetWork;
import com.tellerio.yizhengtong.utils.ContactsBaseAdapter;
import com.tellerio.yizhengtong.utils.ContactsInfo;
import com.tellerio.yizhengtong.utils.SPUtils;
import com.tellerio.yizhengtong.utils.ToastUtil;
import com.tellerio.yizhengtong.view.TitleBarView;
import com.tellerio.yizhengtong.view.WaittingDialog;
import com.tellerio.yizhengtong.view.listview.PullToRefreshSwipeMenuListView;
import com.tellerio.yizhengtong.view.listview.SwipeMenu;
import com.tellerio.yizhengtong.view.listview.SwipeMenuCreator;
import com.tellerio.yizhengtong.view.listview.SwipeMenuItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contacts extends BaseActivity implements
		PullToRefreshSwipeMenuListView.IXListViewListener {
	private static final String TAG = Contacts.class.getSimpleName();
	private Button searchBtn;
	private Button addContactsBtn;
	private PopupWindow searchPop;
	private TextView isTrueTv;
	private TextView searchkeyTv;
	private EditText inputSearchKey;
	private String contactsAccount;
	private EditText remarkName;
	private RequestQueue mqueue;
	private LinearLayout resultParentView;
	private PullToRefreshSwipeMenuListView contactsListview;
	private ContactsBaseAdapter adapter;
	private List<ContactsInfo> contactsList;
	private TitleBarView titleBarView;
	/**
	 * Indexes of the swipe menu items, in the order the creator adds them: modify first, delete
	 * second.
	 */
	private final int MODIFY = 0;
	private final int DELETE = 1;
	private String loginAccount;
	private String username;
	private Dialog loading;
	private Dialog waittingDialog;
	/**
	 * Message codes for mHandler; LOAD_MORE_DATA also stops the pull-to-refresh indicator once the
	 * adapter is updated.
	 */
	private final int REFRESH_ADAPTER = 1;
	private final int LOAD_MORE_DATA = 2;
	/**
	 * Updated from the server's "maxPage" after each page load; onRefresh stops asking for pages
	 * once page goes past it.
	 */
	private int totalPage = 1;
	private int page = 1;
	/**
	 * Page size sent to the server as the "lines" parameter.
	 */
	private int line = 15;
	private String refreshTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mqueue = Volley.newRequestQueue(this);
		setContentView(R.layout.contacts_layout);
		// initData runs before initView because it creates waittingDialog, which pullLoadMore
		// shows at once. The response fills contactsList, which initView creates. This works
		// because Volley delivers responses on the main thread after onCreate has returned.
		initData(page); 
		Log.d(TAG, "onCreate-->");
		initView();
	}

	private void initView() {
		initSwipeListView();
		initTitleView();
		initPop();
	}

	private void initSwipeListView() {
		Log.d(TAG, "initSwipeListView");
		contactsListview = (PullToRefreshSwipeMenuListView) findViewById(R.id.contacts_lists);
		contactsList = new ArrayList<ContactsInfo>();
		adapter = new ContactsBaseAdapter(this, contactsList);
		contactsListview.setAdapter(adapter);
		contactsListview.setPullRefreshEnable(true);
		// Pull-up loading is off, so further pages are requested only through the pull-down
		// gesture (onRefresh).
		contactsListview.setPullLoadEnable(false);
		contactsListview.setXListViewListener(this);
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "modify" item
				SwipeMenuItem modifyItem = new SwipeMenuItem(
						getApplicationContext());
				// Both items are 90dp wide; dp2px turns that into pixels for the current screen
				// density.
				modifyItem.setWidth(dp2px(90));
				modifyItem.setIcon(R.drawable.contacts_modify_normal);
				menu.addMenuItem(modifyItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setIcon(R.drawable.contacts_del_normal);
				deleteItem.setWidth(dp2px(90));
				menu.addMenuItem(deleteItem);
			}
		};
		contactsListview.setMenuCreator(creator);
		contactsListview
				.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// index is the item's position within the swipe menu, so it matches MODIFY
						// or DELETE by the order of addMenuItem calls above.
						switch (index) {
						case MODIFY:
							modifyContacts(position);
							break;
						case DELETE:
							delete(position);
							break;

						}
					}
				});

	}

	private void initTitleView() {
		titleBarView = (TitleBarView) findViewById(R.id.titleBar);
		titleBarView.setTitle(R.string.cantacts);
		titleBarView.setLeftVisible(true);
		titleBarView.setRightVisible(true);
		titleBarView.setRightBtnBg(0);
		titleBarView.setRightText(R.string.add);
		titleBarView.setClickCallback(new TitleBarView.ClickCallback() {
			@Override
			public void onBackClick() {
				finish();
			}

			@Override
			public void onRightClick() {
				// The right button toggles the search popup; its label becomes "cancel" while the
				// popup shows and goes back to "add" through the popup's dismiss listener.
				if (!searchPop.isShowing()) {
					searchPop.showAsDropDown(titleBarView);
					titleBarView.setRightText(R.string.cancel);
				} else {
					searchPop.dismiss();
				}
			}
		});

	}

	private void initPop() {
		View popupView = getLayoutInflater()
				.inflate(R.layout.search_pop_layout, null);
		searchPop = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		searchPop.setFocusable(true);
		searchPop.setOutsideTouchable(true);
		// A background drawable lets outside touches and the back key dismiss the popup on older
		// platform versions.
		searchPop.setBackgroundDrawable(new PaintDrawable());
		resultParentView = (LinearLayout) popupView
				.findViewById(R.id.seach_result_view);
		searchkeyTv = (TextView) popupView.findViewById(R.id.search_key_tv);
		inputSearchKey = (EditText) popupView.findViewById(R.id.seach_key);
		remarkName = (EditText) popupView.findViewById(R.id.remark_name);
		addContactsBtn = (Button) popupView.findViewById(R.id.add_contacts);
		isTrueTv = (TextView) popupView.findViewById(R.id.istrue);
		searchBtn = (Button) popupView.findViewById(R.id.search_button);
		searchPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs on every dismissal, whether by the button, an outside touch or a successful
				// add, so the title label is always restored.
				titleBarView.setRightText(R.string.add);
			}
		});
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				contactsAccount = inputSearchKey.getText().toString();
				// A search is sent only for non-empty input and only when CheckNetWork reports a
				// connection; otherwise a toast explains why.
				if (!(TextUtils.isEmpty(contactsAccount))) {
					// 检查是否有网络
					if(CheckNetWork.checkNetworkState(Contacts.this)){
						searchContacts(inputSearchKey.getText().toString());
					}else{
						ToastUtil.showToast(Contacts.this, "请检查您的网络设置！");
					}
				} else {
					ToastUtil.showToast(Contacts.this, "请输入搜索信息！");
				}
			}
		});
		addContactsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String remark = remarkName.getText().toString();
				Log.d(TAG, "remark-->" + remark);
				if (!(TextUtils.isEmpty(remark))) {
					// The remark is Base64-encoded before sending, for example "ab" becomes
					// "YWI=".
					addContacts(Base64Name(remark));
				} else {
					ToastUtil.showToast(Contacts.this, "请输入备注名字！");
				}

			}

		});
	}

	/**
	 * Encodes the text's bytes, in the platform default charset, as Base64. For example, "ab"
	 * becomes "YWI=". The result can contain '+', '/' and '=', so the URLs carry it URL-encoded. It
	 * is reversed with new String(Base64.decode(...)).
	 */
	private String Base64Name(String remark) {
		byte[] remarkByte = Base64.encode(remark.getBytes());
		String remarkStr = new String(remarkByte);
		try {
			// the URL-encoded form is only logged; the plain Base64 string is returned
			String encoded = URLEncoder.encode(remarkStr,"utf-8");
			Log.d(TAG, "name==" + encoded);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return remarkStr;

	}

	private void searchContacts(final String searchKey) {
		// Shows the waiting dialog; both the success and the error listener dismiss it.
		waittingDialog.show();
		String searchUrl = "https://api.service.example/user/findContact?account="
				+ Uri.encode(searchKey);
		JsonObjectRequest searchReq = new JsonObjectRequest(searchUrl, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject object) {
						try {
							waittingDialog.dismiss();
							String isOk = object.getString("resultCode");
							// The searched key is shown even when the search fails, and
							// addContacts later reads the account to add from this label. An add
							// therefore always targets the most recently searched key.
							searchkeyTv.setText(searchKey);
							if (!(TextUtils.isEmpty(isOk))
									&& "Success".equals(isOk)) {
								// 查询成功
								isTrueTv.setText(getString(R.string.effective));
								// The result row, with the add button and remark field, is visible
								// only after a successful search.
								resultParentView.setVisibility(View.VISIBLE);

							} else {
								// 查询失败
								resultParentView.setVisibility(View.GONE);
								ToastUtil.showToast(Contacts.this, "搜索不到此联系人！");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.d(TAG, "object" + object);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						waittingDialog.dismiss();
						ToastUtil.showToast(Contacts.this, "搜索异常！");

					}
				});
		mqueue.add(searchReq);

	}

	private void addContacts(final String remarkName) {
		waittingDialog.show();
		// Captured before the request, so the locally added row uses the account that was sent
		// even if the label changes meanwhile.
		final String searchResult = searchkeyTv.getText().toString();
		String addUrl = "https://api.service.example/user/addContact?account="
				+ Uri.encode(searchResult) + "&name=" + Uri.encode(remarkName) + "&username="
				+ loginAccount;
		Log.d(TAG, "addUrl--->" + addUrl);
		JsonObjectRequest addContactsQue = new JsonObjectRequest(addUrl, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject object) {
						try {
							Log.d(TAG, "object--->" + object);
							String isOk = object.getString("resultCode");
							String resultMsg = object.getString("resultMessage");
							if (!(TextUtils.isEmpty(isOk))
									&& "Success".equals(isOk)) {
								ToastUtil.showToast(Contacts.this, "添加成功！");
								searchPop.dismiss();
								// On success the new contact is added locally rather than
								// reloaded. Its name is decoded back from Base64 for display, so
								// "YWI=" shows as "ab", and its email field holds the account.
								ContactsInfo info = new ContactsInfo();
								String name = new String(
										Base64.decode(remarkName));
								info.setName(name);
								info.setEmail(searchResult);
								contactsList.add(info);
								// sendData dismisses the waiting dialog, so this branch does not
								// need to.
								sendData(contactsList, REFRESH_ADAPTER);
							} else {
								waittingDialog.dismiss();
								ToastUtil.showToast(Contacts.this, resultMsg);
							}
						} catch (JSONException e) {

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						waittingDialog.dismiss();

					}
				});
		mqueue.add(addContactsQue);

	}

	private void initData(int page) {
		// loginAccount and username read the same stored value. The add request sends
		// loginAccount; the list, delete and update requests send username.
		loginAccount = SPUtils.getValue(this, "user_msg", "loginAccount");
		username = SPUtils.getValue(this, "user_msg", "loginAccount");
		loading = new Dialog(this, R.style.loading_dialog);
		refreshTime = getTime();
		waittingDialog = WaittingDialog.createCustomDialog(getApplicationContext(), "",loading);
		// Loads page 1 with REFRESH_ADAPTER, so the handler refreshes the adapter without touching
		// the refresh indicator.
		pullLoadMore(page, REFRESH_ADAPTER);

	}
	
	/**
	 * Dismisses the waiting dialog and posts the list to mHandler under the code flag. The list
	 * travels as element 0 of a one-item ArrayList in the Bundle under "list", which is where
	 * refreshAdapterData reads it. It is also set as msg.obj.
	 */
	private void sendData(List<ContactsInfo> list ,int flag){
		waittingDialog.dismiss();
		Message message = new Message();
		Bundle b = new Bundle();
		ArrayList mlist = new ArrayList();
		mlist.add(list);
		b.putParcelableArrayList("list", mlist);
		message.obj = list;
		message.what = flag;
		message.setData(b);
		mHandler.sendMessage(message);

	}

	/**
	 * stops the volley request queue
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mqueue != null) {
			mqueue.stop();
			mqueue = null;
		}
	}

	/**
	 * Converts density-independent pixels to whole pixels, dropping any fraction; for example,
	 * 90dp at density 1.5 gives 135.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());

	}

	@Override
	public void onRefresh() {
		Log.d(TAG, "onRefresh--->");
		// refreshTime was set once in initData, so every pull shows the time the screen first
		// loaded.
		contactsListview.setRefreshTime(refreshTime);
		// Each pull-down asks for the next page. For example, with totalPage 3, the first two
		// pulls load pages 2 and 3. The third pull makes page 4, shows "没有更多" and stops the
		// indicator.
		page += 1;
		if (page <= totalPage) {
			pullLoadMore(page, LOAD_MORE_DATA);
		} else {
			ToastUtil.showToast(this, "没有更多");
			contactsListview.stopRefresh();
		}

	}

	private String getTime() {
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return time.format(new Date());
	}

	@Override
	public void onLoadMore() {
		Log.d(TAG, "onLoadMore--->");

	}

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_ADAPTER:
				refreshAdapterData(msg);
				break;
			// The new rows are already in contactsList from the response handler; the adapter is
			// told of them before the refresh indicator stops.
			case LOAD_MORE_DATA:
				refreshAdapterData(msg);
				contactsListview.stopRefresh();
				break;

			default:
				break;
			}
		}

	};

	private void refreshAdapterData(Message msg) {
		waittingDialog.dismiss();
		// sendData always passes contactsList itself, so this assignment keeps the field pointing
		// at the list the response handlers change.
		contactsList = (List<ContactsInfo>) msg.getData().getParcelableArrayList("list").get(0);
		adapter.refresh(contactsList);
	}

	private void delete(int position) {
		for (ContactsInfo info : contactsList) {
			Log.d(TAG, "delinfo==>" + info.getName());
		}
		// position is the row index from the swipe callback; the row's email field holds the
		// account sent to the server.
		deleteContacts(position, contactsList.get(position).getEmail());
	}

	/**
	 * On "Success" the row is removed locally at the position captured when the request was made.
	 * Any other resultCode closes the waiting dialog and leaves the list as is.
	 */
	private void deleteContacts(final int position, final String account) {
		waittingDialog.show();
		// The server identifies the contact by the owner's username together with the contact's
		// account.
		String delUrl = "https://api.service.example/user/delContact?username="
				+ username + "&account=" + account;
		JsonObjectRequest deleteRequest = new JsonObjectRequest(delUrl, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject object) {
						Log.d(TAG, "del obj-->" + object);
						try {
							String delOK = object.getString("resultCode");
							if (!TextUtils.isEmpty(delOK)
									&& delOK.equals("Success")) {
								ToastUtil.showToast(Contacts.this, "删除成功！");
								contactsList.remove(position);
								sendData(contactsList, REFRESH_ADAPTER);
							} else {
								waittingDialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
							waittingDialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						waittingDialog.dismiss();
						ToastUtil.showToast(Contacts.this, "删除失败！");
					}
				});
		mqueue.add(deleteRequest);
	}

	private void modifyContacts(final int position) {
		// The edit dialog reuses the add-contact layout, with the account shown read-only, the
		// current name pre-filled and the button relabelled.
		final ContactsInfo info = contactsList.get(position);
		View mView = LayoutInflater.from(this).inflate(
				R.layout.modify_contacts_pop, null);
		LinearLayout parent = (LinearLayout) mView
				.findViewById(R.id.search_parent_ll);
		parent.setBackgroundColor(Color.WHITE);
		TextView account = (TextView) mView.findViewById(R.id.search_key_tv);
		final EditText nameEt = (EditText) mView.findViewById(R.id.remark_name);
		Button modifyBtn = (Button) mView.findViewById(R.id.add_contacts);
		modifyBtn.setText("确定修改");
		account.setText(info.getEmail());
		nameEt.setText(info.getName());
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(mView);
		dialog.setTitle("修改备注");
		dialog.show();
		modifyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String nameStr = nameEt.getText().toString();
				// An empty name keeps the dialog open with a toast. Otherwise the dialog closes
				// straight away, before the server answers, and the result appears only as a
				// toast.
				if (!TextUtils.isEmpty(nameStr)) {
					updateContact(position, Base64Name(nameStr));
					dialog.dismiss();
				} else {
					ToastUtil.showToast(Contacts.this, "请输入备注！");
					return;
				}

			}
		});
	}

	private void updateContact(final int position, final String newname) {
		// Captured now, so the success handler updates this same object even if the list changes
		// while the request is in flight.
		final ContactsInfo updateinfo = contactsList.get(position);
		String update = "https://api.service.example/user/updateContact?username="
				+ username
				+ "&account="
				+ updateinfo.getEmail()
				+ "&name="
				+ Uri.encode(newname);
		// This request neither shows nor dismisses the waiting dialog. A reply whose resultCode is
		// not "Success" changes nothing and shows no message.
		JsonObjectRequest updateRequest = new JsonObjectRequest(update, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject object) {
						Log.d(TAG, "update obj-->" + object);
						try {
							String delOK = object.getString("resultCode");
							if (!TextUtils.isEmpty(delOK)
									&& delOK.equals("Success")) {
								ToastUtil.showToast(Contacts.this, "修改成功！");
								String name = new String(
										Base64.decode(newname));
								updateinfo.setName(name);
								// Removing and re-adding the same object at position keeps the row
								// order while the handler refreshes the adapter.
								contactsList.remove(position);
								contactsList.add(position, updateinfo);
								sendData(contactsList, REFRESH_ADAPTER);

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtil.showToast(Contacts.this, "修改失败！");
					}
				});
		mqueue.add(updateRequest);

	}
	private void pullLoadMore(int page,final int flag) {
		// Requests one page of size line for username.
		String loadmoreUrl = "https://api.service.example/user/getContact?username="
				+ username + "&page=" + page + "&lines=" + line;
		waittingDialog.show();
		Log.i(TAG, "pullLoadMore--->" + loadmoreUrl);
		JsonObjectRequest mquest = new JsonObjectRequest(loadmoreUrl, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject object) {
						try {
							Log.i(TAG, "loadmore list object---->" + object);
							// The reply must have the shape {"content": {"datas": [{"name",
							// "account"}, ...], "maxPage": n}}; a missing key throws JSONException
							// and nothing is added.
							JSONArray contentArray = object.getJSONObject(
									"content").getJSONArray("datas");
							totalPage = object.getJSONObject("content").getInt(
									"maxPage");
							Log.d(TAG, "totalPage--->" + totalPage);
							List<ContactsInfo> loadmoreList = new ArrayList<ContactsInfo>();
							for (int i = 0; i < contentArray.length(); i++) {
								ContactsInfo con = new ContactsInfo();
								// Names from the list are stored exactly as the server returns
								// them.
								con.setName(contentArray.getJSONObject(i)
										.getString("name"));
								con.setEmail(contentArray.getJSONObject(i)
										.getString("account"));
								loadmoreList.add(con);
								Log.i(TAG,
										"contactsList.info--->"
												+ loadmoreList.get(i).getName());
							}
							// Rows are appended, so each loaded page adds to the ones already
							// shown. flag is passed through so the handler knows whether to stop
							// the refresh indicator.
							contactsList.addAll(loadmoreList);
							sendData(contactsList, flag);

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e(TAG, "e--->" + e.getMessage());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						waittingDialog.dismiss();
						contactsListview.stopRefresh();
						if (flag == LOAD_MORE_DATA) {
							// the page is asked for again on the next pull
							Contacts.this.page -= 1;
						}
						ToastUtil.showToast(Contacts.this, "更新失败！");
					}
				});
		mqueue.add(mquest);

	}

}
