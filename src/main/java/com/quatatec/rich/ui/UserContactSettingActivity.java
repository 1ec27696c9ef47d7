/*
 * Lets the user edit two contact values, wx and qq, prefilled from UserPrefs, and send them to the
 * server through UserApi.saveContactInfo. Each edit runs the matching check method, which first
 * refreshes the save button through highlightCheck and then sets the mIllegalWX or mIllegalQQ
 * flag. The save click reads the highlight flag and both validity flags. Only after the server
 * reports success are both values written back to UserPrefs and the screen closed.
 */
package com.quatatec.rich.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.rich.base.BaseActivity;
import com.quatatec.rich.http.bean.GameInfoResult;
import com.quatatec.rich.listener.HttpCallback;
import com.quatatec.rich.utils.toast.ToastUtils;

import rich.AppContext;
import rich.UserApi;
import rich.ResourceUtil;
import rich.UserPrefs;

public class UserContactSettingActivity extends BaseActivity {

    private EditText wxEd;
    private EditText qqEd;
    private TextView mBtSave;
    /**
     * Both flags start true, so an unchecked field counts as invalid; the setText calls near the
     * end of initViews fire the watchers and recompute them from the stored values.
     */
    boolean mIllegalWX = true;
    boolean mIllegalQQ = true;
    /**
     * True only while both fields are non-empty; the save click does nothing while it is false.
     */
    boolean highlight = false;

    @Override
    public void initViews() {
        setStatusBarTranslucent();
        setTitleBarBackground(ResourceUtil.getColorRes(this, "transparent"));
        setTitleBarCover(true);

        wxEd = findViewById(ResourceUtil.getId(AppContext.getApplication(), "et_wx"));
        qqEd = findViewById(ResourceUtil.getId(AppContext.getApplication(), "et_qq"));
        mBtSave = findViewById(ResourceUtil.getId(AppContext.getApplication(), "bt_save"));
        ImageView backButton = findViewById(ResourceUtil.getId(AppContext.getApplication(), "icon_back"));
        backButton.setOnClickListener(view -> finish());
        // The watchers are attached before the fields are prefilled, so the prefill itself runs
        // both checks and sets the button alpha.
        wxEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkWxAccount();
            }
        });
        qqEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkQQAccount();
            }
        });
        String qq = UserPrefs.getString("qqNumber");
        String wx = UserPrefs.getString("wxNumber");
        // A stored value of "null" in any letter case is shown as an empty field, as is a missing
        // one.
        wxEd.setText(isEmpty(wx) ? "" : wx);
        // Places the cursor after the prefilled wx text.
        wxEd.setSelection(wxEd.getText().length());
        qqEd.setText(isEmpty(qq) ? "" : qq);
        mBtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (highlight) {
                    // The wx flag is recomputed right before it is read, while the qq flag keeps
                    // whatever the last qq edit or the prefill set.
                    checkWxAccount();
                    if (mIllegalWX) {
                        ToastUtils.showShort("请输入正确的微信号");
                    } else if (mIllegalQQ) {
                        ToastUtils.showShort("请输入正确的QQ号");
                    } else {
                        // The values are read from the fields at click time and again in
                        // onSuccess, so an edit made while the request is pending is what gets
                        // stored locally.
                        UserApi.saveContactInfo(qqEd.getText().toString(), wxEd.getText().toString(), new HttpCallback<GameInfoResult>() {
                            @Override
                            public void onSuccess(int code, GameInfoResult data) {
                                UserPrefs.saveString("qqNumber", qqEd.getText().toString());
                                UserPrefs.saveString("wxNumber", wxEd.getText().toString());
                                ToastUtils.showShort("保存成功");
                                finish();
                            }

                            @Override
                            public void onFailure(int code, String msg) {

                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return ResourceUtil.getLayoutRes(AppContext.getApplication(), "activity_user_contact");
    }

    /**
     * Returns true for null, "" or the text "null" in any case, for example "NULL"; any other
     * string returns false.
     */
    private boolean isEmpty(String value) {
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        if ("null".equalsIgnoreCase(value)) {
            return true;
        }
        return false;
    }

    /**
     * Length is the only rule: "1234" is invalid and "abcde" is valid, because the characters are
     * not checked.
     */
    private void checkQQAccount() {
        String qq = qqEd.getText().toString();
        // Runs before the early returns, so the button alpha tracks every edit even when the value
        // is invalid.
        highlightCheck();
        if (TextUtils.isEmpty(qq)) {
            mIllegalQQ = true;
            return;
        }
        if (qq.length() < 5) {
            mIllegalQQ = true;
            return;
        }
        mIllegalQQ = false;
    }

    /**
     * Valid means at least 6 characters, a letter first, and only letters, digits, '_', '-' or the
     * full-width '－' after that. "a_b-12" passes, "1abcde" fails on its first character, and "abc
     * de" fails at the space. Letters are tested with Character.isLowerCase and isUpperCase, so
     * non-ASCII letters such as 'é' also pass.
     */
    private void checkWxAccount() {
        String account = wxEd.getText().toString();
        highlightCheck();
        if (TextUtils.isEmpty(account)) {
            mIllegalWX = true;
            return;
        }
        if (account.length() < 6) {
            mIllegalWX = true;
            return;
        }
        char first = account.charAt(0);
        if (!Character.isLowerCase(first) && !Character.isUpperCase(first)) {
            mIllegalWX = true;
            return;
        }
        for (int i = 0; i < account.length(); i++) {
            char value = account.charAt(i);
            if (!Character.isLowerCase(value)
                    && !Character.isUpperCase(value)
                    && !Character.isDigit(value)) {//数字
                if (value != '_' && value != '-' && value != '－') {//特殊字符
                    mIllegalWX = true;
                    return;
                }
            }
        }
        mIllegalWX = false;
    }

    /**
     * The button is fully opaque when both fields contain text and drawn at 0.4 alpha otherwise;
     * only emptiness is tested here, not validity.
     */
    private void highlightCheck() {
        if (!TextUtils.isEmpty(wxEd.getText().toString()) && !TextUtils.isEmpty(qqEd.getText().toString())) {
            highlight = true;
        } else {
            highlight = false;
        }
        if (highlight) {
            mBtSave.setAlpha(1);
        } else {
            mBtSave.setAlpha(0.4f);
        }
    }

    /**
     * Nothing is loaded here; all setup, including the prefill, happens in initViews.
     */
    @Override
    public void initData() {

    }
}
