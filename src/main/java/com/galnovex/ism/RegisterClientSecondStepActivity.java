/*
 * Collects a client's password twice during registration and passes on the account being built.
 * onCreate reads the User handed over by the previous step and wires each password field to a
 * clear button that appears only while the field holds text. On next, both entries are checked
 * before the password is stored on that same User, and the identity-number binding screen is
 * started with it. The back button leaves the registration chain for the sign-in screen instead.
 * The activity registers itself with the application once all listeners are in place.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.vo.User;

/**
 * Second registration step for a client account. It collects the password twice, stores it on the
 * User passed in from the previous step, and forwards that same User to
 * RegisterClientBindIdentifynoActivity.
 */
public class RegisterClientSecondStepActivity extends Activity {

    private static final String className = RegisterClientSecondStepActivity.class
            .getName();
    private ISMApplication app;

    /**
     * 返回注册首页按钮
     */
    private View backButton;

    /**
     * 密码输入框
     */
    EditText passwdInput;
    /**
     * 确认密码输入框
     */
    EditText repasswdInput;

    /**
     * 清除密码按钮
     */
    View resetPasswdButton;
    /**
     * 清除确认密码按钮
     */
    View resetRepasswdButton;

    /**
     * 继续注册按钮
     */
    View nextStepButton;

    // 临时User对象
    User tempUser;

    /**
     * Hides the soft keyboard through the window token of the given view, so any view attached to
     * this window can be passed.
     */
    final void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView; Android throws if a window
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register_client_secondstep);
        // The application object holds the list of open activities that registerActivity adds this
        // screen to at the end of onCreate. The User read next comes from the previous step under
        // register_tempuser and is the object this screen fills in.
        app = (ISMApplication) this.getApplication();
        // 页面跳转传递过来的值
        tempUser = (User) this.getIntent().getExtras()
                .getSerializable("register_tempuser");

        backButton = this.findViewById(R.id.back_btn);
        // 返回首页
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The activity is finished before the sign-in screen starts. With
                // FLAG_ACTIVITY_CLEAR_TOP, an existing sign-in screen in the task is brought
                // forward and every activity above it is dropped, so the whole registration chain
                // closes.
                RegisterClientSecondStepActivity.this.finish();
                // 跳转到登录页，注册注册时，注册面板自动隐藏
                Intent intent = new Intent(
                        RegisterClientSecondStepActivity.this,
                        UnionAppLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        resetPasswdButton = this.findViewById(R.id.reset_passwd_btn);
        resetRepasswdButton = this.findViewById(R.id.reset_repasswd_btn);
        nextStepButton = this.findViewById(R.id.nextstep_btn);
        passwdInput = (EditText) this.findViewById(R.id.input_passwd);
        repasswdInput = (EditText) this.findViewById(R.id.input_repasswd);

        nextStepButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both entries are trimmed before any check, so surrounding spaces never count:
                // "abc " and " abc" both become "abc" and pass the match test, while a field
                // holding only spaces counts as empty.
                final String password = passwdInput.getText().toString()
                        .trim();
                final String repassword = repasswdInput.getText().toString()
                        .trim();

                // The checks run in order (password, confirmation, match) and stop at the first
                // failure, which toasts its message and moves focus to the field to correct.
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.show(RegisterClientSecondStepActivity.this,
                            getString(R.string.regist_password_hint));
                    passwdInput.requestFocus();
                    return;
                }

                if (TextUtils.isEmpty(repassword)) {
                    ToastUtils.show(RegisterClientSecondStepActivity.this,
                            getString(R.string.regist_repassword_hint));
                    repasswdInput.requestFocus();
                    return;
                }

                // On a mismatch the focus goes back to the first password field, not to the
                // confirmation.
                if (!repassword.equals(password)) {
                    ToastUtils.show(RegisterClientSecondStepActivity.this,
                            getString(R.string.regist_password_notsame));

                    passwdInput.requestFocus();
                    return;
                }

                // The password is stored on the User received from the previous step, so
                // everything entered earlier travels on with it to the binding screen.
                tempUser.setPassword(password);

                // 跳转到绑定身份证号
                Intent intent = new Intent(
                        RegisterClientSecondStepActivity.this,
                        RegisterClientBindIdentifynoActivity.class);

                // The key must match what RegisterClientBindIdentifynoActivity reads in its
                // onCreate.
                intent.putExtra("register_tempuser", tempUser);

                startActivity(intent);
            }
        });

        // The clear button follows the field's raw text: it is visible while there is any text,
        // even only spaces, and gone when the field is empty.
        passwdInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String usernameContent = s.toString();
                if (usernameContent != null && !"".equals(usernameContent)) {
                    resetPasswdButton
                            .setVisibility(View.VISIBLE);
                } else {
                    resetPasswdButton.setVisibility(View.GONE);
                }

            }
        });

        repasswdInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String usernameContent = s.toString();
                if (usernameContent != null && !"".equals(usernameContent)) {
                    resetRepasswdButton
                            .setVisibility(View.VISIBLE);
                } else {
                    resetRepasswdButton.setVisibility(View.GONE);
                }

            }
        });

        // Setting empty text fires the watcher above, which then hides this clear button again.
        resetPasswdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                passwdInput.setText("");
            }
        });

        // Same pairing for the confirmation field and its clear button.
        resetRepasswdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                repasswdInput.setText("");
            }
        });

        // 维护application中的activity列表
        app.registerActivity(this);
    }
}
