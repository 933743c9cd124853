/*
 * Shows an image from Code.getInstance().createBitmap() and checks the typed text against
 * getCode(). A match sets result RESULT_VERIFIED and finishes, and anything else shows a new
 * image.
 */
package com.dravevel.resource.resource.investigation.newweb;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dravevel.resource.resource.investigation.R;
import com.dravevel.resource.resource.investigation.web.Code;

/**
 * 人机验证：输入图片上的字符，正确时返回 2001
 */
public class VerfiryActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int RESULT_VERIFIED = 2001;
    private ImageView ivCode;
    private EditText etCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verfiry);
        ivCode = findViewById(R.id.iv_code);
        etCode = findViewById(R.id.et_code);
        ivCode.setOnClickListener(this);
        findViewById(R.id.btn_verify).setOnClickListener(this);
        ivCode.setImageBitmap(Code.getInstance().createBitmap());
    }

    @Override
    public void onClick(View v) {
        // Input is trimmed and compared ignoring case, e.g. " ab3d " matches "AB3D".
        if (v.getId() == R.id.btn_verify && etCode.getText().toString().trim().equalsIgnoreCase(Code.getInstance().getCode())) {
            setResult(RESULT_VERIFIED);
            finish();
            return;
        }
        // A wrong answer also clears the field and shows a toast; a tap on the image only reloads
        // it.
        if (v.getId() == R.id.btn_verify) {
            Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
            etCode.setText("");
        }
        ivCode.setImageBitmap(Code.getInstance().createBitmap());
    }
}
