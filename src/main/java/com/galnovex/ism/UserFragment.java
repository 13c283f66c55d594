/*
 * Builds the signed-in user's own profile tab: name, avatar, service numbers, follower and
 * question counts, links to related screens, and a logout button. onActivityCreated binds the
 * views and creates two RequestTask2 instances whose callbacks write back into this fragment, then
 * starts both loads; onResume starts them again. Both loads go through one shared RequestTask, and
 * each sets its url just before calling execute. The nested listeners keep a reference to the
 * fragment and use its package-private fields and methods. The logout listener and the logout
 * dialog's cancel listener share the loggedOut flag.
 */
package com.galnovex.ism;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.AppInfo;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.CustomProgressDialog;
import com.galnovex.ism.vo.IdentifyNo;
import com.galnovex.ism.vo.Userinfo;

import java.util.ArrayList;
import java.util.List;

public class UserFragment extends Fragment {

    static final String TAG = AccountSettingActivity.class.getName();

    public static int theme = R.style.MyTheme;

    private View pswdModifyLayout;
    private View pswdModifyView;
    private View personalInfoView;
    private View systemSettingView;
    TextView usernameTv;

    private ImageView photoIv;//用户头像
    private View serviceNoLayout;//服务号区域

    private TextView serviceNoTv;//服务号

    TextView shareCodeTv;//分享码
    private View followersLayout;
    private View domainsFollowingLayout;
    private View personsFollowingLayout;
    private View questionsFollowingLayout;
    private View questionsAskedLayout;
    private View questionsAnsweredLayout;


    private TextView followersCountTv;
    private TextView domainsFollowingCountTv;
    private TextView personsFollowingCountTv;
    private TextView questionsFollowingCountTv;
    private TextView questionsAskedCountTv;
    private TextView questionsAnsweredCountTv;
    TextView shareCountTv;//分享数
    String userId;

    /**
     * Only LogoutClickListener sets this, and only after the session is cleared.
     * LogoutCancelListener reads it to decide whether the cached name may still be shown.
     */
    boolean loggedOut;//是否已经退出标志

    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    /**
     * The avatar address is derived from userId in onActivityCreated, and loadUserInfo passes it
     * to ImageLoader on every load.
     */
    private String photoUrl;//用户头像picture url

    /**
     * Its callback only sets the username text view; counts and service numbers come through
     * countTask instead.
     */
    private RequestTask2 userInfoTask;//用户信息请求task

    /**
     * Its callback parses the reply with parseUserinfo and fills the counts and service numbers
     * through showUserinfo.
     */
    private RequestTask2 countTask;//用户粉丝数、关注域、问题等计数

    View logoutBtn;//退出按钮
    CustomProgressDialog logoutDialog;//退出动画

