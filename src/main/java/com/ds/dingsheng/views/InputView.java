/*
 * A vertical compound view that inflates a title TextView and an EditText from view_input and
 * configures them from XML attributes; the other methods read, write or restrict that EditText.
 */
package com.ds.dingsheng.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.dingsheng.R;

/**
 * 带标题的输入框（账号、验证码、密码等），标题/提示/密码在布局里用 app:inputTitle、app:inputHint、app:inputPassword 设置
 */
public class InputView extends LinearLayout {
    private EditText etInput;

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_input, this);
        TextView tvTitle = findViewById(R.id.tv_inputtitle);
        etInput = findViewById(R.id.et_input);

        // With no XML attributes the lookup returns defaults: null strings leave the title and
        // hint empty and the password flag is false.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        tvTitle.setText(typedArray.getString(R.styleable.InputView_inputTitle));
        etInput.setHint(typedArray.getString(R.styleable.InputView_inputHint));
        if (typedArray.getBoolean(R.styleable.InputView_inputPassword, false)) {
            etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // The TypedArray must be recycled once its values are read.
        typedArray.recycle();
    }

    public String getInputStr() {
        return etInput.getText().toString();
    }

    public void setInputStr(String str) {
        etInput.setText(str);
    }

    // 只能输入数字
    public void setInputNum() {
        // Replaces the whole input type, so a password setting made in XML is lost.
        etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    // 限制输入长度
    public void setInputNum(int maxLength) {
        // Replaces any existing filters with a single length filter; despite the name, this
        // overload does not restrict input to digits.
        etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    // 不可编辑
    public void setEtUnInput() {
        // Clearing both flags keeps touches from focusing the field.
        etInput.setFocusable(false);
        etInput.setFocusableInTouchMode(false);
    }

    // 不可编辑时文字置灰
    public void setEtColor() {
        etInput.setTextColor(getResources().getColor(R.color.accountsetupWord));
    }
}
