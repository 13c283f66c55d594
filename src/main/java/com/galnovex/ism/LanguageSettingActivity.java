/*
 * Lets the user pick the app language from a list and save the choice. onCreate reads display
 * names and codes from two string arrays, plus the saved code and index from UserSession, and
 * passes them to the adapter and an item click listener. The Save action, menu id 3, shows a
 * non-cancelable progress dialog and posts a LanguageSaveRunnable. saveLanguage writes
 * currentLanguageCode and currentLanguageIndex back to UserSession.
 */
package com.galnovex.ism;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galnovex.ism.adapter.LanguageAdapter;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.util.UserSession;

import java.util.Arrays;
import java.util.List;

public class LanguageSettingActivity extends SherlockActivity{

    static final String logTag = LanguageSettingActivity.class.getName();

    /** LanguageSettingActivity样式 */
    public static int themeResId = R.style.MyTheme;

    private MenuItem saveMenuItem;
    private ISMApplication app;

    private ActionBar actionBar;

    /**
     * Loaded from UserSession in onCreate and written back by saveLanguage. They are
     * package-private, so other classes in this package can read and set them.
     */
    String currentLanguageCode ;
    int currentLanguageIndex;

    LanguageAdapter languageAdapter;

    TextView titleText;
    ProgressDialog progressDialog;

    /** 保存当前选中语言 */
    public void saveLanguage() {
        // 保存当前选择的语言
        UserSession.saveLanguageCode(currentLanguageCode);
        UserSession.saveLanguageIndex(currentLanguageIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// 设置activity样式
        this.setTheme(themeResId);
    	this.setContentView(R.layout.setting_language);

        // 获取缓存Application对象
        this.app = (ISMApplication) getApplication();

        this.progressDialog = new ProgressDialog(this);

        actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setLogo(R.drawable.ic_drawer_setting_pressed);
        actionBar.setTitle(R.string.setting_application_multilanguage);

        ListView languageLv = (ListView) findViewById(R.id.language_lv);
        // Display names and language codes come from two separate resource arrays that are read
        // side by side.
        List languageNames = Arrays.asList(getResources().getStringArray(R.array.languages));
        List languageValues = Arrays.asList(getResources().getStringArray(R.array.language_codes));
        currentLanguageCode = UserSession.getLanguageCode();
        currentLanguageIndex = UserSession.getLanguageIndex();

        // The saved index is passed so the adapter starts from the stored choice.
        languageAdapter = new LanguageAdapter(currentLanguageIndex, languageNames, languageValues, this);
        languageLv.setAdapter(languageAdapter);

        // The listener receives only the display names, along with this activity.
        languageLv.setOnItemClickListener(new LanguageItemClickListener(this, languageNames));

        // 注册Activity
        this.app.registerActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 3 is the value matched by case 3 in onOptionsItemSelected; the item goes in
        // group 0 with order 1.
        saveMenuItem = menu.add(0, 3, 1, R.string.btn_save);

        // 保存图标样式
        saveMenuItem.setShowAsAction(2);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch(item.getItemId()) {
            // 导航返回键按钮
            case android.R.id.home: {
                this.finish();
                // Home closes the activity with a fade-in and zoom-out pair instead of the default
                // transition.
                overridePendingTransition(R.anim.fade_enter, R.anim.zoom_exit);
                break;
            }
            // 保存按钮
            case 3: {
                // A Handler built here is bound to the UI thread's looper, so the runnable runs on
                // that thread only after this method returns.
                Handler attentionHandler = new Handler();
                LanguageSaveRunnable saveRunnable = new LanguageSaveRunnable(LanguageSettingActivity.this);
                LanguageSettingActivity.this.progressDialog.setMessage(LanguageSettingActivity.this.getString(R.string.waiting));
                // The dialog is not cancelable, so Back cannot dismiss it; closing it is left to
                // code outside this method.
                LanguageSettingActivity.this.progressDialog.setCancelable(false);
                LanguageSettingActivity.this.progressDialog.show();
                attentionHandler.post(saveRunnable);
                break;
            }

            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the action bar again each time the activity returns to the foreground.
        getSupportActionBar().show();
    }


    /**
     * 点击一种语言：记下它的代码和序号并在列表中打勾，保存时才写入
     */
    static class LanguageItemClickListener implements AdapterView.OnItemClickListener {
        private final LanguageSettingActivity activity;
        private final List languageNames;

        LanguageItemClickListener(LanguageSettingActivity activity, List languageNames) {
            this.activity = activity;
            this.languageNames = languageNames;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.i(logTag, "language: " + languageNames.get(position));
            activity.currentLanguageIndex = position;
            activity.currentLanguageCode = activity.languageAdapter.getLanguageCode(position);
            activity.languageAdapter.setSelectedIndex(position);
        }
    }

    /**
     * 保存选中的语言，关闭等待框和界面
     */
    static class LanguageSaveRunnable implements Runnable {
        private final LanguageSettingActivity activity;

        LanguageSaveRunnable(LanguageSettingActivity activity) {
            this.activity = activity;
        }

        public void run() {
            activity.saveLanguage();
            activity.progressDialog.dismiss();
            activity.finish();
        }
    }
}