    /**
     * Shared by loadUserInfo and loadCounts. Each sets url immediately before execute, so any new
     * request made through it must do the same.
     */
    private RequestTask requestTask = new RequestTask(0);
    private String accountType;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tab_me, container, false);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Session values are read once here. userId feeds the avatar URL and both request URLs, so
        // they reflect the session as it was when the fragment's activity was created.
        userId = UserSession.getUserId();
        accountType = UserSession.getLoginType();

        // The display options from AppInfo are reused for every avatar load in this fragment.
        imageOptions = AppInfo.getImageOptions();

        //用户头像URL
        photoUrl = UrlBuilder.getAvatarUrl(userId);

        //用户信息请求task
        userInfoTask = new RequestTask2(getActivity(), new UserInfoCallback(UserFragment.this), ServerConfig.getInstance());
        //用户计数信息请求task
        countTask = new RequestTask2(getActivity(), new FollowCountCallback(UserFragment.this), ServerConfig.getInstance());


        // Back cancels the dialog but touching outside does not; a cancel is handled by
        // LogoutCancelListener.
        logoutDialog = new CustomProgressDialog(getActivity(), R.style.custom_progress_dialog, R.layout.custom_progress_dialog, getString(R.string.logouting));
        logoutDialog.setCancelable(true);
        logoutDialog.setCanceledOnTouchOutside(false);
        logoutDialog.setOnCancelListener(new LogoutCancelListener(UserFragment.this));

        // getView() returns the layout from onCreateView, which already exists by the time
        // onActivityCreated runs.
        followersCountTv = (TextView) getView().findViewById(R.id.followers_count);
        domainsFollowingCountTv = (TextView) getView().findViewById(R.id.domains_following_count);
        personsFollowingCountTv = (TextView) getView().findViewById(R.id.persons_following_count);
        questionsFollowingCountTv = (TextView) getView().findViewById(R.id.questions_following_count);
        questionsAskedCountTv = (TextView) getView().findViewById(R.id.questions_asked_count);
        questionsAnsweredCountTv = (TextView) getView().findViewById(R.id.questions_answered_count);


        personalInfoView = getView().findViewById(R.id.setting_account_personalinfo);
        pswdModifyLayout = getView().findViewById(R.id.setting_account_pswdmodify_ll);
        pswdModifyView = getView().findViewById(R.id.setting_account_pswdmodify);

        systemSettingView = getView().findViewById(R.id.setting_system);
        usernameTv = (TextView) getView().findViewById(R.id.accountinfo_username);

        photoIv = (ImageView) getView().findViewById(R.id.accountinfo_personalphoto_iv);

        serviceNoTv = (TextView) getView().findViewById(R.id.accountinfo_serviceno);

        shareCodeTv = (TextView) getView().findViewById(R.id.accountinfo_sharecode);
        shareCountTv = (TextView) getView().findViewById(R.id.accountinfo_sharecount);

        logoutBtn = getView().findViewById(R.id.logout_btn);


        //账号类型为"1"时显示修改密码入口
        if (accountType != null && "1".equals(accountType)) {
            pswdModifyLayout.setVisibility(View.VISIBLE);
        }

        // Both loads start only after every text view above is bound, because the offline path and
        // the callbacks write into those views.
        loadUserInfo();
        loadCounts();

        personalInfoView.setOnClickListener(new PersonalInfoClickListener(UserFragment.this));//个人信息

        pswdModifyView.setOnClickListener(new PasswordModifyClickListener(UserFragment.this));


        serviceNoLayout = getView().findViewById(R.id.accountinfo_serviceno_rl);
        serviceNoLayout.setOnClickListener(new ServiceNoClickListener(UserFragment.this));
        // 用户关注数、问题等计数点击事件区域初始化
        followersLayout = getView().findViewById(R.id.followers_rl);
        followersLayout.setOnClickListener(new FollowersClickListener(UserFragment.this));
        domainsFollowingLayout = getView().findViewById(R.id.domains_following_rl);
        domainsFollowingLayout.setOnClickListener(new DomainsClickListener(UserFragment.this));
        personsFollowingLayout = getView().findViewById(R.id.persons_following_rl);
        personsFollowingLayout.setOnClickListener(new PersonsClickListener(UserFragment.this));
        questionsFollowingLayout = getView().findViewById(R.id.quesions_following_rl);
        questionsFollowingLayout.setOnClickListener(new QuestionsFollowingClickListener(UserFragment.this));
        questionsAskedLayout = getView().findViewById(R.id.quesions_asked_rl);
        questionsAskedLayout.setOnClickListener(new QuestionsAskedClickListener(UserFragment.this));
        questionsAnsweredLayout = getView().findViewById(R.id.quesions_answered_rl);
        questionsAnsweredLayout.setOnClickListener(new QuestionsAnsweredClickListener(UserFragment.this));
        systemSettingView.setOnClickListener(new SystemSettingClickListener(UserFragment.this));

        //用户登出
        logoutBtn.setOnClickListener(new LogoutClickListener(UserFragment.this));
    }


    /**
     * Renders a parsed Userinfo. Service numbers are joined with a full-width comma, so entries
     * "A" and "B" give "A，B", and an empty list shows the unbind text instead. Each count falls
     * back to 0 when the reply lacks it. The idnos list must be non-null, which parseUserinfo
     * guarantees.
     */
    final void showUserinfo(Userinfo userinfo) {
        // 设置服务号
        List idnos = userinfo.getIdnos();
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < idnos.size(); index++) {
            sb.append(((IdentifyNo) idnos.get(index)).getIdentifyno());
            if (index < idnos.size() - 1) {
                sb.append("，");
            }
        }
        String sno = sb.toString();
        if (sno != null && sno.length() > 0) {
            serviceNoTv.setText(sno);
        } else {
            serviceNoTv.setText(getString(R.string.unbind));
        }

		/* 关注数，关注域，关注用户，提问，回答数 begin **/
        int ffollowers = 0;
        ffollowers = userinfo.getCountoffollowers() != null ? userinfo.getCountoffollowers().intValue() : 0;
        followersCountTv.setText(String.valueOf(ffollowers));

        int ffollow_domains = 0;
        ffollow_domains = userinfo.getCountoffolloweddomains() != null ? userinfo.getCountoffolloweddomains().intValue() : 0;
        domainsFollowingCountTv.setText(String.valueOf(ffollow_domains));

        int ffollow_persons = 0;
        ffollow_persons = userinfo.getCountoffollowingusers() != null ? userinfo.getCountoffollowingusers().intValue() : 0;
        personsFollowingCountTv.setText(String.valueOf(ffollow_persons));

        int ffollow_questions = 0;
        ffollow_questions = userinfo.getCountoffollowedasks() != null ? userinfo.getCountoffollowedasks().intValue() : 0;
        questionsFollowingCountTv.setText(String.valueOf(ffollow_questions));

        int asked = 0;
        asked = userinfo.getCountofasked() != null ? userinfo.getCountofasked().intValue() : 0;
        questionsAskedCountTv.setText(String.valueOf(asked));

        int answered = 0;
        answered = userinfo.getCountofanswered() != null ? userinfo.getCountofanswered().intValue() : 0;
        questionsAnsweredCountTv.setText(String.valueOf(answered));
		/* 关注数，关注域，关注用户，提问，回答数 end **/
    }

    /**
     * The avatar download starts every time, even without network. The name request needs network
     * and the session token; otherwise the name comes from the session cache and a toast reports
     * the network error.
     */
    private void loadUserInfo() {

        ImageLoader.getInstance().displayImage(photoUrl, photoIv, imageOptions);

        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            requestTask.url = UrlBuilder.getUserinfoUrl(String.valueOf(DeviceUtil.getDeviceId(getActivity())), userId);
            requestTask.execute(userInfoTask, true, UserSession.getToken());
        } else {
            showCachedUsername();
            ToastUtils.show(getActivity(), getString(R.string.common_network_error_hint));
        }
    }

    /**
     * Same shape as loadUserInfo, but for the counts. With no network, each of the two load
     * methods falls back to the cached name and shows its own toast.
     */
    private void loadCounts() {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            requestTask.url = UrlBuilder.getUserCountsUrl(String.valueOf(DeviceUtil.getDeviceId(getActivity())), userId);
            requestTask.execute(countTask, true, UserSession.getToken());
        } else {
            showCachedUsername();
            ToastUtils.show(getActivity(), getString(R.string.common_network_error_hint));
        }
    }

    //用户登出，清除数据
    final void logout() {
        Log.e(TAG, "user logout...");
        UserSession.clear();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();

        clearCookies();
    }

    //清除通知栏所有消息
	final void cancelNotifications() {
        String ns = Context.NOTIFICATION_SERVICE;
        // cancelAll removes every notification this app has posted; other apps' notifications are
        // untouched.
        NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(ns);
        nMgr.cancelAll();
    }

    //无网络时，通过缓存数据显示用户昵称
    private void showCachedUsername() {
        // UserSession keeps the last known name, which the name-change screen also updates after a
        // successful save.
        String username = UserSession.getUserName();
        usernameTv.setText(username);
    }

    //退出，清除Cookie
    private void clearCookies() {
        // CookieSyncManager.createInstance must run before CookieSyncManager.getInstance, which
        // otherwise throws IllegalStateException. sync then pushes the removal to storage.
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }



    @Override
    public void onResume() {
        // Reloads on every resume, so a name or count changed on another screen appears when the
        // user returns.
        super.onResume();
        loadUserInfo();
        //用户关注数、问题等计数刷新
        loadCounts();
    }



    /**
     * 用户信息（vo.Userinfo）：服务号和计数，服务号列表转成 IdentifyNo
     */
    static Userinfo parseUserinfo(String result) {
        // Parses the reply in two passes. toJavaObject fills the plain fields, then idnos is
        // rebuilt as IdentifyNo objects and set explicitly. A missing idnos array becomes an empty
        // list rather than null.
        JSONObject json = JSON.parseObject(result);
        Userinfo userinfo = json.toJavaObject(Userinfo.class);
        JSONArray idnos = json.getJSONArray("idnos");
        userinfo.setIdnos(idnos == null ? new ArrayList() : idnos.toJavaList(IdentifyNo.class));
        return userinfo;
    }

    /**
     * 用户信息（和账号设置页同一个地址）：{"status":0,"data":{"username":..}}；失败时显示缓存的昵称
     */
    static class UserInfoCallback implements RequestTask2.RequestTaskListener2 {
        private final UserFragment fragment;

        UserInfoCallback(UserFragment fragment) {
            this.fragment = fragment;
        }

        public void onStart() {
        }

        public void onSuccess(String result) {
            // Replies can arrive after the fragment is detached; returning early keeps views and
            // resources from being touched then.
            if (!fragment.isAdded()) {
                return;
            }
            JSONObject info = JSON.parseObject(result);
            // Any status other than GlobalConstant.STATUS_SUCCESS falls back to the cached name. A
            // successful reply must carry data.username.
            if (info.getIntValue("status") == GlobalConstant.STATUS_SUCCESS) {
                fragment.usernameTv.setText(info.getJSONObject("data").getString("username"));
            } else {
                fragment.showCachedUsername();
            }
        }

        public void onSessionInvalid(String info) {
            // An invalid session is handled like any other failure: only the cached name is shown.
            onFailure(info);
        }

        public void onFailure(String error) {
            if (!fragment.isAdded()) {
                return;
            }
            fragment.showCachedUsername();
        }
    }

    /**
     * 计数：粉丝、关注的领域、人、问题，提问和回答数
     */
    static class FollowCountCallback implements RequestTask2.RequestTaskListener2 {
        private final UserFragment fragment;

        FollowCountCallback(UserFragment fragment) {
            this.fragment = fragment;
        }

        public void onStart() {
        }

        public void onSuccess(String result) {
            if (!fragment.isAdded()) {
                return;
            }
            // showUserinfo runs only while the fragment is attached, because it calls getString
            // for the unbind text.
            fragment.showUserinfo(parseUserinfo(result));
        }

        /**
         * Session expiry and failures both leave the counts as they were; failures are only
         * logged.
         */
        public void onSessionInvalid(String info) {
        }

        public void onFailure(String error) {
            Log.e(TAG, "counts error: " + error);
        }
    }

    /**
     * 取消退出框：还没退出时照旧显示昵称
     */
    static class LogoutCancelListener implements DialogInterface.OnCancelListener {
        private final UserFragment fragment;

        LogoutCancelListener(UserFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Once logout has run the session is cleared, so the cached name is not restored.
            if (!fragment.loggedOut) {
                fragment.showCachedUsername();
            }
        }
    }

    /**
     * 退出登录：清除会话、图片缓存、Cookie 和通知，回到登录页
     */
    static class LogoutClickListener implements View.OnClickListener {
        private final UserFragment fragment;

        LogoutClickListener(UserFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // The dialog is shown and dismissed within this same click handler, with the logout
            // steps running in between.
            if (!fragment.logoutDialog.isShowing()) {
                fragment.logoutDialog.show();
            }
            // The session, caches and cookies are cleared and notifications cancelled before the
            // login screen starts.
            fragment.logout();
            fragment.cancelNotifications();
            fragment.loggedOut = true;
            fragment.logoutDialog.dismiss();
            Intent intent = new Intent(fragment.getActivity(), UnionAppLoginActivity.class);
            // NEW_TASK together with CLEAR_TASK drops every activity in the task, so back cannot
            // return to signed-in screens. finish also ends the hosting activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            fragment.startActivity(intent);
            fragment.getActivity().finish();
        }
    }

    /**
     * 打开一行对应的页面；列表页带上当前用户（person_id、person_name）
     */
    static class OpenScreenClickListener implements View.OnClickListener {
        private final UserFragment fragment;
        private final Class screen;
        private final boolean withPerson;

        OpenScreenClickListener(UserFragment fragment, Class screen, boolean withPerson) {
            this.fragment = fragment;
            this.screen = screen;
            this.withPerson = withPerson;
        }

        @Override
        public void onClick(View v) {
            // With withPerson set, the intent carries the signed-in user's id and cached name as
            // person_id and person_name. These are the same two keys UserInfoActivity uses when it
            // opens these lists for another person.
            Intent intent = new Intent(fragment.getActivity(), screen);
            if (withPerson) {
                intent.putExtra("person_id", fragment.userId);
                intent.putExtra("person_name", UserSession.getUserName());
            }
            fragment.startActivity(intent);
            // The slide transition applies to the activity that started the new screen.
            fragment.getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
        }
    }

    /**
     * Each subclass only fixes the target screen and whether the current user is attached. The
     * follower, domain, person and question lists get the user; personal info, password, service
     * numbers and system settings do not.
     */
    static class PersonalInfoClickListener extends OpenScreenClickListener {
        PersonalInfoClickListener(UserFragment fragment) {
            super(fragment, AccountInfoActivity.class, false);
        }
    }

    static class PasswordModifyClickListener extends OpenScreenClickListener {
        PasswordModifyClickListener(UserFragment fragment) {
            super(fragment, PasswdModifyActivity.class, false);
        }
    }

    static class ServiceNoClickListener extends OpenScreenClickListener {
        ServiceNoClickListener(UserFragment fragment) {
            super(fragment, AccountIdentifynoManageActivity.class, false);
        }
    }

    static class FollowersClickListener extends OpenScreenClickListener {
        FollowersClickListener(UserFragment fragment) {
            super(fragment, UserFollowersListActivity.class, true);
        }
    }

    static class DomainsClickListener extends OpenScreenClickListener {
        DomainsClickListener(UserFragment fragment) {
            super(fragment, DomainsFollowingListActivity.class, true);
        }
    }

    static class PersonsClickListener extends OpenScreenClickListener {
        PersonsClickListener(UserFragment fragment) {
            super(fragment, FollowingPersonsListActivity.class, true);
        }
    }

    static class QuestionsFollowingClickListener extends OpenScreenClickListener {
        QuestionsFollowingClickListener(UserFragment fragment) {
            super(fragment, QuestionsFollowingListActivity.class, true);
        }
    }

    static class QuestionsAskedClickListener extends OpenScreenClickListener {
        QuestionsAskedClickListener(UserFragment fragment) {
            super(fragment, QuestionsAskedListActivity.class, true);
        }
    }

    static class QuestionsAnsweredClickListener extends OpenScreenClickListener {
        QuestionsAnsweredClickListener(UserFragment fragment) {
            super(fragment, QuestionsAnsweredListActivity.class, true);
        }
    }

    static class SystemSettingClickListener extends OpenScreenClickListener {
        SystemSettingClickListener(UserFragment fragment) {
            super(fragment, SystemSettingsActivity.class, false);
        }
    }
}
